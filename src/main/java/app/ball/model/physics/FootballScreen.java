/*
 * Runs a touch-driven ball keep-up mini-game as a widget laid over the main view, with the shoe
 * sprite following the finger and a ball object advanced by a 16 ms frame timer. onStart builds
 * the shoe and first ball, starts the timer and slides the controls in, and onStop reverses this.
 * onGoal and onBallLost are the public callbacks that raise the kick count and level or take a
 * life. When the last life goes, onGameOver stores the high score, may grant a reward and brings
 * in Start and Share buttons, and Start resets the counters and schedules a new ball. The frame
 * loop, touch handlers and callbacks share the ball, kicker, livesLeft, kickCount and nextKickTime
 * fields.
 */
package app.ball.model.physics;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.assets.game.GameAssets;
import app.main.MainApp;
import ui.activity.ResultListener;
import app.host.HeroAnimation;
import app.ball.model.AbstractWidget;
import engine.core.App;
import engine.core.Config;
import app.render.gl.AppMotionEvent;
import app.render.gl.ColorQuad;
import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import app.render.sound.SnortEffect;
import rs.lib.gl.control.DobSlideController;
import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.view.ButtonView;
import rs.lib.mp.Analytics;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.time.Timer;
import yo.activity.ActivityHost;
import yo.activity.ShareSink;
import yo.host.Host;
import yo.host.settings.HostModel;
import yo.host.settings.options.HighScores;

public class FootballScreen extends AbstractWidget {
    /**
     * Scale applied to the spare-ball icons in the lives row, not to the ball in play.
     */
    private static final float SCALE = 0.4F;
    /**
     * Number of lives and size of the balls icon array; the ball in play counts as one life, so at
     * most LIVES - 1 icons are shown.
     */
    private static final int LIVES = 3;
    /**
     * onGoal shows the win banner on kick WIN_COUNT + 1, and onGameOver checks the reward against
     * kickCount > WIN_COUNT.
     */
    private static final int WIN_COUNT = 100;
    /**
     * Delay between losing or restarting and the next ball appearing, enforced through
     * nextKickTime in updateFrame.
     */
    private static final long KICK_INTERVAL_MS = 1000;
    private static final float BALL_MARGIN = 8;
    private static final float BUTTON_MARGIN = 8;
    /**
     * The horizontal and vertical ratios are multiplied by Config.dpi to offset the shoe left of
     * and above the finger; the min-margin ratio is a fraction of the shoe's scaled size used to
     * clamp it on screen.
     */
    private static final float KICKER_RATIO_HOR = 0.1F;
    private static final float KICKER_RATIO_VERT = 0.4F;
    private static final float KICKER_MIN_MARGIN = 0.25F;
    /**
     * When the shoe moves slower than this, moveKicker asks the ball to resolve a foot collision.
     */
    private static final double FILL_COLLISION_SPEED = 0.5;
    private static final int SLIDE_SHOW = 1;
    private static final int SLIDE_HIDE = 2;
    private ColorQuad background;
    /**
     * Display scale from the display controller; every pixel margin here is multiplied by it.
     */
    public float scale;
    private LayoutBox group;
    private TextField scoreLabel;
    private ButtonView exitButton;
    /**
     * One icon per life in the bottom-left group, each with its own spin speed used by
     * updateFrame.
     */
    private BallState[] balls = new BallState[LIVES];
    /**
     * Controllers slid in by onStart and out by onStop; post waits on all of them before running
     * its action.
     */
    private ArrayList<DobSlideController> tweens = new ArrayList<>();
    private Timer frameTimer;
    private DobSlideController kickTween;
    private long lastFrameTime;
    public BallPhysics ball;
    public VelocityTracker kicker;
    private boolean gameOver = false;
    private long kickCount = 0L;
    private long highScore = 0L;
    private boolean highScoreReached = false;
    private TextField highScoreLabel;
    private ButtonView startButton;
    private DobSlideController startTween;
    private int livesLeft = LIVES;
    /**
     * Time at which updateFrame creates the next ball, or -1 when no ball is scheduled.
     */
    private long nextKickTime = -1L;
    private ButtonView shareButton;
    private DobSlideController shareTween;
    private Point pointer = new Point();
    /**
     * Action deferred by post and the number of tweens still to finish before it runs.
     */
    private Runnable pendingAction;
    private int pendingCount = -1;
    /**
     * Holds the current level and the ball's target offset for that level; onGoal raises the level
     * and onGameOver resets it to 1.
     */
    public StationLandscape score = new StationLandscape();

    /**
     * Marks each touch as not consumed so other listeners still receive it, then routes down, move
     * and up to their handlers.
     */
    private EventListener<Event> touchListener = (e) -> {
        AppMotionEvent me = (AppMotionEvent) e;
        me.consumed = false;
        switch (me.getAction()) {
        case MotionEvent.ACTION_UP:
            onTouchEnd(me);
            break;

        case MotionEvent.ACTION_DOWN:
            onTouchStart(me);
            break;

        case MotionEvent.ACTION_MOVE:
            onTouchMove(me);
            break;
        }
    };

    /**
     * Advances the game on each timer tick using the real time since the previous tick.
     */
    private EventListener<Event> frameListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event e) {
            long now = System.currentTimeMillis();
            long ms = now - lastFrameTime;
            lastFrameTime = now;
            // A gap over 250 ms, such as after a pause, is treated as one normal 16 ms frame so
            // the ball does not jump.
            if (ms > 250) {
                ms = 16;
            }

            // Long frames are split into steps of about 16 ms
            if (ms <= 16) {
                updateFrame(ms);
            } else {
                // For example ms = 50 gives 50 / 16 = 3 steps of 50 / 3 = 16 ms, so 48 ms are
                // simulated; for 17 to 31 ms there is a single step of the whole gap.
                int repeatN = Math.round(ms / 16L);
                long timeStep = ms / repeatN;
                for (int i = 0; i < repeatN; i++) {
                    updateFrame(timeStep);
                }
            }
        }
    };

    /**
     * Runs shareScore on the app's main thread rather than in the caller's thread.
     */
    private final EventListener<Event> shareListener = (event) -> App.getInstance().mainThread.post(() -> {
        shareScore();
        return null;
    });

    /**
     * Restarts after a game over: resets counters and lives, hides Start and Share, slides the
     * shoe back in and schedules the first ball one interval later.
     */
    private final EventListener<Event> startListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            gameOver = false;
            kickCount = 0L;

            HeroAnimation animation = createBanner();
            TextField hero = animation.getHero();
            hero.setText(LocaleManager.translate("Start"));
            animation.start();

            livesLeft = LIVES;
            updateBallVisibility();
            highScoreLabel.setVisible(false);
            shareTween.setSlideMode(SLIDE_HIDE);
            shareTween.slide();
            startTween.setSlideMode(SLIDE_HIDE);
            startTween.slide();
            FootballScreen _this = FootballScreen.this;
            // Parks the shoe at the bottom centre, one shoe height above the bottom edge.
            _this.kicker.addPoint(_this.getWidth() / 2, _this.getHeight() - _this.kicker.getSprite().getScaledHeight());
            kicker.active = true;
            kickTween.setSlideMode(SLIDE_SHOW);
            kickTween.slide();
            nextKickTime = System.currentTimeMillis() + KICK_INTERVAL_MS;
        }
    };

    private final EventListener<Event> exitListener = (event) -> {
        stop();
    };

    /**
     * Builds the parts that live for the widget's whole life: dimmed background, buttons, score
     * label, lives icons and high-score label; the shoe and ball are only created in onStart.
     */
    public FootballScreen(MainApp app) {
        super(app);
        TextureAtlas atlas = GameAssets.getInstance().atlas;
        DisplayController displayController = app.getMainView().getDisplay().getController();
        scale = displayController.getScale();
        setInteractive(true);

        ColorQuad color = new ColorQuad();
        color.setColor(0x222222);
        color.setAlpha(0.4f);
        background = color;
        addChild(color);

        // Exit is added at once; Share and Start are only created here and are added to the widget
        // by onGameOver.
        ButtonView exitButton = new ButtonView();
        exitButton.eventConsumed = false;
        exitButton.name = "game-button";
        exitButton.setText(LocaleManager.translate("Exit"));
        exitButton.validate();

        exitButton.pressedSignal.add(exitListener);

        this.exitButton = exitButton;
        addChild(exitButton);

        ButtonView shareButton = new ButtonView();
        shareButton.eventConsumed = false;
        shareButton.name = "game-button";
        shareButton.setText(LocaleManager.translate("Share"));
        shareButton.validate();
        shareButton.pressedSignal.add(shareListener);
        this.shareButton = shareButton;
        shareTween = new DobSlideController(this.shareButton);

        ButtonView startButton = new ButtonView();
        startButton.eventConsumed = false;
        startButton.name = "game-button";
        startButton.setText(LocaleManager.translate("Start"));
        startButton.pressedSignal.add(startListener);
        this.startButton = startButton;
        startTween = new DobSlideController(this.startButton);

        group = new LayoutBox();
        group.name = "bottomLeft";
        FontStyle stage = displayController.getEvents().getStage();

        TextField scoreLabel = new TextField(stage);
        scoreLabel.setInteractive(false);
        scoreLabel.setText("0");
        scoreLabel.name = "score";
        scoreLabel.align = 0;
        scoreLabel.setColor(0xFFFFFF);
        this.scoreLabel = scoreLabel;
        group.addChild(this.scoreLabel);
        float margin = BALL_MARGIN * scale;
        float ballHeight = 0f;
        float width = 0f;
        // Lays the icons out left to right below the score label, each centred on its pivot, with
        // a random starting angle and a spin speed between 0.001 and 0.0015 per ms.
        for (int i = 0; i < LIVES; i++) {
            BallState m = new BallState();
            TextureDisplayObject ball = new TextureDisplayObject(atlas.getTexture("soccer-ball"));
            ball.setPivotX(ball.getScaledWidth() / 2);
            ball.setPivotY(ball.getScaledHeight() / 2);
            ball.setScaleX(SCALE);
            ball.setScaleY(SCALE);
            float w = ball.getScaledWidth();
            ballHeight = ball.getScaledHeight();
            balls[i] = m;
            ball.setX(w / 2 + width);
            ball.setY(this.scoreLabel.getTextHeight() + ballHeight / 2 + margin);
            ball.setRotation((float) (Math.random() * Math.PI * 2));
            width += w + margin;
            group.addChild(ball);
            m.sprite = ball;
            m.speed = (float) ((Math.random() * 0.0005f + 0.001f));
        }
        // The group is sized to the score text, one row of icons and two margins.
        group.setSize(150 * scale,
                (this.scoreLabel.getTextHeight() + margin + ballHeight + margin));
        updateBallVisibility();
        addChild(group);

        TextField highScoreLabel = new TextField(stage);
        highScoreLabel.setInteractive(false);
        highScoreLabel.setText("");
        highScoreLabel.name = "score";
        highScoreLabel.align = 0;
        highScoreLabel.setColor(0xFFFFFF);
        this.highScoreLabel = highScoreLabel;
        this.highScoreLabel.setScaleX(0.6f);
        this.highScoreLabel.setScaleY(0.6f);
        addChild(this.highScoreLabel);
    }

    /**
     * Builds and shows a cancelable dialog; the reward line is only added for a free license, and
     * the builder uses the stage's context so it is called from a main-thread post.
     */
    private void showWinDialog() {
        String title = LocaleManager.translate("Football");
        String msg = "";
        msg += LocaleManager.translate("You won!") + "\n";
        if (Host.getInstance().getModel().getLicense().isFree()) {
            msg += ("\n" + LocaleManager.translate("Your reward") + " - " + LocaleManager.translate("No advertising for {0} days", new String[]{"7"}));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(stage.getContext());
        builder.setTitle(title).setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("OK", (DialogInterface dialog, int whichButton) -> {
                    dialog.dismiss();
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Creates a fresh ball sprite and physics object each time, starting at the top centre with
     * its offset set to half the sprite width and its target offset taken from the current level.
     */
    private void resetBall() {
        TextureAtlas atlas = GameAssets.getInstance().atlas;
        TextureDisplayObject sprite = new TextureDisplayObject(atlas.getTexture("soccer-ball"));
        sprite.setPivotX(sprite.getScaledWidth() / 2);
        sprite.setPivotY(sprite.getScaledHeight() / 2);
        this.ball = new BallPhysics(this, sprite);
        sprite.setInteractive(false);
        this.ball.setBaseSize(sprite.getScaledWidth() / 2);
        BallPhysics ball = this.ball;
        ball.setOffset(ball.getBaseSize());
        this.ball.setX(getWidth() / 2);
        this.ball.setY(0f);
        addChild(this.ball.getSprite());
        this.ball.setTargetOffset(score.targetOffset);
    }

    /**
     * Icon i is shown when i < livesLeft - 1, so 3 lives show icons 0 and 1 and 1 life shows none.
     */
    private void updateBallVisibility() {
        for (int i = 0; i < LIVES; i++) {
            BallState balls = this.balls[i];
            balls.sprite.setVisible(i < livesLeft - 1);
        }
    }

    private void updateScoreLabel() {
        scoreLabel.setText(kickCount + "");
    }

    /**
     * Creates a text banner starting at the centre of the widget; callers set text, scale and
     * duration before starting it.
     */
    private HeroAnimation createBanner() {
        DisplayController displayController = stage.getMainView().getDisplay().getController();
        ControllerEvents events = displayController.getEvents();
        HeroAnimation animation = new HeroAnimation(events, this);
        animation.startX = getWidth() / 2;
        animation.startY = getHeight() / 2;
        return animation;
    }

    /**
     * Ends the round: logs the level reached, resets the level, updates the high score, shows the
     * banner and brings the Start and Share buttons in.
     */
    private void onGameOver() {
        DisplayController displayController = stage.getMainView().getDisplay().getController();
        gameOver = true;
        Map<String, String> params = new HashMap<>();
        params.put("level", score.getLevel() + "");
        Analytics.logEvent("game_football_lost", params);
        score.setLevel(1);
        // The stored high score and reward check only run when this round beat the previous high
        // score, so a round over WIN_COUNT that does not beat it grants no reward.
        long highScore = kickCount;
        if (highScore > this.highScore) {
            this.highScore = highScore;
            // Persisting and the reward dialog run on the main thread; isRewardGiven makes the
            // reward a one-time grant.
            App.getInstance().mainThread.post(() -> {
                HighScores.setHighScore(this.highScore);
                boolean won = kickCount > WIN_COUNT && Host.getInstance().getModel().getLicense().isFree()
                        && !HighScores.isRewardGiven();
                if (won) {
                    HighScores.setRewardGiven();
                    Host.getInstance().getModel().getLicense().grantNoAdsReward();
                    showWinDialog();
                }
                return null;
            });
        }

        HeroAnimation animation = createBanner();

        animation.setDuration(2000L);

        TextField hero = animation.getHero();
        hero.setText(LocaleManager.translate("Game Over"));
        animation.start();

        highScoreLabel.setText(LocaleManager.translate("High Score") + " " + this.highScore);
        // A high score of zero hides the label; otherwise it is placed so its bottom centre sits a
        // small margin above the screen bottom.
        boolean show = this.highScore != 0;
        highScoreLabel.setVisible(show);
        if (show) {
            float margin = 4 * scale;
            highScoreLabel.setX(getWidth() / 2);
            highScoreLabel.setY(getHeight() - margin);
            TextField tf = highScoreLabel;
            tf.setPivotX(tf.getTextWidth() / 2);
            tf.setPivotY(tf.getTextHeight());
        }

        kicker.active = false;
        kickTween.setSlideMode(SLIDE_HIDE);
        kickTween.slide();
        DisplayObject startButton = this.startButton;
        // Start and Share are added on the first game over only; later calls find them already
        // parented.
        if (startButton.parent == null) {
            addChild(startButton);
        }

        this.startButton.validate();

        DisplayObject shareButton = this.shareButton;
        if (shareButton.parent == null) {
            addChild(shareButton);
        }

        this.shareButton.validate();
        // Layout is rerun so the newly added buttons get their positions before they slide in.
        invalidateAll();
        applyLayout();
        shareTween.setSlideMode(SLIDE_SHOW);
        shareTween.slide();
        startTween.setSlideMode(SLIDE_SHOW);
        startTween.slide();
    }

    /**
     * Called once per tween by post; the deferred action runs when the count reaches zero or
     * below.
     */
    private void onPendingDone() {
        pendingCount--;
        if (pendingCount <= 0) {
            pendingAction.run();
        }
    }

    /**
     * Asks the hosting fragment for permissions and shares a text with the high score only when
     * the first result is 0; an empty or non-zero result shares nothing.
     */
    private void shareScore() {
        ActivityHost host = (ActivityHost) stage.getFragment();
        ShareSink sink = host.getShareSink();
        host.requestPermissions(new ResultListener() {

            @Override
            public void onResult(int[] results) {
                if (results.length == 0) {
                    return;
                }

                if (results[0] != 0) {
                    return;
                }

                String msg = "\u26BD " + LocaleManager.translate("Football");
                msg += ", " + LocaleManager.translate("High Score") + ": " + highScore;
                msg += ", #" + LocaleManager.translate("YoWindow Weather") + " " + HostModel.getAppUrl();
                sink.share(msg);
            }
        });
    }

    /**
     * Positions everything from the current size: Exit at top left, Share at top right, Start
     * centred 40 scaled pixels above the bottom, the lives group at bottom left and the high-score
     * label at bottom centre.
     */
    @Override
    protected void onBeforeValidate() {
        background.setSize(getWidth(), getHeight());

        exitButton.setX(Math.round(BUTTON_MARGIN * scale));
        exitButton.setY(Math.round(BUTTON_MARGIN * scale));

        shareButton.validate();
        shareButton.setX(Math.round(getWidth() - shareButton.getWidth() - BUTTON_MARGIN * scale));
        shareButton.setY(Math.round(BUTTON_MARGIN * scale));

        startButton.setX(getWidth() / 2 - startButton.getWidth() / 2);
        startButton.setY(getHeight() - startButton.getMeasuredHeight() - 40 * scale);

        group.setX(10 * scale);
        group.setY(getHeight() - group.getHeight());
        float margin = 4 * scale;
        highScoreLabel.setX(getWidth() / 2);
        highScoreLabel.setY(getHeight() - margin);
        TextField tf = highScoreLabel;
        tf.setPivotX(tf.getTextWidth() / 2);
        tf.setPivotY(tf.getTextHeight());

        // Needs kicker to exist; onStart creates it before its own layout call, and each layout
        // pass moves the shoe back to the bottom centre.
        kicker.addPoint(getWidth() / 2, getHeight() - kicker.getSprite().getScaledHeight());
    }

    /**
     * Shuts the game down: restores free orientation on phones, stops and drops the frame timer,
     * slides every control out and detaches touch handling.
     */
    @Override
    protected void onStop() {
        startButton.pressedSignal.remove(exitListener);
        shareButton.pressedSignal.remove(exitListener);
        exitButton.pressedSignal.remove(exitListener);
        if (Config.phone) {
            App.getInstance().mainThread.post(() -> {
                if (isDisposed()) {
                    return null;
                }
                stage.getFragment().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                return null;
            });
        }

        frameTimer.stop();
        frameTimer.getTickSignal().remove(frameListener);
        frameTimer = null;
        // With active set, later post calls wait for the hide slides below to finish before
        // running their action.
        active = true;
        int n = tweens.size();
        for (int i = 0; i < n; i++) {
            DobSlideController tween = tweens.get(i);
            tween.setSlideMode(SLIDE_HIDE);
            tween.slide();
        }

        getMotionSignal().remove(touchListener);

        BallPhysics ball = this.ball;
        if (ball != null) {
            // The ball gets its own hide slide, which is not in tweens, so post does not wait for
            // it.
            DobSlideController tween = new DobSlideController(ball.getSprite());
            tween.setBox(this);
            tween.setSlideMode(SLIDE_HIDE);
            tween.slide();
        }
    }

    /**
     * Logs the start, locks phones to portrait, shows the goal banner, starts the frame timer and
     * touch handling, then creates the shoe, the first ball and the slide-in tweens.
     */
    @Override
    protected void onStart() {

        {
            Map<String, String> params = new HashMap<>();
            params.put("action", "start");
            Analytics.logEvent("game_football", params);
        }
        if (Config.phone) {
            // The orientation change is skipped when the widget is disposed, the stage is
            // finishing or there is no fragment by the time the post runs.
            App.getInstance().mainThread.post(() -> {
                if (isDisposed()) {
                    return null;
                }

                if (stage.isFinishing()) {
                    return null;
                }

                if (stage.getFragment() == null) {
                    return null;
                }

                stage.getFragment().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return null;
            });
        }

        DisplayController displayController = stage.getMainView().getDisplay().getController();

        float scale = displayController.getScale();

        TextureAtlas atlas = GameAssets.getInstance().atlas;
        TextureDisplayObject ballSprite = new TextureDisplayObject(atlas.getTexture("soccer-ball"));
        float z = getHeight() / 2 + ballSprite.getScaledWidth();

        HeroAnimation animation = createBanner();
        animation.setEndScale(3);
        animation.setDuration(5000L);

        TextField hero = animation.getHero();
        hero.setText(LocaleManager.translate("Score {0} points", new String[]{"100"}));
        animation.start();

        background.setAlpha(0.4f);
        getMotionSignal().add(touchListener);

        // Ticks every 16 ms; lastFrameTime is set first so the first tick measures from now.
        frameTimer = new Timer(16);
        lastFrameTime = System.currentTimeMillis();
        frameTimer.getTickSignal().add(frameListener);
        frameTimer.start();

        TextureDisplayObject kickerSprite = new TextureDisplayObject(atlas.getTexture("soccer-shoe"));
        kickerSprite.setInteractive(false);
        addChild(kickerSprite);
        VelocityTracker kicker = new VelocityTracker(this, kickerSprite);
        this.kicker = kicker;

        {
            // The shoe's pivot is its horizontal centre and one radius below its top edge, so
            // positions passed to addPoint refer to that point.
            kicker.radius = 15 * scale;
            DisplayObject sprite = kickerSprite;
            sprite.setPivotX(sprite.getScaledWidth() / 2);
            sprite.setPivotY(kicker.radius);
        }

        kickTween = new DobSlideController(kicker.getSprite());
        highScore = HighScores.getHighScore();

        updateScoreLabel();
        // Layout must run before resetBall, which places the ball at half the widget width.
        invalidateAll();
        applyLayout();
        resetBall();
        tweens.add(new DobSlideController(exitButton));
        tweens.add(new DobSlideController(group));
        tweens.add(new DobSlideController(highScoreLabel));
        tweens.add(kickTween);
        tweens.add(startTween);
        tweens.add(shareTween);
        for (int i = 0, n = tweens.size(); i < n; i++) {
            DobSlideController tween = tweens.get(i);
            tween.setBox(this);
            tween.setSlideMode(SLIDE_SHOW);
            tween.slide();
        }
    }

    /**
     * Counts a kick and picks at most one banner: the win on kick WIN_COUNT + 1, else the first
     * time this round passes a non-zero stored high score.
     */
    public void onGoal() {
        kickCount++;
        String message = null;
        if (kickCount == WIN_COUNT + 1) {
            message = LocaleManager.translate("You won!");
            Map<String, String> params = new HashMap<>();
            params.put("action", "prize_score");
            Analytics.logEvent("game_football", params);
        } else if (kickCount > highScore && highScore != 0 && !highScoreReached) {
            highScoreReached = true;
            message = LocaleManager.translate("High Score");
        }
        updateScoreLabel();
        // Every 10 kicks the level goes up
        if (kickCount % 10 == 0) {
            if (message == null) {
                message = "" + kickCount;
            }
            StationLandscape score = this.score;
            score.setLevel(score.getLevel() + 1);
            ball.setTargetOffset(score.targetOffset);
        }

        if (message != null) {
            HeroAnimation animation = createBanner();
            animation.setEndScale(5);

            TextField hero = animation.getHero();
            hero.setText(message);
            animation.start();
            // Loudness 10 maps to volume 0.8 in playSound.
            playSound("bus_applause", 10, Float.NaN);
        }
    }

    /**
     * Dragging only moves the shoe; kicks come from the ball's own collision handling and the
     * slow-shoe check in moveKicker.
     */
    private void onTouchMove(AppMotionEvent me) {
        moveKicker(me);
    }

    /**
     * Converts the touch to local coordinates into the shared pointer point and, while the shoe is
     * active, moves it there with an offset and clamping.
     */
    private void moveKicker(AppMotionEvent me) {
        pointer.setX(me.getX());
        pointer.setY(me.getY());
        globalToLocal(pointer, pointer);
        if (kicker.active) {
            // The kicker is kept a bit away from the finger and inside the screen
            float x = pointer.getX() - Config.dpi * KICKER_RATIO_HOR;
            float y = pointer.getY() - Config.dpi * KICKER_RATIO_VERT;
            // x stays between a quarter of the shoe width and the width minus that; y stays
            // between 0 and the height minus a quarter of the shoe height; for example at dpi 400
            // a touch at (500, 900) aims the shoe at (460, 740) before clamping.
            x = Math.min(Math.max(x, kicker.getSprite().getScaledWidth() * KICKER_MIN_MARGIN),
                    getWidth() - kicker.getSprite().getScaledWidth() * KICKER_MIN_MARGIN);
            y = Math.min(Math.max(y, 0), getHeight() - kicker.getSprite().getScaledHeight() * KICKER_MIN_MARGIN);
            kicker.addPoint(x, y);
            if (ball != null && kicker.getVelocity().length() < FILL_COLLISION_SPEED) {
                ball.resolveFootCollision();
            }
        }

    }

    /**
     * Defers action until all tweens have settled while the widget is active, otherwise runs it at
     * once.
     */
    @Override
    protected void post(Runnable action) {
        if (!active) {
            action.run();
            return;
        }

        // The action runs once all tweens have finished sliding
        pendingAction = action;
        // pendingCount is loaded before the loop. Each tween that is already idle counts down
        // straight away, and each one still sliding counts down once through its onFinish.
        // The action runs when the count reaches zero.
        pendingCount = tweens.size();
        for (int i = 0, n = pendingCount; i < n; i++) {
            DobSlideController tween = tweens.get(i);
            if (!tween.isSliding()) {
                onPendingDone();
            } else {
                tween.onFinish.addOnce(event -> {
                    onPendingDone();
                });
            }
        }
    }

    /**
     * Cancels the event and moves the shoe straight to the finger, so touching anywhere relocates
     * it.
     */
    private void onTouchStart(AppMotionEvent me) {
        me.cancelled = true;
        moveKicker(me);
    }

    /**
     * One simulation step: moves the ball, creates a new ball once the scheduled time has passed,
     * and spins each visible lives icon by ms times its speed.
     */
    private void updateFrame(long ms) {
        BallPhysics ball = this.ball;
        if (ball != null) {
            ball.update(ms);
        }

        long nextKickTime = this.nextKickTime;
        if (nextKickTime != -1L && nextKickTime < System.currentTimeMillis()) {
            // Cleared before resetBall so the new ball is created only once.
            this.nextKickTime = -1L;
            resetBall();
        }

        for (int side = 0, n = balls.length; side < n; side++) {
            BallState m = balls[side];
            if (!m.sprite.isVisible()) {
                continue;
            }

            DisplayObject b = m.sprite;
            b.setRotation(b.getRotation() + ms * m.speed);
        }
    }

    /**
     * Removes the lost ball and, unless the round is already over, takes a life, plays a gasp or
     * the final ouch, and either schedules the next ball or ends the round.
     */
    public void onBallLost(BallPhysics ball) {
        this.ball.reset();
        removeChild(this.ball.getSprite());
        this.ball = null;
        if (gameOver) {
            return;
        }
        livesLeft--;
        updateBallVisibility();
        float n = 10f;
        String sound;
        if (livesLeft > 0) {
            // A normal loss plays one of two gasps chosen at random at loudness 1, volume 0.08;
            // the last loss keeps loudness 10, volume 0.8.
            n = 1f;
            int i = (int) (Math.random() * 2) + 1;
            sound = "man_gasp-0" + i;
        } else {
            sound = "bus_ouch";
        }

        playSound(sound, n, Float.NaN);
        if (livesLeft > 0) {
            nextKickTime = System.currentTimeMillis() + KICK_INTERVAL_MS;
        } else {
            onGameOver();
        }
    }

    /**
     * Plays a sound under the yolib/ prefix; with no sound manager it does nothing.
     */
    protected void playSound(String sound, float loudness, float pan) {
        SnortEffect snortEffect = stage.getSoundManager();
        if (snortEffect == null) {
            return;
        }
        SnortEffect.SoundEffect sound1 = snortEffect.getSound("yolib/" + sound);
        float panX;
        if (!Float.isNaN(pan)) {
            // pan is an x coordinate mapped onto -1 to 1, so for width 1000 a pan of 750 gives
            // 0.5; NaN means centred.
            panX = pan / getWidth() * 2 - 1f;
        } else {
            panX = 0f;
        }
        // Volume is loudness times 0.08 clamped to 0 to 1, so 10 gives 0.8 and 20 is clamped to 1.
        float loudnessNorm = loudness * 0.08f;
        sound1.pan = Math.min(1f, Math.max(-1f, panX));
        sound1.volume = Math.min(1f, Math.max(0f, loudnessNorm));
        sound1.play();
    }

    /**
     * Lifting the finger does nothing, so the shoe stays where it was last placed.
     */
    private void onTouchEnd(AppMotionEvent me) {

    }
}
