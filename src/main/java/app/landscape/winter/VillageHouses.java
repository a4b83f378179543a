/*
 * Draws lit house windows as rooms in a twilight light controller. doAttach sizes the controller
 * to the records in TreePoints.treePoints past the first 21, adds one warm-colored room per
 * record, rebuilds the batch, and then pushes date, location, layer and light tint; stage updates
 * repeat the full push or only the season and tint part.
 */
package app.landscape.winter;

import app.lights.view.LightColors;
import app.lights.view.LightsRenderer;
import app.lights.view.TwilightLightController;
import app.core.time.StageChanges;
import rs.lib.mp.color.VectorUtils;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.climate.SeasonMap;

public class VillageHouses extends LandscapePart {

	private LightsRenderer houseBatch;
	private float scale;
	private float[] lightFactors = VectorUtils.create();
	private TwilightLightController houseGroup;
	
	public VillageHouses(String partId){
		super(partId);
	}
	
	private void addHouses() {
		scale = getViewScale();
		double[] houseData = TreePoints.treePoints;
		// Each entry is x, y, width, height; the first 21 entries are skipped.
		int houseCount = houseData.length/4;
		// If treePoints held 100 values, that is 25 records, and indices 21 to 24 add 4 rooms,
		// matching the capacity of houseCount minus 21 set in doAttach.
		for(int i = 21; i < houseCount; i++) {
			int k = i * 4;
			double houseX = houseData[k] * scale;
			double houseY = houseData[k + 1] * scale;
			double houseW = houseData[k + 2] * scale;
			double houseH = houseData[k + 3] * scale;
			int color = LightColors.randomWarmColor();
			// Width and height round up, so a room is never smaller than its scaled size;
			// roomIndex advances after each add.
			this.houseBatch.addRoom(color, (float)houseX, (float)houseY, (float)Math.ceil((float)houseW), (float)Math.ceil((float)houseH));
			this.houseBatch.roomIndex++;
		}
	}
	
	
	private void updateInfo() {
		houseGroup.setDate(stageModel.moment);
		houseGroup.setLocation(stageModel.getLocation());
		updateSeason();
	}
	
	private void updateSeason () {
		boolean isWinter = stageModel.getLocation().getInfo().getSeasonId().equals(SeasonMap.SEASON_WINTER);
		// The layer follows the season: snow in winter, ground otherwise.
		addToLayer(displayObject, 1500, isWinter ? "snow" : "ground");
		
		float[] transform = this.lightFactors;
		
		stageModel.fillColorForType(transform, 1500, "light");
		houseGroup.setTransform(transform);
	}
	
	@Override
	protected void doPlay(boolean play) {
		houseGroup.setEnabled(play);
	}
	
	@Override
	protected void doAttach() {
		int houseCount = TreePoints.treePoints.length/4;
		houseGroup = new TwilightLightController(houseCount - 21);
		houseBatch = houseGroup.renderer;
		getContainer().addChild(houseGroup);
		addHouses();
		// Rebuild runs once, after all rooms are in place.
		houseBatch.rebuild();
		houseGroup.setEnabled(this.isPlay());
		this.updateInfo();
	}
	
	@Override
	protected void doDetach() {
		getContainer().removeChild(houseGroup);
		houseGroup.dispose();
		houseGroup = null;
	}
	
	@Override
	protected void onUpdate(StageChanges ev) {
		if (ev.all){
			updateInfo();
		}
		else if (ev.light){
			updateSeason();
		}
	}


}
