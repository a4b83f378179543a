/*
 * Controls a decorated tree sprite: its named parts are looked up once, ball colors are randomized
 * once, and a Garland is built on the tree's garland child with threshold 0.9, period 15000 and
 * style 4. refresh recolors the parts from the stage model's light and ground colors and runs when
 * the sprite is added to the stage and on stage changes that touch light or everything. While the
 * stage light is dark the tree accepts clicks, each of which plays a switch sound and toggles the
 * night star. dispose unhooks the listeners and disposes the garland.
 */
package p.c.h.c.newyear;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import p.c.h.c.garland.Garland;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import app.render.gl.AppMotionEvent;
import app.render.sound.SnortEffect;

import rs.lib.gl.control.ClickHandler;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapeView;

public class NewYearTree {
	private static final int[] BALL_COLORS = new int[] { 14036012, 9776066, 14228595, 15046914, 16769076, 6792289, 3098072, 2721737, 16777215 };

	private EventListener<Event> updateListener = (event) -> refresh();

	/**
	 * Does nothing on stage removal; it is added and removed together with updateListener.
	 */
	private EventListener<Event> emptyListener = (event) -> {
	};

	private EventListener<Event> weatherListener = (event) -> {
		StageChanges delta = (StageChanges) ((DataEvent) event).data;
		if (!(delta.all || delta.light)) {
			return;
		}
		refresh();
	};
	private ClickHandler.Listener switchListener = new ClickHandler.Listener() {
		@Override
		public void onClick(AppMotionEvent event) {
			playSwitchSound();
			lightsEnabled = !lightsEnabled;
			refresh();
		}
	};
	/**
	 * baseScale is passed to fillColorForType when colors are fetched; NewYearTreePart sets it to
	 * its own scale after construction.
	 */
	public float baseScale = Float.NaN;
	private LandscapeView landscape;
	private boolean dayActive = false;
	private Point touchPoint = new Point();
	private DisplayObjectContainer treeSprite;
	private DisplayObject backgroundSprite;
	private DisplayObject branchesSprite;
	private DisplayObject starDaySprite;
	private DisplayObject starNightSprite;
	private DisplayObjectContainer ballsFrontSprite;
	private DisplayObjectContainer ballsBackSprite;
	private boolean lightsEnabled = true;

	private Garland garland;
	private float[] groundColor = VectorUtils.INSTANCE.createColorTransform();
	private float[] tintedGround = VectorUtils.INSTANCE.createColorTransform();
	private float[] lightColor = VectorUtils.INSTANCE.createColorTransform();
	private ClickHandler touchHandler = new ClickHandler();

	public NewYearTree(LandscapeView landscape, DisplayObjectContainer treeSprite) {
		this.landscape = landscape;
		this.treeSprite = treeSprite;
		this.treeSprite.name = "newyearTree";
		backgroundSprite = this.treeSprite.findDob("background");
		branchesSprite = this.treeSprite.findDob("branches");
		starDaySprite = this.treeSprite.findDob("starDay");
		starNightSprite = this.treeSprite.findDob("starNight");
		ballsFrontSprite = (DisplayObjectContainer) this.treeSprite.findDob("ballsFront");
		ballsBackSprite = (DisplayObjectContainer) this.treeSprite.findDob("ballsBack");
		attachBalls();
		DisplayObjectContainer garlandContainer = (DisplayObjectContainer) this.treeSprite.findDob("garland");
		YoStageModel stageModel = landscape.getStageModel();
		garland = new Garland(garlandContainer, stageModel.ticker);
		garland.setScene(stageModel.seasonalDecor);
		garland.threshold = 0.9f;
		garland.period = 15000;
		garland.setStyle(4);
		stageModel.changeEvents.add(weatherListener);
		this.treeSprite.getStageAddedSignal().add(updateListener);
		this.treeSprite.getStageRemovedSignal().add(emptyListener);
		this.treeSprite.setTouchChildren(false);
	}

	private void refresh() {
		if (landscape == null) {
			return;
		}
		YoStageModel stageModel = landscape.getStageModel();
		// day is true when the stage light is dark; the click handler is attached only then and
		// detached when it is no longer dark, switching only on a change so it is never attached
		// twice.
		boolean day = stageModel.light.isDark();
		if (dayActive != day) {
			dayActive = day;
			if (day) {
				touchHandler.attach(treeSprite, switchListener);
			} else {
				touchHandler.detach();
			}
		}

		landscape.getStageModel().fillColorForType(lightColor, baseScale, "light");
		landscape.getStageModel().fillColorForType(groundColor, baseScale, "ground");
		float[] spriteColor = groundColor;
		// In darkness branches and balls take a fixed tint multiplied by the light color;
		// otherwise they use the plain ground color like the background.
		if (day) {
			VectorUtils.setColor(tintedGround, 7368816);
			VectorUtils.INSTANCE.multiply(tintedGround, lightColor, tintedGround);
			spriteColor = tintedGround;
		}
		backgroundSprite.setColorTransform(groundColor);
		branchesSprite.setColorTransform(spriteColor);
		starDaySprite.setColorTransform(groundColor);
		boolean starVisible = day && lightsEnabled;
		starNightSprite.setVisible3(starVisible);
		if (starVisible) {
			starNightSprite.setColorTransform(lightColor);
		}
		ballsFrontSprite.setColorTransform(spriteColor);
		ballsBackSprite.setColorTransform(spriteColor);
		if (garland == null)
			Log2.severe("myGarland is null");
		// Passing day as ready means the garland can only show while it is dark, and even then
		// only if seasonal decor reports garlands visible.
		garland.setLightColors(lightColor, day);
	}

	private void attachBalls() {
		randomizeBallColors(ballsFrontSprite);
		randomizeBallColors(ballsBackSprite);
	}

	/**
	 * Afterwards landscape is null, so any late refresh returns early.
	 */
	public void dispose() {
		if (dayActive) {
			touchHandler.detach();
			dayActive = false;
			touchHandler = null;
		}
		garland.dispose();
		garland = null;
		landscape.getStageModel().changeEvents.remove(weatherListener);
		landscape = null;
		treeSprite.getStageAddedSignal().remove(updateListener);
		treeSprite.getStageRemovedSignal().remove(emptyListener);
	}

	private void playSwitchSound() {
		SnortEffect snort = landscape.getLandscapeStage().getSnortEffect();
		if (snort == null) {
			return;
		}
		SnortEffect.SoundEffect sound = snort.getSound("yolib/" + "light_switch_1");
		touchPoint.setX(0);
		// Converts the tree's local origin to global coordinates for the pan below.
		Point kid = treeSprite.localToGlobal(touchPoint);
		// Pan maps the tree's projected x from 0..width to -1..1, clamped; halfway across gives 0.
		sound.pan = Math.min(1, Math.max(-1, kid.getX() / landscape.getWidth() * 2 - 1));
		// Volume is clamped to 0..1, so the constant 0.2 passes through unchanged.
		sound.volume = Math.min(1, Math.max(0, 0.2f));
		sound.play();
	}

	private void randomizeBallColors(DisplayObjectContainer balls) {
		int n = balls.getChildren().size();
		for (int i = 0; i < n; i++) {
			DisplayObjectContainer ball = (DisplayObjectContainer) balls.getChildAt(i);
			DisplayObject colorSprite = ball.findDob("color");
			if (colorSprite == null) {
				continue;
			}
			float[] colorTransform = colorSprite.getColorTransform();
			// Math.random() is below 1, so the index stays within 0..length-1; balls without a
			// color child keep their look.
			VectorUtils.setColor(colorTransform, BALL_COLORS[((int) (BALL_COLORS.length * Math.random()))]);
			colorSprite.applyColorTransform();
		}
	}

	public void setGarlandEnabled(boolean enabled) {
		garland.setEnabled(enabled);
	}
}
