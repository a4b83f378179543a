/*
 * Keeps up to two walking horses built from two animation sources indexed by role. doAttach takes
 * both sources from the landscape, starts a preload timer if source 0 is missing, and walks in a
 * first horse outside winter. A spawn timer then walks in further horses while updateSpawnTimer
 * allows it. addHorse acquires animations from a role's source, each removal releases that same
 * source, and a day change into winter removes all horses.
 */
package yo.lib.gl.stage.landscape.walkinghorses;

import java.util.ArrayList;

import app.core.time.StageChanges;
import engine.core.Log2;
import app.render.gl.FrameAnimation;
import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.control.MovieClipVectorSource;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.time.Timer;
import rs.lib.mp.display.Units;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.climate.SeasonMap;

public class WalkingHorsesPart extends LandscapePart {
	private MovieClipVectorSource[] movieSources;
	public ArrayList<WalkingHorseSettings> settingsList;
	/**
	 * -1 means no preload is pending; any other value is the role index to fetch.
	 */
	private int roleToPreload = -1;
	private int newHorseCount = 0;
	private int reuseCount = 0;
	private AsyncTask preloadTask;
	public float horseScale = 1;
	private Timer preloadTimer;
	private Timer spawnTimer;

	private MovieClipVectorSource.SourceListener movieLoadListener = new MovieClipVectorSource.SourceListener() {
		
		@Override
		public void onReady(MovieClipVectorSource source) {
			loadedCount++;
			// Both sources requested by createPreloadTask must report before the task is done.
			if (loadedCount == 2) {
				preloadTask.done();
			}
		}
	};
	
	private int loadedCount = 0;
	
	private EventListener preloadTickListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event event) {
			if (roleToPreload == -1) {
				Log2.logWarning("WalkingHorsesPart.tickIgnitePreload(), myRoleToPreload is -1, skipped");
				return;
			}
			getLandscape().getAnimalSourceAsync(roleToPreload, movieReadyListener);
		}
	};

	private MovieClipVectorSource.SourceListener movieReadyListener = new MovieClipVectorSource.SourceListener() {
		
		@Override
		public void onReady(MovieClipVectorSource source) {
			// Sources arriving after detach are dropped.
			if (!attached) return;
			if (source == null) return;
			if (roleToPreload == -1) {
				Log2.logWarning("WalkingHorsesPart.onMovieClipVectorSourceReady(), myRoleToPreload = -1, skipped");
				return;
			}
			movieSources[roleToPreload] = source;
			int role = roleToPreload;
			// Cleared so that a later tick logs and skips instead of fetching again.
			roleToPreload = -1;
			if (!isNotWinter()) return;
			updateSpawnTimer();
		}
	};
	
	private EventListener tickListener = e -> {
		if (Debug.isTest) return;
		walkInNewHorse();
		this.updateSpawnTimer();
	};
	
	
	public WalkingHorsesPart(String name) {
		this(name, null);
	}
	
	public WalkingHorsesPart(String name, String containerName) {
		super(name, containerName);
		boolean isDebug = Debug.enabled;
		this.transformDeltaX(1000);
		this.movieSources = new MovieClipVectorSource[2];
		this.preloadTimer = new Timer(1000, 1);
		this.spawnTimer = new Timer(1000, 1);
	}
	
	private WalkingHorsePart createHorse() {
		WalkingHorseSettings lastSettings = null;
		if (this.myChildren.size() != 0) {
			WalkingHorsePart part = (WalkingHorsePart)this.myChildren.get(0);
			lastSettings = part.getSettings();
		}
		
		int index = RandomUtil.randomInt(0, this.settingsList.size() - 1);
		WalkingHorseSettings settings = this.settingsList.get(index);
		// With more than one settings entry, a pick equal to the first horse's settings is swapped
		// for index 0 or 1. With three entries and the first horse on entry 0, a pick of 0 becomes
		// 1.
		if (lastSettings != null && settings == lastSettings && this.settingsList.size() > 1) {
			index = index == 0 ? 1 : 0;
			settings = this.settingsList.get(index);
		}
		
		boolean sourcesReady = this.movieSources[0] != null;
		boolean secondSourceReady = this.movieSources[1] != null;
		int role;
		
		// Role 1 is chosen with a 50% chance only when source 1 is loaded and newHorseCount is not
		// 1; otherwise role 0 is used. Without source 0, the role is 1.
		boolean needSwitch = this.newHorseCount != 1  ? secondSourceReady : false;
		if (sourcesReady) {
			if (Math.random() < 0.5 && needSwitch) {
				role = 1;
				this.newHorseCount++;
			}
			else {
				role = 0;
				this.reuseCount++;
			}
		}
		else {
			role = 1;
			this.newHorseCount++;
		}
		WalkingHorsePart horse = this.addHorse(role, settings);
		if (horse == null) return null;
		this.addChild(horse);
		
		// The role 0 tint rules apply in order, each overriding the last: the second role 0 horse
		// is light grey, a 5% chance makes it dark grey, and weekends override both with brown
		// tints.
		int tint = 0xffffff;
		if (role == 0) {
			horse.setName("Millie");
			if (this.reuseCount == 2) {
				horse.setName("Franky");
				tint = 0xe5e4e4;
			}
			if (Math.random() < 0.05f) {
				horse.setName("Oilly");
				tint = 0x555555;
			}
			if (this.getStageModel().getDay().isWeekend()) {
				horse.setName("Billy");
				tint = 0xbf9260;
				if (this.reuseCount == 2) {
					horse.setName("Washy");
					tint = 0xedbe8a;
				}
			}
		}
		else
		if (role == 1) {
			horse.setName("Marfa");
		}
		
		horse.setTint(tint);

		return horse;
	}
	
	private boolean isNotWinter() {
		return !rs.lib.util.ObjectUtil.areEqual(this.getStageModel().getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
	}
	
	private boolean hasMovieSources() {
		return this.movieSources[0] != null || this.movieSources[1] != null;
	}
	
	private void removeAllHorses() {
		if (!this.hasMovieSources()) return;
		// Each dispose must take the horse out of myChildren, as nothing else in this loop shrinks
		// the list.
		while(this.myChildren.size() != 0) {
			WalkingHorsePart horse = (WalkingHorsePart)myChildren.get(myChildren.size() - 1);
			int role = horse.getHorse().updateTransform();
			this.movieSources[role].release();
			horse.dispose();
		}
	}
	
	private void walkInFirstHorse() {
		WalkingHorsePart.forceWalkIn.booleanValue();
		if (this.movieSources[0] != null) {
			this.settingsList.size();
		}
		for (int i = 0; i < 1; i++) {
			WalkingHorsePart horse = this.createHorse();
			horse.walkIn();
		}
		boolean isVerbose = Debug.verbose;
	}
	
	private void spawnHorse() {
		WalkingHorsePart horse = this.createHorse();
		if (horse == null) return;
		horse.placeAtRandomX();
		horse.startWander();
	}
	
	private void walkInNewHorse(){
		WalkingHorsePart horse = this.createHorse();
		horse.walkIn();
	}
	
	@Override
	protected boolean isPathMatch(String name) {
		// The path "q" spawns a horse at a random spot, already wandering.
		if ("q".equals(name)) {
			this.spawnHorse();
			return true;
		}
		return false;
	}

	@Override
	protected void doAttach() {
		int role = Math.random() < 0.5 ? 0 : 1;
		if (WalkingHorsePart.forceWalkIn) role = 1;
		
		this.movieSources[0] = getLandscape().getAnimalSource(0);
		this.movieSources[1] = getLandscape().getAnimalSource(1);
		// Only a missing source 0 starts preloading, for the randomly chosen role, or role 1 when
		// forceWalkIn is set.
		if (this.movieSources[0] == null) {
			if (role == -1) {
				Log2.logError("role is -1");
			}
			this.roleToPreload = role;
			this.preloadTimer.getOnTick().add(this.preloadTickListener);
			this.preloadTimer.start();
		}
		if (this.isNotWinter()) {
			if (this.hasMovieSources()) {
				if (!Debug.isTest) {
					this.walkInFirstHorse();
				}
			}
		}
		this.spawnTimer.getOnTick().add(this.tickListener);
		this.updateSpawnTimer();
	}
	
	@Override
	protected void doPlay(boolean p) {
		if (p) this.spawnTimer.start(); else this.spawnTimer.stop();
		if (p) {
			updateSpawnTimer();
		}
	}
	
	private void updateSpawnTimer() {
		// Example: with source 0 loaded the cap is 2, but a single settings entry with exactly one
		// entrance lowers it to 1; without source 0 it stays 1.
		int maxHorses = 1;
		if (this.movieSources[0] != null) {
			maxHorses = 2;
			if (this.settingsList.size() == 1) {
				WalkingHorseSettings s = this.settingsList.get(0);
				if (s.hasLeftEntrance != s.hasRightEntrance) {
					maxHorses = 1;
				}
			}
		}
		boolean spawnEnabled = this.isPlay() && this.hasMovieSources() && this.isNotWinter() && this.myChildren.size() < maxHorses;
		// Returns when the timer already matches the wanted state, so a running countdown is not
		// restarted.
		if (spawnEnabled == this.spawnTimer.isRunning()) return;
		if (!spawnEnabled) {
			this.spawnTimer.stop();
			return;
		}
		long interval = 1000;
		// The first horse comes after 1 s and later ones after 10 to 60 s; for example, 25.5 gives
		// 25500 ms.
		if (this.myChildren.size() > 0) {
			interval = (long)(RandomUtil.randomFloat(10, 60) * 1000);
		}
		if (Debug.isTest) return;
		this.spawnTimer.setDelay(interval);
		this.spawnTimer.reset();
		this.spawnTimer.start();
	}
	
	@Override
	protected void onUpdate(StageChanges changes) {
		if (!this.hasMovieSources()) return;
		if (changes.all || changes.day) {
			this.onSourcesChanged();
		}
	}
	
	private void onSourcesChanged() {
		// Entering winter removes every horse, and updateSpawnTimer then stops the timer because
		// isNotWinter is false.
		if (!this.isNotWinter()) {
			this.removeAllHorses();
		}
		this.updateSpawnTimer();
	}
	
	@Override
	protected void doDispose() {
		this.movieSources = null;
	}
	
	void onHorseFinished(WalkingHorsePart horse) {
		int role = horse.getHorse().updateTransform();
		// The release mirrors the acquire in addHorse, and the spawn timer is reconsidered because
		// a slot has freed.
		this.movieSources[role].release();
		horse.dispose();
		this.updateSpawnTimer();
	}

	public WalkingHorsePart addHorse(int index, WalkingHorseSettings settings) {
		if (!this.hasMovieSources()) {
			Log2.logWarning("WalkingHorsesPart.addHorsePart(), source missing, skipped");
			return null;
		}
		FrameAnimation[] animations = this.movieSources[index].acquire();
		if (animations == null) throw new RuntimeException("mcSet is null");
		int horseCount = this.myChildren.size();
		WalkingHorsePart horse = new WalkingHorsePart(this, settings, index, animations, "horse" + (horseCount + 1));
		horse.transformDeltaX(this.widthMeters);
		int size = animations[0].getFrames()[0].getBaseTexture().getDensity();
		// scale is Units.getScale(density) / Units.getScale(1), or 1 when density is -1.
		// horseScale is divided by it, so a scale of 2 turns a horseScale of 1 into 0.5.
		float scale = size != -1 ? 1 * Units.getScale(size) / Units.getScale(1) : 1;
		TweenedDisplayObject tweenedHorse = horse.getHorse();
		horse.setVolume(this.horseScale / scale);
		float s = this.getViewScale();
		tweenedHorse.setMappedY((float)(settings.startOffset * s));
		if (settings.sprite != null) {
			tweenedHorse.setObserver(settings.sprite);
		}
		return horse;
	}
	
	@Override
	protected AsyncTask createPreloadTask() {
		// Preloading happens only in test or forced-preload mode; otherwise null is returned and
		// the sources come from doAttach.
		if (!Debug.isTest && !Debug.forcePreload) return null;
		this.preloadTask = new AsyncTask();
		this.getLandscape().getAnimalSourceAsync(0, this.movieLoadListener);
		this.getLandscape().getAnimalSourceAsync(1, this.movieLoadListener);
		return this.preloadTask;
	}
	
	@Override
	protected void doDetach() {
		// Horses are removed first so their sources are released, then both timers lose their
		// listeners and stop.
		this.removeAllHorses();
		this.preloadTimer.getOnTick().remove(this.preloadTickListener);
		this.preloadTimer.stop();
		this.spawnTimer.getOnTick().remove(this.tickListener);
		this.spawnTimer.stop();
	}
}
