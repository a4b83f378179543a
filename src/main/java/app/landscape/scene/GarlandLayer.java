/*
 * Binds the base horse-light part to the art name "garland"; all behaviour is inherited.
 */
package app.landscape.scene;

import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

/**
 * The garland hung over the street: the art's "garland" bulbs lit by the seasonal decor.
 */
public class GarlandLayer extends HorseLightPart {
	public GarlandLayer() {
		super("garland");
	}
}
