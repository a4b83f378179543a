/*
 * Draws one hunt egg in a landscape as a tappable symbol colored from its EggSpot, shown only
 * while the egg is unfound and the stage model is active. Tapping it marks the egg found, hides it
 * and plays a bell sound panned to its position. Light changes on the stage recolor it through the
 * stage model's color fill. Disposal detaches the egg, click and stage listeners.
 */
package scene.egg;

import engine.core.Config;
import app.render.gl.AppMotionEvent;
import app.render.sound.SnortEffect;
import rs.lib.mp.event.DataEvent;
import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import rs.lib.gl.control.ClickHandler;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

public class EggView extends LandscapeWeatherLayer {

	private DisplayObject colorLayer;
	private DisplayObject spotsLayer;
	private DisplayObject outlineLayer;
	private EggSpot egg;

	private final EventListener<Event> eggListener = new EventListener<Event>() {

		@Override
		public void onEvent (Event e) {
			// Runs on any change to the egg, so a reset shows the view again if the stage is
			// active.
			setVisible3(
				!egg.isFound() &&
					landscapeView.getStageModel().isActive());
		}
	};

	private final ClickHandler.Listener controlListener = new ClickHandler.Listener() {

		@Override
		public void onClick (AppMotionEvent e) {
			// Marking the egg found runs the collection's and the egg's listeners first, and the
			// explicit hide follows.
			egg.setFound(true);
			setVisible3(false);
			refreshWeather();
		}
	};
	private ClickHandler control = new ClickHandler();
	private final EventListener<Event> stageChangeListener = (Event e) -> {
		
		if (isDisposed()) return;

		StageChanges changes = (StageChanges)((DataEvent)e).data;
		if (changes.all || changes.light) {
			refreshEffect();
		}
	};

	public EggView (EggSpot egg, LandscapeView view) {
		super(view, view.getLandscapeStage().getTextures().landscapeShare.getSpriteTree().createDob("EasterEggSymbol"));

		this.egg = egg;

		name = "egg";
		setAutoDispose(true);

		float scale = 0.3f;
		// The hit size is density times 48, for example 96 at density 2.
		int size = (int)(Config.density * 160 * scale);
		autoSizeAndHitArea(size, size);

		egg.listeners.add(eggListener);
		colorLayer = this.getParentContainer().findDob("colorLayer");
		colorLayer.applyColorToTransform(egg.mainColor);

		spotsLayer = this.getParentContainer().findDob("spots");
		spotsLayer.setVisible3(egg.spotsVisible);
		spotsLayer.applyColorToTransform(egg.spotColor);

		outlineLayer = this.getParentContainer().findDob("outline");
		outlineLayer.setVisible3(false);

		YoStageModel stage = view.getStageModel();
		setVisible3(!egg.isFound() && stage.isActive());
		
		control.attach(this, controlListener);
		setTouchChildren(true);

		stage.changeEvents.add(stageChangeListener);
	}

	// Plays the bell sound, panned by the egg's position in the landscape
	protected void refreshWeather () {
		if (landscapeView == null) return;

		SnortEffect snort = landscapeView.getLandscapeStage().getSnortEffect();
		if (snort == null) return;

		SnortEffect.SoundEffect sound = snort.getSound("yolib/bike_bell-01");
		// Pan runs from -1 at the left edge, through 0 in the middle, to 1 at the right: an x of
		// 150 in a 300-wide view gives 0.
		sound.pan = Math.min(1, Math.max(-1, getX() / landscapeView.getWidth() * 2 - 1));
		float volume = 0.2f;
		sound.volume = Math.min(1, Math.max(0, volume));

		sound.play();
	}

	protected void refreshEffect () {
		if (landscapeView == null) return;
		float[] cf = getColorTransform();
		landscapeView.getStageModel().fillColor(cf, width);
		applyColorTransform();
	}

	@Override
	protected void onInit () {
		super.onInit();
		refreshEffect();
	}

	@Override
	protected void onDispose () {

		egg.listeners.remove(eggListener);

		control.detach();
		control = null;
		
		landscapeView.getStageModel().changeEvents.remove(stageChangeListener);

		// egg is cleared only after its listener is removed, because that listener reads egg.
		egg = null;

		super.onDispose();
	}

	public void placeAt (DisplayObjectContainer parent, float x, float y) {
		float scale = getVectorScale();
		// Coordinates arrive in unscaled landscape units: x 100 at scale 2 becomes 200 in the land
		// part, then goes to global space and into the parent's space.
		Point p = new Point(x * scale, y * scale);
		landscapeView.landPart.displayObject.localToGlobal(p, p);
		parent.globalToLocal(p, p);
		setX(p.getX());
		setY(p.getY());
	}

}
