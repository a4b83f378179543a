/*
 * Shows a selected or normal state on a target display object by setting its colour and alpha; the
 * target is a ColorQuad unless one is given. Values come from the explicit setters first, then
 * from named styles read from the stage's DisplayController, then from fixed defaults. They are
 * applied through ObjectAnimators, or at once by updateOnStage. A 16 ms timer can pulse the target
 * between its resolved look and the controller's highlightColor. While any style name is set and
 * the box is on stage, controller changes call updateOnStage.
 */
package rs.lib.gl.view;

import engine.core.Log2;
import kit.core.color.ColorUtil;
import app.render.gl.ColorQuad;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import engine.core.App;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;

public class Highlighter extends LayoutBox implements Selectable {
	private String selectedAlphaStyle;
	private String selectedColorStyle;
	/**
	 * Goes up by one each time a style name changes to non-null and down by one each time one
	 * changes to null. The style listener is added when it reaches 1 and removed at 0.
	 */
	private int styleRefCount = 0;
	private ObjectAnimator alphaAnimator;
	private int targetColor;
	private float targetAlpha;
	private boolean highlighting = false;
	private ObjectAnimator colorAnimator;
	private Timer pulseTimer;
	private long pulseStartTime = 0;
	private long pulsePeriod = 1500;
	private DisplayObject target;
	private String alphaStyle;
	private String colorStyle;
	private EventListener<Event> styleListener = e -> updateOnStage();
	
	private EventListener<Event> pulseListener = e -> updatePulse();

	private boolean selected = false;

	private boolean dense = false;

	private int animationDuration = 250;

	/**
	 * -1 and NaN mean unset here, so resolveColor and resolveAlpha fall through to the style
	 * names.
	 */
	private int selectedColor = -1;

	private float selectedAlpha = Float.NaN;

	private int normalColor = -1;

	private float normalAlpha = Float.NaN;

	/**
	 * The last values handed to the animators, used to skip repeats. With these starting values, a
	 * first request for white or for alpha 0 starts no animation.
	 */
	private int animatedColor = 0xffffff;

	private float animatedAlpha = 0;
	
	public Highlighter() {
		this(new ColorQuad());
	}
	
	public Highlighter(DisplayObject target) {
		this.target = target;
		addChild(target);
	}
	
	/**
	 * Tries the explicit alpha, then the dense or style lookup, then 1; a NaN from the controller
	 * counts as unset. Dense mode replaces only the style name, not an explicit alpha.
	 */
	private float resolveAlpha() {
		DisplayController ds = getStage().getController();
		if (selected) {
			float a = selectedAlpha;
			if (!Float.isNaN(a)) return a;
			a = dense ? ds.getFloat("denseBackgroundAlpha") : ds.getFloat(selectedAlphaStyle);
			if (!Float.isNaN(a)) return a;
		}
		else {
			float a = normalAlpha;
			if (!Float.isNaN(a)) return a;
			a = dense ? ds.getFloat("denseBackgroundAlpha") : ds.getFloat(alphaStyle);
			if (!Float.isNaN(a)) return a;
		}
		return 1;
	}
	
	/**
	 * Uses the same order for colour, with -1 as the unset marker, so the value -1 itself can
	 * never be chosen. It falls back to white.
	 */
	private int resolveColor() {
		DisplayController ds = getStage().getController();
		if (selected) {
			int c = selectedColor;
			if (c != -1) return c;
			c = ds.getInt(selectedColorStyle);
			if (c != -1) return c;
		}
		else {
			int c = normalColor;
			if (c != -1) return c;
			c = ds.getInt(colorStyle);
			if (c != -1) return c;
		}
		return 0xffffff;
	}

	private void updatePulse() {
		int color1 = getStage().getController().getInt("highlightColor");
		long t = System.currentTimeMillis() - pulseStartTime;
		long T = pulsePeriod;
		// This is a triangle wave. With T = 1500, t = 0 gives d = 1, t = 375 gives 0.5 and t = 750
		// gives 0, then it climbs back to 1. At d = 0 alpha equals targetAlpha and at d = 1 it is
		// 0.8; the same d blends targetColor with highlightColor.
		float d = (float)(t % T) / T;
		d = Math.abs(d - 0.5f) * 2;
		float alphaFinal = 0.8f;
		float alphaInitial = targetAlpha;
		int color = ColorUtil.blend(targetColor, color1, d);
		target.setAlpha(alphaInitial + (alphaFinal - alphaInitial) * d);
		target.setColor(color);
	}

	@Override
	public void setSelected(boolean value) {
		if (selected == value) return;
		selected = value;

		// Off stage only the flag changes; onStageAdded applies it later through updateOnStage.
		if (getStage() == null) return;
		
		int color = resolveColor();
		float alpha = resolveAlpha();

		targetColor = color;
		targetAlpha = alpha;
		
		if (colorAnimator != null && colorAnimator.isRunning()) colorAnimator.cancel();
		if (alphaAnimator != null && alphaAnimator.isRunning()) alphaAnimator.cancel();
		
		animateAlpha(alpha);
		animateColor(color);
	}


	public void setAlphaStyleName(String value) {
		if (ObjectUtil.equal(alphaStyle, value)) return;
		alphaStyle = value;
		updateStyleListener(value);
	}

	/**
	 * Explicit colours and alphas take effect only on the next setSelected or updateOnStage.
	 */
	public void setNormalColor(int color) {
		normalColor = color;
	}

	@Override
	protected void onBeforeValidate() {
		DisplayUtil.instance.setSize(target, getWidth(), getHeight());
		// An x of -1 is replaced by the target's own width once the target has been sized.
		if (target.getX() == -1) {
			target.setX(DisplayUtil.instance.getWidth(target));
		}
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
	}

	public void animateColor(int color) {
		// Without an app context no colour animation runs and animatedColor stays as it was, so a
		// later call with the same colour tries again.
		if (App.getInstance().getContext() == null) return;
		if (animatedColor == color) return;
		animatedColor = color;
		if (colorAnimator == null) {
			// The animator is created once, so the duration read here stays fixed. ObjectAnimator
			// drives the target's setColor through the color property with an ARGB evaluator.
			colorAnimator = ObjectAnimator.ofObject(target, "color", new ArgbEvaluator(), color);
			colorAnimator.setTarget(target);
			colorAnimator.setDuration(animationDuration);
		}
		colorAnimator.setObjectValues(color);
		if (colorAnimator.isRunning()) colorAnimator.cancel();
		colorAnimator.start();
	}
	
	@Override
	protected void onDispose() {
		if (pulseTimer != null) {
			pulseTimer.stop();
			pulseTimer = null;
		}
		target = null;
		super.onDispose();
	}

	@Override
	public void onStageAdded() {
		super.onStageAdded();
		DisplayController ds = getStage().getController();
		if (styleRefCount != 0) {
			ds.getChangedSignal().add(styleListener);
		}
		// Resets pulseStartTime so the wave restarts at full highlight each time the box returns
		// to the stage.
		if (highlighting) {
			pulseTimer.start();
			pulseStartTime = System.currentTimeMillis();
		}
		updateOnStage();
	}

	@Override
	public void onStageRemoved() {
		// Mirrors onStageAdded so the listener and timer do not keep running off stage.
		DisplayController ds = getStage().getController();
		if (styleRefCount != 0) {
			ds.getChangedSignal().remove(styleListener);
		}
		if (highlighting) {
			pulseTimer.stop();
		}
		super.onStageRemoved();
	}

	public void setNormalAlpha(float alpha) {
		normalAlpha = alpha;
	}

	public float getNormalAlpha() {
		return normalAlpha;
	}

	public void setSelectedAlpha(float alpha) {
		selectedAlpha = alpha;
	}

	public boolean isHighlighting() {
		return highlighting;
	}

	public void animateAlpha(float alpha) {
		if (animatedAlpha == alpha) return;
		animatedAlpha = alpha;
		if (alphaAnimator == null) {
			alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", alpha);
			alphaAnimator.setTarget(target);
			alphaAnimator.setDuration(animationDuration);
		}
		alphaAnimator.setFloatValues(alpha);
		if (alphaAnimator.isRunning()) alphaAnimator.cancel();
		alphaAnimator.start();
	}

	public void startHighlighting() {
		if (highlighting) {
			Log2.error("already highlighting");
			return;
		}
		highlighting = true;
		// One timer and its listener are kept for the box's life. If the box is off stage,
		// onStageAdded starts the timer.
		if (pulseTimer == null) {
			pulseTimer = new Timer(16L);
			pulseTimer.getTickSignal().add(pulseListener);
		}
		if (getStage() != null) pulseTimer.start();
		pulseStartTime = System.currentTimeMillis();
		updateOnStage();
	}

	public void stopHighlighting() {
		if (!highlighting) {
			Log2.error("Not highlighting yet");
			return;
		}
		highlighting = false;
		pulseTimer.stop();
		// Restores the resolved colour and alpha without the pulse.
		updateOnStage();
	}

	public void updateOnStage() {
		if (getStage() == null) return;

		int color = resolveColor();
		float alpha = resolveAlpha();

		targetColor = color;
		targetAlpha = alpha;

		// While pulsing, the animators are left alone and the new targets are used only by
		// updatePulse.
		if (highlighting) {
			updatePulse();
			return;
		}

		if (colorAnimator != null && colorAnimator.isRunning()) colorAnimator.cancel();
		if (alphaAnimator != null && alphaAnimator.isRunning()) alphaAnimator.cancel();

		// Sets the values directly so the look changes at once. Any animation that follows ends at
		// the same values.
		target.setAlpha(alpha);
		target.setColor(color);
		animateAlpha(alpha);
		animateColor(color);
	}

	public void setColorStyleName(String value) {
		if (ObjectUtil.equal(colorStyle, value)) return;
		colorStyle = value;
		updateStyleListener(value);
	}

	public void setSelectedAlphaStyleName(String value) {
		if (ObjectUtil.equal(selectedAlphaStyle, value)) return;
		selectedAlphaStyle = value;
		updateStyleListener(value);
	}

	public void setDense(boolean value) {
		if (dense == value) return;
		dense = value;
		updateOnStage();
	}

	// Listens to style changes while at least one style name is set
	private void updateStyleListener(String value) {
		styleRefCount += value == null ? -1 : 1;
		if (getStage() == null) return;
		DisplayController ds = getStage().getController();
		// Only the crossings to 1 and to 0 add or remove the listener, so further names do not add
		// it twice.
		if (styleRefCount == 1) {
			ds.getChangedSignal().add(styleListener);
		}
		else if (styleRefCount == 0) {
			ds.getChangedSignal().remove(styleListener);
		}
	}

	public void setSelectedColorStyleName(String value) {
		if (ObjectUtil.equal(selectedColorStyle, value)) return;
		selectedColorStyle = value;
		updateStyleListener(value);
	}
	

	/** Starts the pulse toward the highlight colour. */
	public void start() {
		startHighlighting();
	}

	public void stop() {
		stopHighlighting();
	}

	/** Pulsing. */
	public boolean isActive() {
		return isHighlighting();
	}

	/** The alpha style read while selected (setSelectedAlphaStyleName). */
	public void setSelectedAlphaStyle(String value) {
		setSelectedAlphaStyleName(value);
	}

	/** The colour style read while selected (setSelectedColorStyleName). */
	public void setSelectedColorStyle(String value) {
		setSelectedColorStyleName(value);
	}

	/** Starts the pulse (startHighlighting). */
	public void startHighlight() {
		startHighlighting();
	}

	/** Ends the pulse (stopHighlighting). */
	public void stopHighlight() {
		stopHighlighting();
	}
}
