/*
 * Draws a foreground sprite centred on a background sprite, with the pivot at the background's
 * centre so rotation and scale act around the middle. Both public sprites must be assigned before
 * initialization. Colours and alphas come from the stage's display controller and are refreshed on
 * each of its change signals while the frame is on a stage.
 */
package app.forecast.ui;

import app.render.gl.TextureDisplayObject;

import rs.lib.gl.view.RsControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.DisplayController;

/**
 * Frame made of a background and a foreground sprite, both centered.
 */
public class PreviewFrame extends RsControl {

	public TextureDisplayObject backgroundSprite;
	public TextureDisplayObject foregroundSprite;
	private EventListener colorChangeListener = (EventListener<Event>) (Event event) -> {
		updateColors();
	};

	private void updateColors() {
		DisplayController scaler = getStage().getScaleHelper();
		int color = scaler.getInt("backgroundColor");
		float alpha = scaler.getFloat("backgroundAlpha");
		backgroundSprite.setColor(color);
		backgroundSprite.setAlpha(alpha);

		int color2 = scaler.getInt("color");
		float alpha2 = scaler.getFloat("alpha");
		foregroundSprite.setColor(color2);
		foregroundSprite.setAlpha(alpha2);
	}

	@Override
	protected void onInitialize() {
		this.backgroundSprite.setCachedFrame(1);
		this.addChild(this.backgroundSprite);

		// The control takes the background's size, and the pivot is its centre, e.g. a 100 by 60
		// background gives a pivot of (50, 30).
		this.setTarget(this.backgroundSprite.getScaledWidth(), this.backgroundSprite.getScaledHeight());
		this.setPivotX(this.backgroundSprite.getScaledWidth() / 2);
		this.setPivotY(this.backgroundSprite.getScaledHeight() / 2);

		this.foregroundSprite.setCachedFrame(1);
		this.addChild(this.foregroundSprite);
		// Centres the foreground, e.g. a 100-wide background and a 40-wide foreground give x = 30.
		this.foregroundSprite.setX(this.backgroundSprite.getScaledWidth() / 2 - this.foregroundSprite.getScaledWidth() / 2);
		this.foregroundSprite.setY(this.backgroundSprite.getScaledHeight() / 2 - this.foregroundSprite.getScaledHeight() / 2);
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		
		// Listens only while staged, and applies the current colours at once rather than waiting
		// for a change.
		this.getStage().getScaleHelper().getChangedSignal().add(this.colorChangeListener);
		this.updateColors();
	}

	@Override
	protected void onStageRemoved() {
		super.onStageRemoved();
		
		// Pairs with onStageAdded so a frame off the stage stops recolouring.
		this.getStage().getScaleHelper().getChangedSignal().remove(this.colorChangeListener);
	}
}
