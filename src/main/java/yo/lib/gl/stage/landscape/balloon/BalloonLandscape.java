/*
 * Places hot-air balloon actors in a landscape's sky. They spawn on a randomized timer, by chance
 * on attach, or on request through path names such as "fiesta". Attaching builds a Kicker layer
 * that every balloon uses as its mapper, computes the spawn rectangle from the sky model, and
 * subscribes to sky-model changes and timer ticks; detaching removes both subscriptions. Each
 * balloon is painted by the BalloonPainter created in doInit, counted while alive, and then scaled
 * and added to the container. Wind, precipitation, temperature, play state and stage activity
 * together gate timed spawns.
 */
package yo.lib.gl.stage.landscape.balloon;

import app.sky.model.SkyModel;
import app.sky.model.SkyModelDelta;

import lib.core.FloatRange;
import rs.lib.Kicker;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;

import rs.lib.gl.actor.ActorLink;
import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.weather.model.MomentWeather;

/**
 * Balloon landscape part
 * 
 */

public class BalloonLandscape extends LandscapePart {
	private Kicker balloonLayer;

	/**
	 * Only a full change or a size change of the sky model recomputes the spawn area; other deltas
	 * are ignored.
	 */
	private EventListener onWeatherChanged = (EventListener<Event>) event -> {
		SkyModelDelta delta = (SkyModelDelta) ((DataEvent) event).data;
		boolean allOk = delta.allChanged;
		if(!allOk) allOk = delta.sizeChanged;
		if(!allOk) return;
		updateSpawnArea();
	};

	/**
	 * Each tick spawns a balloon at the upwind edge, then rearms the timer with a new random delay
	 * if spawning is still allowed.
	 */
	private EventListener onTimer = (EventListener<Event>) event -> {
		spawnBalloon(true);
		updateTimer();
	};

	/**
	 * Picks horizontal positions inside the owner's current spawn area; for example, an area at x
	 * 100 with width 400 yields values from 100 to 500.
	 */
	public static class Spawner {

		protected final BalloonLandscape owner;

		public Spawner (BalloonLandscape owner) {
			this.owner = owner;
		}

		public float randomX() {
			Rectangle area = owner.getSpawnArea();
			return area.getX() + RandomUtil.randomFloat(0.0f, area.getWidth());
		}
	}


	private BalloonPainter painter;

	/**
	 * Runs when a balloon actor is removed: it unsubscribes itself from that actor and lowers the
	 * live balloon count that spawnFiesta checks.
	 */
	private EventListener onBalloonRemoved = new EventListener<ActorLink>() {
		@Override
		public void onEvent(ActorLink event) {
			event.actor.getEventSignal().remove(this);
			balloonCount--;
		}
	};

	/**
	 * Size
	 */
	public FloatRange size = new FloatRange(600, 1200);

	public Spawner spawnPoint = new Spawner(this);

	/**
	 * NaN means no wind offset has been set, so updateSpawnArea leaves the height unchanged.
	 */
	private float windOffset = Float.NaN;

	private int balloonCount = 0;

	private Rectangle spawnArea = new Rectangle(0, 0, 200, 200);

	/**
	 * Single-shot timer; updateTimer replaces the 1000 ms delay before each start.
	 */
	private Timer timer = new Timer(1000, 1);

	public BalloonLandscape(String id) {
		this(id, null);
	}

	public BalloonLandscape(String id, String manifestPath) {
		super(id, manifestPath);
	}

	/**
	 * Spawning needs play mode, an absolute wind speed from 2 to 15, no rain, snow or hail, a
	 * temperature of at least -15 and an active stage model; any failing check yields false. For
	 * example, wind -8 at 5 degrees passes, while wind 1 does not.
	 */
	private boolean isSpawnAllowed () {
		// check wind speed
		float windSpeed = stageModel.getSignedWindSpeed();
		boolean out = isPlay();
		if (Math.abs(windSpeed) < 2 || Math.abs(windSpeed) > 15) out = false;

		// check moment weather state
		MomentWeather momentWeather = stageModel.model.weather;

		if (momentWeather.sky.precipitation.isRain() || momentWeather.sky.precipitation.isSnow() || momentWeather.sky.precipitation.isHail()) out = false;
		if (momentWeather.temperature.getValue() < -15) out = false;
		if(!stageModel.isActive()) out = false;
		return out;
	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
		// Stopping first means updateTimer sees an idle timer; on play it restarts only if
		// spawning is allowed.
		if (!play) timer.stop();
		updateTimer();
	}

	/**
	 * Sizes the rectangle to the sky model's width and height times its scale, then maps it from
	 * container space through global space into the landscape's space.
	 */
	private void updateSpawnArea () {
		SkyModel skyModel = getView().getSkyModel();
		Rectangle spawnArea = this.spawnArea;

		spawnArea.setX(0);
		spawnArea.setY(0);
		spawnArea.setWidth(skyModel.getWidth() * skyModel.getScale());
		spawnArea.setHeight(skyModel.getHeight() * skyModel.getScale());

		Rectangle bounds = getContainer().localToGlobalRect(spawnArea, spawnArea);
		bounds = landscape.globalToLocalRect(bounds, bounds);
		float adj = getView().landPart.getOffsetY();
		// With a wind offset set, the height grows by the offset minus the land part's vertical
		// offset; an offset of 300 with a land offset of 100 adds 200.
		if (!Float.isNaN(windOffset)) bounds.setHeight(bounds.getHeight() + (windOffset - adj));

	}

	private Balloon createBalloon() {
		String name = Balloon.assetName;
		DisplayObjectContainer cont = (DisplayObjectContainer) getYostage().getTextures().landscapeShare.getSpriteTree().createDob(name);
		painter.paint(cont);
		Balloon out = new Balloon(this, cont);

		// Each balloon counts toward balloonCount until its removal event fires the listener that
		// decrements it.
		balloonCount ++;
		out.getEventSignal().add(onBalloonRemoved);

		out.setMapper(balloonLayer);
		out.setAutoDispose(true);
		out.wanderInDepth = true;
		
		return out;
	}

	public Rectangle getSpawnArea() {
		return spawnArea;
	}

	/**
	 * Returns a random value within size, 600 to 1200 by default, which is passed to each
	 * balloon's setPosition.
	 */
	public float getScale () {
		return RandomUtil.randomInRange(size);
	}

	/**
	 * Even when spawning is allowed, only about one call in ten spawns, since Math.random() must
	 * fall below 0.1.
	 */
	private void trySpawnRandom () {
		if(!stageModel.isActive()) return;
		if(!isSpawnAllowed()) return;
		boolean isTime = Math.random() < 0.1;
		if(!isTime) return;
		spawnBalloon(false);
	}

	public void spawnBalloon (boolean isMapperSpawn) {
		TweenedDisplayObject balloon = createBalloon();

		float x = 0;
		if (isMapperSpawn) {
			// start just outside the area, on the side the wind comes from
			x = 0 - balloon.getMeasuredWidth() * balloon.getBaseX() / 2;
			// Negative signed wind moves the start to the right edge: with spawn width 800,
			// measured width 100 and base x 1, x becomes 850 instead of -50.
			if (stageModel.getSignedWindSpeed() < 0) {
				x = spawnArea.getWidth() + balloon.getMeasuredWidth() * balloon.getBaseX() / 2;
			}
		} else {
			// Spawns that are not timer-driven pick x uniformly across the spawn area.
			x = (float) (spawnArea.getX() + Math.random() * spawnArea.getWidth());
		}
		
		float y = (float) (spawnArea.getY() + Math.random() * spawnArea.getHeight());
		hitTest(balloon, x, y);
	}

	/**
	 * Fiesta balloons are marked grounded and get a random anchor between -15 and -40 times the
	 * view scale. They start at a random x from spawnPoint, below the spawn area's bottom by
	 * measured height times base x. Unlike hitTest, no uniform scale is applied.
	 */
	private void spawnFloatingBalloon () {
		Balloon balloon = createBalloon();
		balloon.grounded = true;
		float scaler = getViewScale();
		double h = -15 - (Math.random() * 25);
		balloon.setAnchorY((float) (h * (double)scaler));
		balloon.setPosition(getScale());
		balloon.setMappedX(spawnPoint.randomX());
		balloon.setMappedY(spawnArea.getY() + spawnArea.getHeight() + balloon.getMeasuredHeight() * balloon.getBaseX());
		getContainer().addChild(balloon);
	}

	/**
	 * Places a balloon at the horizontal centre of the spawn area at a random height; the
	 * "spawnDebugBalloon" path uses it.
	 */
	public void spawnInArea () {
		float x = spawnArea.getX() + spawnArea.getWidth() / 2;
		float y = (float) (spawnArea.getY() + Math.random() * spawnArea.getHeight());
		hitTest(createBalloon(), x, y);
	}


	public void spawnFiesta () {
		if(!landscape.isPlaying()) return;
		// More than five live balloons skips the fiesta; otherwise twelve floating balloons are
		// added at once.
		if(balloonCount > 5) {
			Log2.warning("Fiesta skipped because there are more than 5 balloons");
			return;
		}

		for (int index = 0; index < 12; index++) {
			spawnFloatingBalloon();
		}
	}

	/**
	 * Path names trigger spawns: "fiesta", "spawnBalloon" and "spawnDebugBalloon" are handled and
	 * return true, and any other name returns false.
	 */
	@Override
	protected boolean isPathMatch(String type) {
		if(ObjectUtil.equals(type, "fiesta")) {
			spawnFiesta();
			return true;
		}
		if(ObjectUtil.equals(type, "spawnBalloon")) {
			spawnBalloon(false);
			return true;
		}
		if(ObjectUtil.equals(type, "spawnDebugBalloon")) {
			spawnInArea();
			return true;
		}
		return false;
	}

	/**
	 * Places the balloon at the mapped coordinates, applies the view scale and a random position
	 * value from getScale, and adds it to the container.
	 */
	private void hitTest (TweenedDisplayObject balloon, float x, float y) {
		balloon.setMappedX(x);
		balloon.setMappedY(y);
		balloon.setUniformScale(getViewScale());
		balloon.setPosition(getScale());
		getContainer().addChild(balloon);
	}

	public void setWindOffset(float value) {
		windOffset = value;
		// Before attach the value is only stored; doAttach applies it when it recomputes the spawn
		// area.
		if(!attached) return;
		updateSpawnArea();
	}

	@Override
	protected void doAttach() {

		balloonLayer = new Kicker();

		float scaler = getViewScale();
		Kicker balloonLayer = this.balloonLayer;
		// The layer's square size follows the view scale: scale 1.5 gives 1536 by 1536, with 500
		// as the third argument.
		int size = (int)(scaler * 1024);
		balloonLayer.setSize(size, size, 500);

		this.balloonLayer.setFadeHeight(400);
		this.balloonLayer.setLooped(false);

		this.balloonLayer.setHeightClamped(false);

		SkyModel skyModel = getView().getSkyModel();
		// The spawn area is computed before trySpawnRandom so that a first balloon is placed
		// within the current sky bounds.
		updateSpawnArea();
		trySpawnRandom();
		updateTimer();

		skyModel.dispatcher.add(onWeatherChanged);
		timer.getOnTick().add(onTimer);
	}
	
	@Override
	protected void doDetach() {
		getView().getSkyModel().dispatcher.remove(onWeatherChanged);
		timer.getOnTick().remove(onTimer);
	}

	@Override
	protected void doInit() {
		// doInit needs stageModel set, because the painter and the spawn checks read it.
		if (this.stageModel == null) throw new RuntimeException("this.stageModel is null");
		this.painter = new BalloonPainter(this.stageModel);
	}

	/**
	 * Stops the timer when spawning is not allowed. Otherwise it starts the timer only if idle,
	 * with a random delay from 5 to 2700 seconds, so a running countdown is never reset.
	 */
	private void updateTimer () {
		if (!isSpawnAllowed()) {
			timer.stop();
			return;
		}
		if (timer.isRunning()) return;
		float seconds = RandomUtil.randomFloat(5, 2700);
		timer.setDelay((long)(seconds * 1000));
		timer.start();
	}

}
