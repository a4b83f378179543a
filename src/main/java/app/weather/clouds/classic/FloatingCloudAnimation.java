/*
 * Plays one picture inside a cloud on a 66 ms timer: it crossfades in from the cloud body over 2
 * s, sways and bobs while the body stays hidden, crossfades back after 30 s and then disposes
 * itself. Disposal stops the timer and clears the cloud's animation, which lets CloudSpawner use
 * that cloud again.
 */
package app.weather.clouds.classic;

import app.render.gl.FrameAnimation;

import rs.lib.mp.Check;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.time.Timer;
import rs.lib.util.MathUtil;

public class FloatingCloudAnimation extends DisplayObjectContainer {

	private long startTime = 0;
	private long elapsedTime = -1;
	private float swaySpeed = 0;
	private Cloud cloud;
	private Timer ticker = new Timer(66L);

	private FrameAnimation cloudImage;
	private float cloudWidth;
	private float cloudHeight;

	public FloatingCloudAnimation(Cloud cloud, FrameAnimation cloudImage) {
		ticker.getOnTick().add(tickListener);

		this.cloud = cloud;
		this.cloudImage = cloudImage;
		addChild(cloudImage);
		cloudWidth = cloudImage.getScaledWidth() / cloudImage.getScaleX();
		cloudHeight = cloudImage.getScaledHeight() / cloudImage.getScaleY();
		// Sway amplitude in degrees is drift / 20 with drift floored at 40, so at least 2°; a
		// drift of 100 gives 5°.
		float driftSpeed = cloud.getDriftSpeed();
		float minSwaySpeed = 40;
		if (driftSpeed < minSwaySpeed) driftSpeed = minSwaySpeed;
		float swayLimit = 20;
		this.swaySpeed = driftSpeed / swayLimit;

		ticker.start();
		startTime = System.currentTimeMillis();
	}

	public FrameAnimation getCloudImage() {
		return cloudImage;
	}

	/**
	 * duration is each crossfade's length and fadeDuration the time the closing crossfade starts,
	 * both in ms.
	 */
	private long duration = 2000;
	private float swayRadius = 2;
	private float fadeDuration = 30000;
	private boolean mirrorX = false;
	private boolean mirrorY = false;

	private EventListener tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (isDisposed()) return;
			long time = System.currentTimeMillis();
			elapsedTime = time - startTime;

			updateFade();
			float timelineScaleX = mirrorX ? -1 : 1;
			float timelineScaleY = mirrorY ? -1 : 1;
			float willScaleX = timelineScaleX;
			float willScaleY = timelineScaleY;
			// Both axes scale by the body's scaled height over the picture's height, keeping
			// proportion, with sign flips for mirroring.
			float animX = willScaleX * cloud.body.getScaledHeight() / cloudHeight;
			float animY = willScaleY * cloud.body.getScaledHeight() / cloudHeight;
			setScaleX(animX);
			setScaleY(animY);

			// Pivot and position at the picture's center make it rotate about its center.
			setPivotX(cloudWidth / 2);
			setPivotY(cloudHeight / 2);

			float pivotX = cloudWidth / 2;
			float pivotY = cloudHeight / 2;


			// Rotation swings ±swaySpeed degrees with a period of about 6.3 s, converted to
			// radians; y bobs ±2 px at twice that rate.
			float rot = (float) (swaySpeed * Math.sin(elapsedTime / 1000.0f));
			float z = (float) (rot * 3.141592653589793 / 180.0);
			double swayY = (float) (swayRadius * Math.sin(elapsedTime * 2.0f / 1000.0f));
			setRotation(z);
			setX(pivotX);
			setY(pivotY + (float) swayY);
		}
	};

	/**
	 * By elapsed time: 0–2 s the picture fades in as the body fades out, then the body stays
	 * hidden, from 30 s to 32 s the reverse, after which the body is restored and the animation
	 * disposed.
	 */
	public void updateFade() {
		if (elapsedTime < duration) {
			cloudImage.setVisible3(true);
			float k = MathUtil.map(elapsedTime, 0, duration, 0, 1);
			cloudImage.setAlpha(k);
			cloud.body.setAlpha((float) 1 - k);
		} else if (elapsedTime > fadeDuration) {
			float t = elapsedTime - fadeDuration;

			if (t < duration) {
				float k = MathUtil.map(t, 0, duration, 0, 1);
				cloudImage.setAlpha(1 - k);
				cloud.body.setAlpha(k);
			} else {
				cloud.body.setAlpha(1);
				Check.check("disposed", isDisposed());
				if (!isDisposed()) {
					dispose();
				}
			}
		} else {
			cloudImage.setColorTransform(this.transform);
			cloud.body.setAlpha(0);
		}
	}

	@Override
	protected void onDispose() {
		ticker.stop();
		ticker.getOnTick().remove(tickListener);
		cloud.setAnimation(null);
	}

	private float transform[] = VectorUtils.create();

	public void setMirrorX(boolean value) {
		mirrorX = value;
	}
}
