/*
 * A train car with no behaviour of its own beyond TrainCar.
 */
package app.stage.train;

import yo.lib.gl.stage.landscape.LandscapeView;
import rs.lib.mp.pixi.DisplayObject;

public class StandardTrainCar extends TrainCar {
	public StandardTrainCar(Train train, LandscapeView landscapeView, DisplayObject dob) {
		super(train, landscapeView, dob);
	}
}
