/*
 * Drives three tree display containers as ChristmasTree objects that exist only between doAttach
 * and doDetach. Attach wraps each named container, enables it to match the play state, applies
 * color tints read from the stage model and subscribes to the wind model of the enclosing
 * WinterLandscape. Wind events and stage updates then re-tilt or re-tint every tree, while detach
 * unsubscribes, clears the trees and drops the list.
 */
package app.landscape.winter;

import java.util.ArrayList;

import app.appdata.DynamicWindModel;
import app.core.time.StageChanges;
import p.c.h.c.tree.ChristmasTree;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.color.VectorUtils;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.climate.SeasonMap;

public class FirTrees extends LandscapePart {
	private static final String[] treeNames = new String[]{"treeSmall", "treeMedium", "treeBig"};
	/**
	 * Null outside the attached period, so updateTints, updateWind and doPlay must only run while
	 * attached.
	 */
	private ArrayList<ChristmasTree> trees;
	
	private EventListener<Event> weatherListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			updateWind();
		}
		
	};

	float[] baseTint = VectorUtils.create();
	float[] lightTint = VectorUtils.create();
	float[] snowTint = VectorUtils.create();
	
	public FirTrees() {
		super("firs");
	}
	
	private void updateTints(){
		stageModel.fillColor(baseTint, 50);
		stageModel.fillColorForType(lightTint, 50, "light");
		stageModel.fillColorForType(snowTint, 50, "snow");
		// The day tint flag is the inverse of the light model being dark.
		boolean isDaySkyTint = !stageModel.light.isDark();
		int n = this.trees.size();
		for(int i = 0; i < n; i++) {
			ChristmasTree tree = this.trees.get(i);
			tree.transform(baseTint, snowTint, lightTint, isDaySkyTint);
		}
	}
	
	private void updateWind() {
		// The cast means this part only works inside a WinterLandscape; the tilt is the wind
		// speed, applied to all trees alike.
		DynamicWindModel windModel = ((WinterLandscape)getLandscape()).getSeasonController();
		int n = this.trees.size();
		for(int i = 0; i < n; i++) {
			ChristmasTree tree = this.trees.get(i);
			tree.setTilt(windModel.getSpeed());
		}
	}
	
	@Override
	protected void doPlay (boolean play) {
		int n = this.trees.size();
		for(int i = 0; i < n; i++) {
			ChristmasTree tree = this.trees.get(i);
			// Passes the play flag straight through as the enabled state.
			tree.setEnabled(play);
		}
	}
	
	@Override
	protected void doAttach() {
		trees = new ArrayList<ChristmasTree>();
		// The season is read once per attach and passed to every tree.
		boolean winter = stageModel.getLocation().getInfo().getSeasonId().equals(SeasonMap.SEASON_WINTER);
		int n = treeNames.length;
		for(int i = 0; i < n; i++) {
			String name =  treeNames[i];
			DisplayObjectContainer dobContainer = (DisplayObjectContainer)this.getContainer().findDob(name);
			ChristmasTree tree = new ChristmasTree(dobContainer, getStageModel().ticker, winter, stageModel.seasonalDecor);
			trees.add(tree);
			tree.setEnabled(isPlay());
		}
		updateTints();
		((WinterLandscape)getLandscape()).getSeasonController().windChanged.add(weatherListener);
		// Sets the first tilt now instead of waiting for a windChanged event.
		updateWind();
	}
	
	@Override
	protected void doDetach() {
		((WinterLandscape)getLandscape()).getSeasonController().windChanged.remove(weatherListener);
		int n = this.trees.size();
		for(int i = 0; i < n; i++) {
			ChristmasTree tree = this.trees.get(i);
			tree.clear();
		}
		trees = null;
	}
	
	@Override
	protected void onUpdate(StageChanges ev) {
		// Only full, weather or light changes trigger a recolor; other change kinds leave the
		// tints as they are.
		if (ev.all || ev.weather || ev.light){
			updateTints();
		}
	}
}
