/*
 * Overlay item that shows a spinning ball with a day-count label, visible only a few days before
 * and during a fixed start-to-end period; tapping it opens FootballScreen. onStageAdded hooks up a
 * timer that rotates the ball and fires a one-time "tap the ball" tooltip, a day-change listener
 * that recomputes the countdown and a resize listener that keeps the tooltip in place;
 * onStageRemoved unhooks them. updateCountdown drives visibility, the label and the value that
 * isActive reports.
 */
package app.ball.ui;

import java.util.Calendar;

import app.main.App;
import app.controller.AppViewController;
import app.ball.model.physics.FootballScreen;
import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import engine.core.Config;
import app.render.gl.Engine;
import app.session.ThreadSession;

import rs.lib.gl.control.ClickHandler;
import rs.lib.gl.control.Shadow;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.view.Tooltip;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.time.MpCalendar;
import rs.lib.mp.time.Timer;

import yo.host.control.HostButtonsSkin;
import yo.host.settings.options.HighScores;
import yo.host.settings.options.LandscapeOptions;
import yo.lib.model.location.moment.MomentModel;

public class SoccerBallWidget extends OverlayItem {

    private App host;
    private Tooltip hintPanel;
    private TextureDisplayObject ballSprite;
    private TextField countdownLabel;
    private float ballSize;
    private Timer timer;
    private MomentModel moment;
    private long worldCupStart;
	private long worldCupEnd;
	/**
	 * Set only by updateCountdown, so isActive reports false until the first countdown runs.
	 */
	private boolean inWorldCupWindow;
	private ClickHandler frameTicker = new ClickHandler();

	private EventListener<Event> stageListener = new EventListener<Event>() {
		public void onEvent(Event event) {
			// On resize, an existing tooltip is disposed if the parent is hidden and re-aimed at
			// the ball otherwise.
			if (hintPanel == null) return;
			if (!parent.isVisible()) {
				if (hintPanel != null) {
					hintPanel.dispose();
					hintPanel = null;
				}
				return;
			}

			updateHintPosition();
		}
	};

	private EventListener<Event> tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			ballSprite.setRotation(ballSprite.getRotation() + angleStep);
			// The time is cleared before the check, so the hint is offered only once; if the
			// widget is hidden at that moment, the hint is dropped.
			if (nextTickTime != -1 && System.currentTimeMillis() > nextTickTime) {
				nextTickTime = -1;
				if (isVisible()) {
					showHint();
				}
			}
		}
	};

	private EventListener<Event> dayChangeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			updateCountdown();
		}
	};
	private float angleStep = 0.004363323f;
	/**
	 * Taps reach openMainScreen through frameTicker, which is attached in the constructor and
	 * detached in onDispose.
	 */
	private final ClickHandler.Listener enterFrameListener = event -> openMainScreen();

    public SoccerBallWidget(App host) {
        super();
        this.host = host;
		TextureAtlas atlas = ThreadSession.current().stage;
        moment = host.getModel().getMomentModel();
		DisplayController controller = host.getView().getStage().getController();
		float density = controller.getDensity();
		ballSprite = new TextureDisplayObject(atlas.getTexture("soccer-ball"));
		ballSprite.name = "ball";
		ballSprite.setPivotX(ballSprite.getWidth() / 2);
		ballSprite.setPivotY(ballSprite.getHeight() / 2);
		setInteractive(true);
		this.frameTicker.attach(this, this.enterFrameListener);
		setMinX(50*density); setMinY(50*density);
		addChild(ballSprite);

		FontStyle stage = controller.getSkin().getFontStyle();
		TextField countdownLabel = new TextField(stage);
        countdownLabel.setText("?");
        countdownLabel.align = 0;
		Shadow shadow = new Shadow(0x888888, 0.8f);
		shadow.offsetY = 2;
		shadow.offsetX = 2;
		countdownLabel.setShadow(shadow);
		addChild(countdownLabel);
        this.countdownLabel = countdownLabel;
		addChild(this.countdownLabel);

        // Scales the ball so that its height matches the font size; a font size of 24 and a
        // texture height of 96 give 0.25. ballSize is read after scaling.
        float size = 1f * stage.getFontSize()/ ballSprite.getHeight();
        ballSprite.setScaleX(size);
        ballSprite.setScaleY(size);
        ballSize = ballSprite.getWidth();
        timer = new Timer(16);
        MpCalendar cal = rs.lib.mp.time.CalendarFactory.create();
        cal.set(Calendar.YEAR, 2018);
        cal.set(Calendar.MONTH, Calendar.JUNE);
        cal.set(Calendar.DAY_OF_MONTH, 14);
        // These start and end timestamps bound the window that updateCountdown tests.
        worldCupStart = cal.getTimeInMillis();
		cal.set(Calendar.YEAR,2018);
		cal.set(Calendar.MONTH, Calendar.JULY);
		cal.set(Calendar.DAY_OF_MONTH, 14);
		worldCupEnd = cal.getTimeInMillis();
		boolean debug = Debug.enabled;
    }

	private void openMainScreen() {
    	// Taps are ignored while Config.locked is set. Otherwise any pending hint is cancelled,
    	// and a FootballScreen is created only if no screen is showing yet.
    	if (Config.locked) return;
		if (this.nextTickTime != -1) {
			this.nextTickTime = -1;
		}

		if (hintPanel != null) {
			hintPanel.setShown(false);
		}

		AppViewController controller = host.getViewController();
		if (controller.getScreen() == null) {
			controller.setScreen(new FootballScreen(host));
		}

		// Recording the hint as shown stops onStageAdded from scheduling it again.
		engine.core.App.getInstance().mainThread.post(() -> {
			HighScores.setHintShown();
			return null;
		});
	}

	@Override
    protected void onLayout() {
		DisplayController controller = host.getView().getStage().getController();
		float density = controller.getDensity();
		float p = 4f * density;
        float size = ballSize / 2;
        float y = size;
		// The ball's pivot is its centre, so this places its left edge 8 dp in from the widget's
		// edge. With density 2 and ballSize 48 the ball sits at (40, 24), and the label at x = 40
		// + 24 + 8 = 72, vertically centred on the ball.
		ballSprite.setX((int) (size + 8*density));
		ballSprite.setY((int) y);

		countdownLabel.setX((int)(ballSprite.getX() + ballSize / 2 + p));
		countdownLabel.setY((int)(ballSprite.getY() - countdownLabel.getHeight() / 2));

		setSize(ballSize + p*2 + countdownLabel.getContentWidth(), ballSize + p);
    }

	private void updateHintPosition() {
		DisplayObject stage = host.getView().getStage();
		float x = ballSprite.getX() - ballSprite.getWidth() / 2;
		float y = ballSprite.getY() - ballSprite.getHeight() / 2;
		// touchPoint is scratch storage: the ball's top-left corner is converted in place from
		// local to global to stage coordinates.
		touchPoint.set(x, y);
		Point global = localToGlobal(touchPoint, touchPoint);
		Point local = stage.globalToLocal(global, global);
		Rectangle bounds = new Rectangle(local.getX(), local.getY(), ballSprite.getWidth(), ballSprite.getHeight());
		hintPanel.setTarget(bounds);
	}
	private Point touchPoint = new Point();
	private void showHint() {
		// Replaces any earlier tooltip; the close handler is added with addOnce, so it runs a
		// single time for each tooltip.
		if (hintPanel != null) {
			hintPanel.dispose();
		}
        hintPanel = new Tooltip();
        hintPanel.setAlign(Tooltip.alignLeft);
        hintPanel.setMargin(0);
        hintPanel.setText(rs.lib.mp.locale.LocaleManager.translate("Tap the ball to play"));
        hintPanel.setDuration(5000);
        hintPanel.invalidate();
		DisplayObjectContainer stage = host.getView().getStage();
		ControllerEvents controller = (HostButtonsSkin) host.getView().getStage().getController().getSkin();
		hintPanel.setStyle(controller.getTooltipStyle());
		stage.addChild(hintPanel);
		updateHintPosition();

		hintPanel.setShown(true);
		hintPanel.closeSignal.addOnce(hintDismissListener);
	}

	private EventListener<Event> hintDismissListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// The hint counts as seen only when the tooltip closes with hidePending set; in every
			// case the reference is dropped.
			if (hintPanel.hidePending) {
				engine.core.App.getInstance().mainThread.post(() -> {
					HighScores.setHintShown();
					return null;
				});
			}
			hintPanel = null;
		}
	};
	
	@Override
	protected void onDispose() {
    	frameTicker.detach();
		if (hintPanel != null) {
            hintPanel.dispose();
            hintPanel = null;
        }
		super.onDispose();
	}

    private void updateCountdown()
    {
        MomentModel m = moment;
		// Current time in the moment model's time zone.
		long currentTime = rs.lib.mp.time.TimeUtil.getCurrentTime(m.moment.getTimeZone());
		boolean soon;
		long dayToStartCount = 0;
		long dayToEndCount = 0;
		dayToStartCount = rs.lib.mp.time.TimeUtil.getDayDelta(worldCupStart, currentTime);
        dayToEndCount = rs.lib.mp.time.TimeUtil.getDayDelta(worldCupEnd, currentTime);
		boolean duringPlay;
		// A positive start delta means the start is still ahead. A start delta of 2 gives "soon",
		// with the label showing 2 and full alpha; deltas of -5 to start and 10 to end give play
		// time, alpha 0.6 and no label.
		duringPlay = dayToStartCount <= 0 && dayToEndCount >= 0;
		soon = dayToStartCount > 0 && dayToStartCount <= 3;
		inWorldCupWindow = duringPlay || soon;
		boolean isVisible = soon || duringPlay;
		ballSprite.setVisible3(isVisible);
		String s = dayToStartCount + " days left to World Cup in Russia";
		if (isVisible) {
			ballSprite.setAlpha(1f);
			if (duringPlay) ballSprite.setAlpha(0.6f);
		}
		countdownLabel.setVisible3(soon);
		if (soon) {
			countdownLabel.setText("" + dayToStartCount);
		}
		// The label text and its visibility change the content width, so layout is redone.
		requestLayout();
    }

	@Override
	protected void onStageAdded() {
		super.onStageAdded();
    	moment.day.onChange.add(dayChangeListener);
		timer.getTickSignal().add(tickListener);
		timer.start();
		updateCountdown();
		// The hint is scheduled one second after the widget is attached, and only if it was never
		// shown and LandscapeOptions is enabled.
		if (!HighScores.isHintShown()) {
			if (LandscapeOptions.isEnabled()) {
				nextTickTime = System.currentTimeMillis() + 1000;
			}
		}
		host.getView().getStage().getResizeSignal().add(stageListener);
	}

	private long nextTickTime = -1;

	@Override
	protected void onStageRemoved() {
		host.getView().getStage().getResizeSignal().remove(stageListener);
		moment.day.onChange.remove(dayChangeListener);
		timer.getTickSignal().remove(tickListener);
		timer.stop();
	}

	@Override
	public boolean isActive() {
		return inWorldCupWindow;
	}

	@Override
	public void updateState() {
		updateCountdown();
	}
}
