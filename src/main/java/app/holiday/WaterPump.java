/*
 * Wind-driven water pump part. Each time the wind or light changes, the wheel's spin rate is
 * derived from the stage's signed wind speed. The body colour is also refreshed and copied to the
 * wheel and vane, so all three share one tint. A tick listener turns the wheel by that rate,
 * scaled by the elapsed ticker time, for as long as the part is attached.
 */
package app.holiday;

import app.core.time.StageChanges;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.LandscapePart;

public class WaterPump extends LandscapePart {
	private DisplayObject bodyNode;
	private DisplayObject snowNode;
	private DisplayObject wheelNode;
	private DisplayObject vaneNode;

    public WaterPump() {
        super("waterPump");
    }

	private EventListener<Event> tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// Ticker delta is divided by 1000, so angle is applied per 1000 delta units.
			float dt = WaterPump.this.stageModel.ticker.delta / 1000f;
			float delta = WaterPump.this.angle * dt;
			WaterPump.this.wheelNode.setRotation(WaterPump.this.wheelNode.getRotation() + delta);
		}
	};
	/**
	 * Spin rate, set by updateRotation and read on every tick.
	 */
	private float angle = 0;
	
	private void updateRotation () {
        float wk = this.stageModel.getSignedWindSpeed();
        float v = wk * wk;
        // Squaring the wind speed grows the rate faster than the wind itself, and the speed is
        // read as degrees. The sign is restored below. Example: wind -3 gives 9, then 9π/180 ≈
        // 0.157, negated to -0.157.
        this.angle = (float)((double)v * Math.PI / 180d);
        if (wk < 0) this.angle = -this.angle;
        
        this.stageModel.apply();
        DisplayObjectContainer pivot = (DisplayObjectContainer)this.displayObject;

        float[] bodyTransform = bodyNode.getColorTransform();
        // The body's transform is filled for 1200 and then copied into the wheel and vane
        // transforms.
        this.stageModel.fillColor(bodyTransform, 1200);
        bodyNode.applyColorTransform();

        DisplayObject dob = this.wheelNode;
        float[] transform2 = dob.getColorTransform();
        VectorUtils.Companion.copy(bodyTransform, transform2);
        dob.applyColorTransform();

        dob = this.vaneNode;
        float[] transform3 = dob.getColorTransform();
        VectorUtils.Companion.copy(bodyTransform, transform3);
        dob.applyColorTransform();

        dob = this.snowNode;

        // The snow node is optional; when present it gets the snow-type colour.
        if (dob != null) {
            float[] snowTransform = dob.getColorTransform();
			this.stageModel.fillColorForType(snowTransform, 1200, "snow");
        	  dob.applyColorTransform();
        }

    }
	
	@Override
	protected void doAttach () {
		this.bodyNode = this.getContainer().findDob("body");
		this.snowNode = this.getContainer().findDob("snow");
        // Without a body child, the container itself is coloured as the body.
        if (this.bodyNode == null) this.bodyNode = this.getContainer();
        this.vaneNode = this.getContainer().findDob("vane");
        this.wheelNode = this.getContainer().findDob("wheel");

        // Runs before the tick listener is added, so the first tick already uses a derived rate.
        this.updateRotation();
        
        stageModel.ticker.onTick.add(this.tickListener);
	}
	
	@Override
	protected void doDetach() {
		this.stageModel.ticker.onTick.remove(this.tickListener);
	}
	
	@Override
    protected void onUpdate (StageChanges delta) {
        // Wind changes the spin rate and light changes the colours; both are handled by the same
        // update.
        if (delta.all || delta.weather || delta.light) {
            this.updateRotation();
        }
    }
}
