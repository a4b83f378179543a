/*
 * Base class for one row of the weather details panel. attach stores the host, has the subclass
 * build and fill its display object, then adds that object to the container. detach undoes these
 * steps.
 */
package app.weather.details.rows;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public abstract class DetailItem {
	protected WeatherDetailsPanel host;

	public void attach(WeatherDetailsPanel host, DisplayObjectContainer container) {
		this.host = host;
		// createContent runs before refresh because refresh writes into the objects it builds.
		createContent();
		refresh();
		container.addChild(getDisplayObject());
	}

	public boolean isAttached() {
		return host != null;
	}

	public void detach() {
		releaseContent();
		if (host != null) {
			DisplayObject displayObject = getDisplayObject();
			if (displayObject.parent != null) {
				displayObject.parent.removeChild(displayObject);
			}
			else {
				// A row whose object has no parent is reported, not thrown, and host is still
				// cleared.
				ErrorReporter.setValue("this", this + "");
				ErrorReporter.report(new NullPointerException("parent is null"));
			}
			host = null;
		}
	}

	public abstract void createContent();
	public abstract void releaseContent();
	public abstract void refresh();

	public abstract DisplayObject getDisplayObject();

	public void onLayout() {

	}
}
