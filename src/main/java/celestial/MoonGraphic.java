/*
 * Moon sprite stack built from a 16-frame phase run in the atlas: a back disc, a body sprite, and
 * a shadow animation drawn at 1.1 scale whose frame follows the phase. MoonBox drives it through
 * setTint, updatePhase, setShadowRotation and the body sprite's colour transform. With Debug
 * enabled, clicks on the graphic step the phase for previewing frames.
 */
package celestial;

import app.render.gl.AppMotionEvent;
import app.render.gl.FrameAnimation;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;

import rs.lib.gl.control.ClickHandler;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.StringUtil;

public class MoonGraphic extends DisplayObjectContainer {
	private ClickHandler.Listener phaseListener = new ClickHandler.Listener() {
		@Override
		public void onClick(AppMotionEvent state) {
			// Each click adds 0.05; once past 1.02 the phase wraps, e.g. 1.0 becomes 1.05 and
			// resets to 0.
			phase += 0.05;
			if (phase > 1.02) phase = 0;
			
			updatePhase(phase);
		}
	};
	private float phase = 0;
	
	private ClickHandler animator = new ClickHandler();
	private TextureDisplayObject backSprite;
	private TextureDisplayObject bodySprite;
	private FrameAnimation shadowSprite;
	
	
	public MoonGraphic (TextureAtlas atlas) {
		this.name = "Moon";
		if (Debug.enabled) this.setTouchChildren(true);
		
		// Frames moon_phase_01 .. moon_phase_16, numbered as the atlas names its other frame runs.
		TextureRegion[] frames = new TextureRegion[16];
		String prefix = "moon_phase_";
		
		int i = 0;
		TextureRegion frame;
		while ((i < frames.length)) {
			// Index i loads the frame numbered i + 1.
			frame = atlas.getRegion(prefix + StringUtil.Companion.formatIndex(i + 1));
			frames[i] = frame;
			i++;
		}
		
		backSprite = new TextureDisplayObject(atlas.getRegion("moon_back"));
		backSprite.name = "back";
		backSprite.setPivotX(backSprite.getScaledWidth() / 2);
		backSprite.setPivotY(backSprite.getScaledHeight() / 2);
		addChild(backSprite);
		
		// The body starts on frames[15], the last frame of the run, and its pivot is centred like
		// the other sprites.
		bodySprite = new TextureDisplayObject(frames[15]);
		bodySprite.name = "body";
		bodySprite.setPivotX(bodySprite.getScaledWidth() / 2);
		bodySprite.setPivotY(bodySprite.getScaledHeight() / 2);
		bodySprite.setFrameIndex(1);
		addChild(bodySprite);
		
		shadowSprite = new FrameAnimation(frames);
		shadowSprite.name = "shadow";
		shadowSprite.setPivotX(shadowSprite.getScaledWidth() / 2);
		shadowSprite.setPivotY(shadowSprite.getScaledHeight() / 2);
		shadowSprite.setColor(0xffffff);
		shadowSprite.setScaleX(1.1f);
		shadowSprite.setScaleY(1.1f);
		addChild(shadowSprite);
	}
	
	public TextureDisplayObject getBodySprite() {
		return bodySprite;
	}
	
	/**
	 * Only the back and the shadow are tinted; MoonBox colours the body through its colour
	 * transform.
	 */
	public void setTint(int tintColor) {
		backSprite.setColor(tintColor);
		shadowSprite.setColor(tintColor);
	}

	@Override
	protected void onInit() {
		super.onInit();
		// Attaching happens only in debug and is paired with the detach in onRelease.
		if (Debug.enabled) animator.attach(this, phaseListener);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		if (Debug.enabled) animator.detach();
	}
	
	public void updatePhase(float phase) {
		// The frame index is truncate((1 - phase) * 17) - 1. For example, phase 0.5 gives 8 - 1 =
		// 7, and phase 0 gives 16, which is clamped to 15. Phase 0.96 gives -1: frame 0 is used
		// and the shadow is hidden because the phase is above 0.95. Phase 0.95 also gives -1 but
		// stays visible on frame 0.
		int frameIndex = (int)((1.0f-phase) * 17.0f) - 1;
		if (frameIndex == 16) frameIndex -= 1; // clamp to the last frame
		boolean isVisible = true;
		if (frameIndex < 0) {
			frameIndex = 0;
			if (phase > 0.95) isVisible = false;
		}
		shadowSprite.setVisible3(isVisible);
		if (isVisible) shadowSprite.setFrame(frameIndex);
	}
	
	public void setShadowRotation(float rotation) {
		shadowSprite.setRotation(rotation);
	}
}
