/*
 * Names each snowman part "snowman_" plus its layer name, so layer "h2" gives "snowman_h2", and
 * keeps the house for its users.
 */
package app.landscape.scene;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowmanSeasonBook;

/**
 * The snowman built by a house of the street: the snowman book on the house's layer.
 */
public class SnowmanLayer extends SnowmanSeasonBook {
	/** The house the snowman stands by. */
	public final LandscapePart house;

	public SnowmanLayer(String layerName, LandscapePart house) {
		super("snowman_" + layerName, layerName);
		this.house = house;
	}
}
