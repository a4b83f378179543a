/*
 * Snow ground view for "terminal_mc" at distance 280 with a title label child. On each snow update
 * it layers snow_mc when body_mc exists, then the body, or the whole container without body_mc.
 * lights_mc shows and is layered only while snow falls.
 */
package app.landscape.terminal;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class TerminalObject extends SnowGroundView {
	@Override
	protected void updateSnowLayer() {
		DisplayObjectContainer c = getContainer();

		boolean isWinter = stageModel.getWeather().sky.precipitation.isSnow();

		DisplayObject body = c.findDob("body_mc");
		if (body != null) {
			DisplayObject snow = c.findDob("snow_mc");
			if (snow != null) {
				addToLayer(snow, 280, "snow");
			}
		} else {
			body = c;
		}
		addToLayer(body, 280, "ground");
		DisplayObject lights = c.findDob("lights_mc");
		// findDob result is used without a null check, so the asset must contain lights_mc.
		lights.setVisible3(isWinter);
		if (isWinter) {
			addToLayer(lights, 280, "light");
		}
	}

	public TerminalObject() {
		super("terminal_mc", 280);
		
		addChild(new TitleLabel());
	}
}
