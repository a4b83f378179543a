/*
 * Shows a pumpkin sprite on the landscape only while the stage day passes the notable-date check
 * with id 1, the stage model is active and the season is not winter. Attaching and every day or
 * full change re-evaluate that condition, and the sprite is created or removed only when the
 * result flips, so at most one sprite exists per element.
 */
package app.landscape.animal;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;

import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.climate.SeasonMap;

public class PumpkinElement extends LandscapePart {

	private PumpkinSprite sprite;
	public float baseWidth = 100;
	public float baseHeight = 100;
	public float swayAmount = 0f;
	public float rotation = Float.NaN;
	private float initialScale = Float.NaN;
	private boolean seasonActive = false;
	public float swingScale;

	public PumpkinElement(float pumpkinScale, String type, String name) {
		super(type, name);
		setZ(pumpkinScale);
		initialScale = pumpkinScale;
	}
	
	public PumpkinElement(float pumpkinScale) {
		this(pumpkinScale, "pumpkin", null);
	}
	
	private void createSprite() {
		sprite = new PumpkinSprite(getView());
		sprite.setDistance(initialScale);
		float scale = getViewScale();
		sprite.setMappedX(baseWidth * scale);
		sprite.setMappedY(baseHeight * scale);
		// k spreads the scale by up to swayAmount either way: with swayAmount 0.2 and
		// Math.random() 0.75, k is 0.2*0.25*2+1 = 1.1.
		double k = swayAmount * (Math.random() - 0.5) * 2 + 1;
		sprite.setUniformScale((float)(k * scale * swingScale));
		float r = rotation;
		// Without a set rotation the sprite gets a random tilt of up to 10 degrees either side, in
		// radians; Math.random() 0.75 gives 5 degrees, about 0.087.
		if (Float.isNaN(r)) r = (float)((Math.random() - 0.5) * 10 * 2 * Math.PI / 180);
		sprite.setRotation(r);
		getContainer().addChild(sprite);
	}
	
	private void removeSprite() {
		getContainer().removeChild(sprite);
		sprite.dispose();
	}
	
	private void updateSeasonState() {
		YoStageModel stageModel = getStageModel();
		String season = stageModel.getDay().getSeasonId();
		
		boolean halloween = stageModel.getDay().isNotableDate(1);
		boolean seasonActive = halloween && getStageModel().isActive() && !ObjectUtil.equal(season, SeasonMap.SEASON_WINTER);
		if (this.seasonActive == seasonActive) return;
		this.seasonActive = seasonActive;
		if (seasonActive) {
			createSprite();
		}
		else {
			removeSprite();
		}
	}

	@Override
	protected void onUpdate(StageChanges delta) {
		if (!(delta.all || delta.day)) return;
		updateSeasonState();
	}

	@Override
	protected void doAttach() {
		updateSeasonState();
	}

	@Override
	protected void doDetach() {
		// Clearing the flag here means a later attach starts from inactive and builds a fresh
		// sprite.
		if (seasonActive) {
			seasonActive = false;
			removeSprite();
		}
	}
}
