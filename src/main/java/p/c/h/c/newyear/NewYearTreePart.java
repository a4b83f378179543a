/*
 * Landscape part that loads the stage/newyearTree content only while seasonal decor reports
 * garlands visible, builds a NewYearTree around it and disposes that tree when the content is
 * detached. Day and full updates plus garland-visibility changes call refreshContentState, and the
 * part's play state switches the garland's animation.
 */
package p.c.h.c.newyear;

import app.core.time.StageChanges;

import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.parts.SpriteContentBook;

public class NewYearTreePart extends SpriteContentBook {
	private EventListener<Event> updateListener = (event) -> refreshContentState();
	private NewYearTree tree;

	public NewYearTreePart(float scale, String type, String name) {
		super("stage/newyearTree", type, name);
		this.scale = scale;
	}

	@Override
	protected void onContentDetached() {
		tree.dispose();
		tree = null;
	}

	@Override
	protected void onUpdate(StageChanges delta) {
		if (!(delta.all || delta.day))
			return;
		refreshContentState();
	}

	@Override
	protected void onContentRefresh() {
	}

	@Override
	protected boolean needsContent() {
		// Decides whether content is built; changes in this value reach the part through
		// updateListener.
		return this.stageModel.seasonalDecor.isGarlandsVisible();
	}

	@Override
	protected void doAttach() {
		super.doAttach();
		// Subscribes to visibility changes so content is refreshed when garlands appear or
		// disappear; doDetach removes it.
		stageModel.seasonalDecor.garlandsVisibleChanged.add(this.updateListener);
	}

	@Override
	protected void doDetach() {
		stageModel.seasonalDecor.garlandsVisibleChanged.remove(this.updateListener);
		super.doDetach();
	}

	@Override
	protected void doPlay(boolean value) {
		// Play changes can arrive before content exists or after it is detached; they are ignored
		// until createContent builds a tree, which then reads isPlay() itself.
		NewYearTree tree = this.tree;
		if (tree == null) {
			return;
		}
		tree.setGarlandEnabled(value);
	}

	@Override
	protected DisplayObjectContainer createContent(SpriteTree spriteTree) {
		spriteTree.getTextureAtlasDetector().setMode(2);
		DisplayObjectContainer tree = (DisplayObjectContainer) spriteTree.buildDisplayObject("NewyearTreeSymbol");
		// When the symbol is missing no content is returned and no NewYearTree is made.
		if (tree == null) {
			return null;
		}
		this.tree = new NewYearTree(this.getView(), tree);
		tree.setScaleX(scale);
		tree.setScaleY(scale);
		NewYearTree t = this.tree;
		t.baseScale = this.scale;
		t.setGarlandEnabled(isPlay());
		return tree;
	}
}
