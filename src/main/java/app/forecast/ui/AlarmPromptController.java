/*
 * Shows a two-button prompt, snooze and dismiss, records which button was pressed in choice, and
 * fires stateChanged each time the prompt closes. show() builds the view on its first call, starts
 * a pulse on the snooze button and a wobble on the dismiss button, fades the view in and turns on
 * the host's dark glass. reset() undoes those steps in the same order and dispatches stateChanged
 * last. After stateChanged fires, choice is 1 for snooze, 2 for dismiss and -1 when hide() closed
 * the prompt.
 */
package app.forecast.ui;

import app.session.ThreadSession;
import engine.core.Config;
import engine.core.Log2;
import app.render.gl.TextureDisplayObject;
import rs.lib.mp.event.Signal;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.RsControl;
import rs.lib.gl.view.WrapperControl;
import rs.lib.gl.view.layout.LinearLayout;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;

public class AlarmPromptController {

    /**
     * Both animators are created in buildView(); show() builds the view first when rootView is
     * null, so they exist before start() is called.
     */
    private PulseAnimator pulseAnimator;
    private WobbleAnimator wobbleAnimator;


    /**
     * Both buttons share this name and are made interactive so their pressedSignal can fire.
     */
    private ButtonView createButton () {
        ButtonView result = new ButtonView();
        String atlasId = "alarm-prompt-button";
        result.name =atlasId;
        result.setInteractive(true);
        return result;
    }

    /**
     * choice is set before reset(), so listeners of stateChanged, which reset() dispatches last,
     * already see the new value.
     */
    private EventListener snoozeListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            Log2.log("Snooze");
            choice = 1;
            reset();
        }
    };

    private EventListener dismissListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            Log2.log("Dismiss");
            choice = 2;
            reset();
        }
    };

    private RsControl rootView;

    /**
     * Shared tail of snooze, dismiss and hide: marks the prompt hidden, stops both animations,
     * fades out and removes the dark glass before notifying observers.
     */
    private void reset () {
        visible = false;
        pulseAnimator.stop();
        wobbleAnimator.stop();
        rootView.fadeToAlpha(0);
        host.nestDarkGlass(false);

        host.setDarkGlassVisible(false);
        host.invalidate();

        stateChanged.dispatch();
    }

    public RsControl buildView () {


        float pixelScale = host.getStageRef().getUiManager().getDpiScale();

        LinearLayout layoutParams = new LinearLayout();
        layoutParams.setOrientation(2);
        // The gap is DPI-scaled: a scale of 2 gives 128 on a tablet and 32 otherwise.
        layoutParams.setGap(Config.tablet ? pixelScale * 64 : pixelScale * 16);

        LayoutContainer container = new LayoutContainer(layoutParams);
        // show() tests rootView for null to decide whether the view still has to be built.
        rootView = container;
        container.setPadding(0);

        float padding = pixelScale * 8;
        TextureAtlas atlas = ThreadSession.current().stage;

        ButtonView snoozeButton = createButton();
        snoozeButton.invalidate();
        snoozeButton.setIconSpacing(padding);
        snoozeButton.setAlignment(ButtonView.ALIGN_RIGHT);
        snoozeButton.setIcon(new TextureDisplayObject(atlas.getTexture("ic_snooze")));
        snoozeButton.getOrCreateLabel().setText(LocaleManager.translate("Snooze"));
        // Both animators advance on the stage model's ticker, so they move once per tick while
        // started.
        pulseAnimator = new PulseAnimator(host.yostage.getModel().ticker, snoozeButton);
        snoozeButton.pressedSignal.add(snoozeListener);
        container.addChild(new WrapperControl(snoozeButton));

        ButtonView dismissButton = createButton();
        dismissButton.invalidate();
        dismissButton.setIconSpacing(padding);
        dismissButton.setAlignment(ButtonView.ALIGN_RIGHT);
        dismissButton.setIcon(new TextureDisplayObject(atlas.getTexture("ic_alarm_off")));
        dismissButton.getOrCreateLabel().setText(LocaleManager.translate("Dismiss"));
        wobbleAnimator = new WobbleAnimator(host.yostage.getModel().ticker, dismissButton);
        dismissButton.pressedSignal.add(dismissListener);
        container.addChild(new WrapperControl(dismissButton));

        return rootView;
    }

    public RsControl getView () {
        return this.rootView;
    }

    public boolean isShown () {
        return visible;
    }

    public void show () {
        if (this.rootView == null) {
            buildView();
        }
        pulseAnimator.start();
        wobbleAnimator.start();
        this.visible = true;
        this.rootView.fadeToAlpha(1);
        this.host.nestDarkGlass(true);

        host.setDarkGlassVisible(true);

        host.invalidate();
    }

    public void hide () {
        // -1 marks a close that came from code rather than from either button.
        choice = -1;
        reset();
    }

    private StageScreen host;
    private boolean visible = false;
    /**
     * -1 until a button is pressed; hide() sets it back to -1.
     */
    public int choice = -1;
    public Signal stateChanged = new Signal<>();

    public AlarmPromptController (StageScreen context) {
        host = context;
    }


}
