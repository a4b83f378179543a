/*
 * Makes the flower sprites of a seasonal sprite tree sway in the wind and tint with the stage
 * light. Attach wires a wind model to windListener and starts loading. When the season's content
 * attaches, each grandchild of the part's container is wrapped in a WindStick and then given the
 * current swing and color before layout. The wind field holds the latest swing computed from the
 * wind model's speed, and both the listener and updateSticks read it. Season detach disposes the
 * sticks, and dispose releases the wind model.
 */
package yo.lib.gl.stage.landscape.parts;

import java.util.ArrayList;
import java.util.List;

import engine.core.Log2;
import app.render.gl.DisplayUtil;
import rs.lib.mp.color.VectorUtils;

import app.core.time.StageChanges;
import app.appdata.DynamicWindModel;

import rs.lib.gl.wind.WindStick;
import rs.lib.gl.wind.WindUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeView;

public class FlowersPart extends SpriteTreeSeasonBook {
	private DynamicWindModel windModel;
	/**
	 * One WindStick per non-null grandchild display object; attachSticks fills it and
	 * disposeSticks empties it.
	 */
	private ArrayList<WindStick> sticks;
	private ArrayList<Float> stickWidths;
	private float wind = 0.0F;
	/**
	 * Pan depth passed to getPanOffset in doRelocate; setZ replaces the default of 100.
	 */
	private float scale = 100.0F;
	private EventListener windListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Every stick gets the same wind value; getWind simply returns the value just
			// stored.
			wind = computeSwing();
			int n = sticks.size();

			for(int i = 0; i < n; ++i) {
				WindStick stick = sticks.get(i);
				float stickWind = getWind();
				stick.setWind(stickWind);
			}

		}
	};

	public FlowersPart(String seasonId) {
		super(seasonId);
		// With autoLoad off, loading begins only from doAttach, after the wind model is set up.
		this.autoLoad = false;
		this.sticks = new ArrayList();
		this.stickWidths = new ArrayList();
		this.windModel = new DynamicWindModel();
	}

	private void attachSticks() {
		List childs = this.getContainer().getChildren();
		int n = childs.size();

		for (int i = 0; i < n; ++i) {
			// Each direct child must be a DisplayObjectContainer, or this cast throws
			// ClassCastException.
			DisplayObjectContainer container = (DisplayObjectContainer) childs.get(i);
			int m = container.getChildren().size();

			for (int j = 0; j < m; ++j) {
				DisplayObject dob = container.getChildAt(j);
				// Null children are logged and skipped, so there can be fewer sticks than
				// children.
				if (dob == null) {
					Log2.error("FlowerForegroundPart.attachSticks()");
				} else {
					WindStick stick = this.createStick(dob);
					this.sticks.add(stick);
				}
			}
		}
	}

	private float computeSwing() {
		float speed = this.windModel.getSpeed();
		// A NaN speed (no wind data) gives zero swing; otherwise WindUtil converts the speed with
		// a factor of 1.5.
		return Float.isNaN(speed) ? 0.0F : WindUtil.speedToSwing(speed, 1.5F);
	}

	private void disposeSticks() {
		int n = this.sticks.size();

		for(int i = 0; i < n; ++i) {
			WindStick stick = this.sticks.get(i);
			stick.dispose();
		}

		this.sticks.clear();
	}

	private float getWind() {
		return this.wind;
	}

	private void updateContainerPosition() {
		LandscapeView parallax = this.getView();
		LandLayer landscape = parallax.landPart;
		float w = landscape.getWidth();
		// The container is centered on half the view width, offset by half the scaled land width.
		this.getContainer().setX(parallax.getWidth() / 2.0F - w * landscape.getScale() / 2.0F);
		this.getContainer().setY(landscape.getLandY());
	}

	private void updateWind() {
		this.wind = this.computeSwing();
		this.updateSticks();
	}

	private void updateStickColors() {
		// Fills one color transform from the stage model with value 10 and pushes it down every
		// stick's target.
		float[] transform = VectorUtils.newBuffer();
		this.stageModel.fillColor(transform, 10.0F);
		int n = this.sticks.size();

		for(int i = 0; i < n; ++i) {
			WindStick stick = this.sticks.get(i);
			DisplayUtil.propagateMatrix(stick.getTarget(), transform);
		}

	}

	private void updateSticks() {
		boolean visible = this.isPlay();
		float[] transform = VectorUtils.newBuffer();
		this.stageModel.fillColor(transform, 10.0F);
		int n = this.sticks.size();

		for(int i = 0; i < n; ++i) {
			WindStick stick = this.sticks.get(i);
			stick.setPlay(visible);
			// A stopped stick is also reset, so it does not keep a half-swung pose.
			if (!visible) {
				stick.reset();
			}

			stick.setWind(this.wind);
			DisplayUtil.propagateMatrix(stick.getTarget(), transform);
		}

	}

	@Override
	protected void doAttach() {
		this.windModel.setStageModel(this.stageModel);
		this.windModel.windChanged.add(this.windListener);
		this.windModel.setPlay(this.isPlay());
		// The wind model is subscribed and its play state set before super.doAttach and startLoad
		// run.
		super.doAttach();
		this.startLoad();
	}

	@Override
	protected void onSeasonAttached() {
		// Sticks must exist before updateWind sets their swing and color; layout runs last.
		this.attachSticks();
		this.updateWind();
		this.layout();
	}

	@Override
	protected void onSeasonDetached() {
		this.disposeSticks();
		this.stickWidths.clear();
	}

	@Override
	protected void doDetach() {
		// Only unsubscribes from the wind; onSeasonDetached is where the sticks are disposed.
		this.windModel.windChanged.remove(this.windListener);
		super.doDetach();
	}

	@Override
	protected void doDispose() {
		super.doDispose();
		this.windModel.dispose();
		this.windModel = null;
	}

	@Override
	protected void doLayout() {
		// Before the season content is attached there is no content to position.
		if (!this.seasonAttached) {
		   return;
		}
		this.updateContainerPosition();
	}

	@Override
	protected void doRelocate() {
		Point point = this.getView().getPanOffset(this.scale);
		this.displayObject.setX(point.getX());
		this.displayObject.setY(point.getY());
	}

	@Override
	public void setZ(float scale) {
		this.scale = scale;
	}

	@Override
	protected void onUpdate(StageChanges changes) {
		super.onUpdate(changes);
		// Weather or full changes run updateWind, and its updateSticks also recolors; a light-only
		// change just recolors.
		if (!changes.all && !changes.weather) {
			if (changes.light) {
				this.updateStickColors();
			}
		} else {
			this.updateWind();
		}

	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
		int n = this.sticks.size();

		for(int i = 0; i < n; ++i) {
			WindStick stick = this.sticks.get(i);
			stick.setPlay(play);
		}

		this.windModel.setPlay(play);
	}

	private WindStick createStick(DisplayObject dob) {
		WindStick stick = new WindStick(dob);
		stick.setName(dob.name);
		// The swing period is random in [4, 12).
		stick.setPeriod((float)(4.0D + Math.random() * 8.0D));
		stick.setDamping(0.9F);
		return stick;
	}
}
