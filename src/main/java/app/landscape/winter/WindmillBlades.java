/*
 * Spins the wheel display object of a windmill on every ticker tick between attach and detach, at
 * a rate set from the stage wind speed, and tints it with the stage color at the given ground
 * level, which also serves as the height of an added house snow view.
 */
package app.landscape.winter;

import app.render.gl.DisplayUtil;
import app.core.time.StageChanges;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.color.VectorUtils;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class WindmillBlades extends LandscapePart {
	
	private DisplayObject wheel;
	private EventListener timeListener;
	private float height;
	private float angle;
	private float[] transform;
	
	public WindmillBlades(String partId, float myGroundLevel){
		super(partId);
		height = 0;
		angle = 0;
		transform = VectorUtils.create();
		timeListener = new EventListener<Event>() {
			@Override
			public void onEvent (Event event) {
				// Each step is the rate times elapsed ticker time, so a delta of 500 adds half the
				// rate.
				float dt = getStageModel().ticker.delta / 1000f;
				float da = angle * dt;
				wheel.setRotation(wheel.getRotation() + da);
			}
		};
		this.height = myGroundLevel;
		this.addChild(new SnowGroundView("house", myGroundLevel));
	}
	
	private void updateAngle() {
		float speed = this.stageModel.getSignedWindSpeed();
		// The rate is speed squared taken as degrees and turned to radians, with the sign restored
		// below; speed 3 gives 9 times pi over 180, about 0.157.
		this.angle = (float)(speed * speed * Math.PI / 180);
		if (speed < 0) {
			this.angle = -this.angle;
		}
		applyTransform();
	}
	
	private void applyTransform() {
		float[] transform = this.transform;
		stageModel.fillColor(transform, this.height);
		DisplayUtil.propagateMatrix(this.wheel, transform);
	}
	
	@Override
	protected void doAttach() {
		getStageModel().ticker.onTick.add(timeListener);
		wheel = getContainer().findDob("wheel");
		this.updateAngle();
	}
	
	@Override
	protected void doDetach() {
		getStageModel().ticker.onTick.remove(timeListener);
		wheel = null;
	}
	
	@Override
	protected void onUpdate(StageChanges ev) {
		// Weather changes recompute the rate and tint; light alone only re-tints.
		if (ev.all || ev.weather){
			updateAngle();
		}
		else if (ev.light){
			applyTransform();
		}
	}


}
