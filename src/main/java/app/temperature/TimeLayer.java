/*
 * Draws the time scale inside a TimeBar: hour text labels, a thin marker quad and an optional
 * background stripe that shows the bar's focus. Text fields are pooled by name, and a counter
 * counts how many are used in each pass. layoutLabels resets that counter, lays out either hour
 * labels for today (plus tomorrow's, when visible) or five labels spread over another day, then
 * hides whatever the pass did not reuse. Location changes, moment-monitor changes and, in debug,
 * app changes mark children changed, which redraws labels and marker. A one-minute timer, started
 * only for a live moment, sets the dirty flag so the marker is updated too.
 */
package app.temperature;

import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import app.render.gl.ColorQuad;
import n.a.text.glyph.TextField;
import rs.lib.mp.event.DataEvent;

import rs.lib.gl.control.SizeableImage;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.time.TimeFormat;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.time.MomentMonitor;

import yo.lib.model.location.LocationDelta;

public class TimeLayer extends RsControl {
    private static final long HOUR = 3600000L;
    private static final long DAY = 86400000L;

    private TimeBar owner;
    private boolean dirty = false;
    private SizeableImage stripe;
    private int direction = 1;
    private MomentMonitor clock;
    private ColorQuad minorLine;
    /**
     * Registered only when Debug.enabled, and removed under the same condition in onDispose.
     */
    private EventListener tickListener = (e) -> markChildrenChanged();
    private EventListener focusListener = e -> updateFocusColor();
    private EventListener locationListener = e -> {
        LocationDelta delta = (LocationDelta) ((DataEvent) e).data;
        if(delta.all) markChildrenChanged();
    };
    /**
     * Runs on each one-minute tick and sets the dirty flag through updateFocusListener.
     */
    private EventListener timerListener = e -> updateFocusListener();
    private DisplayObjectContainer textContainer;
    private DisplayObjectContainer overlayContainer;
    public FontStyle textStyle;
    private EventListener textChangeListener = e -> markChildrenChanged();
    /**
     * Number of pooled text fields handed out in the current pass; fields at this index or later
     * are hidden by hideStaleItems.
     */
    private int textCounter = 0;
    /**
     * Reset to 0 by layoutLabels and not advanced anywhere here, so hideStaleItems hides every
     * overlay child.
     */
    private int pendingStart=0;
    private Timer refreshTimer;

    /**
     * Children are added in this order so the marker sits under the labels; setStripe later
     * inserts the stripe at index 0, below both.
     */
    public TimeLayer(TimeBar owner) {
        this.owner = owner;
        name = "timeLayer";

        minorLine = new ColorQuad();
        addChild(minorLine);

        textContainer = new DisplayObjectContainer();
        addChild(textContainer);
        overlayContainer = new DisplayObjectContainer();
        addChild(overlayContainer);

        owner.getLocation().onChange.add(locationListener);

        clock = new MomentMonitor(owner.getMoment());
        clock.onChange.add(textChangeListener);
        if (Debug.enabled) App.getInstance().onChange.add(tickListener);

        // Ticks every 60000 ms, i.e. once a minute; updateTimer runs it only while the moment is
        // live.
        refreshTimer = new Timer(60000L);
        refreshTimer.getOnTick().add(timerListener);
        updateTimer();

        updateFocusListener();
    }

    /**
     * Relies on textContainer holding its fields in creation order (txt_0, txt_1, ...), so every
     * index from textCounter on is a field this pass did not use.
     */
    private void hideStaleItems() {
        int n = textContainer.getChildren().size();
        for (int i = textCounter; i < n; i++) {
            DisplayObject obj = textContainer.getChildAt(i);
            if (obj.isVisible()) obj.setVisible3(false);
        }

        n = overlayContainer.getChildren().size();
        for (int i=pendingStart;i<n; i++) {
            DisplayObject obj = overlayContainer.getChildAt(i);
            if (obj.isVisible()) obj.setVisible3(false);
        }

    }

    /**
     * Places five labels at 0, 6, 12, 18 and 24 hours after the local day start.
     */
    private void layoutShortLabels() {
        requireStage().getDisplayController().getScale();
        int hours = 24;
        int delta = hours / 4;

        TimeFormat tmt = App.getInstance().getTimeFormat();

        long t = owner.getMoment().getLocalDay();

        for(int i=0;i<5;i++) {
            long timestamp = t + i * delta * HOUR;
            String text = tmt.format(timestamp);
            // The last label is pulled back one second so it maps onto the end of this day rather
            // than the next day's start; in 24-hour format it reads "24:00" instead of "00:00".
            if(i == 4) {
                timestamp-=1000;
                if(tmt.is24Hour()) text = "24:00";
            }

            float x = owner.timeToX(timestamp);


            TextField tf = obtainTextField();
            tf.setText(text);
            // Centres the label on x; in right-to-left locales direction is -1, which flips the
            // sign of the half-width offset.
            tf.setX(owner.toScreenX(x - direction * tf.getTextWidth() / 2));
            tf.setY(0);
        }
    }

    private void layoutLabels() {
        boolean mode24 = owner.getMoment().isToday();

        textCounter = 0;
        pendingStart = 0;



        if (mode24) {
            layoutHourLabels();
            if(owner.isTomorrowVisible()) layoutTomorrowLabels();
        } else {
            layoutShortLabels();

        }

        hideStaleItems();
    }

    /**
     * Walks leftwards from the end of the current local day, placing one label per hour and
     * skipping any that would crowd the label to their right or the current-time position.
     */
    private void layoutHourLabels() {
        float scale = requireStage().getDisplayController().getScale();

        TimeFormat tmt = App.getInstance().getTimeFormat();
        long zoneOffset = TimeUtil.getLocalNow(owner.getMoment().getTimeZone());
        long gmtMs = zoneOffset;
        long start = TimeUtil.trimToDay(gmtMs);

        float stripWidth = 40 * scale;
        if(stripe!=null) {
            stripe.setX(owner.margin - stripWidth);
            stripe.setY(0);
            // The stripe overhangs both margins by 40*scale; e.g. scale 1, width 400, margin 20
            // gives x = -20 and width 400 - 40 + 80 = 440.
            stripe.setSize(getWidth() - owner.margin * 2.f + stripWidth*2, getHeight() - 0.5f*scale);
        }

        float stepSmall = 12 * scale;
        float step = stepSmall;
        float LIMIT = 30 * scale;
        // Without dense labels, each label needs 100*scale of free space to its right instead of
        // 12*scale; HW, half of that, is the leftmost position a label may start at.
        if (!Config.denseLabels) step = 100 * scale;
        float STEP = step;
        float HW = step / 2;
        float x_now = owner.timeToX(gmtMs);
        TextField past_tf;

        //first flag if necessary
        past_tf = obtainTextField();
        long dayEnd = start + DAY;
        float xp = owner.timeToX(dayEnd - 1000);
        // The end-of-day label is shown only when it lies more than LIMIT (30*scale) pixels from
        // the current time.
        boolean showFlag = Math.abs(x_now - xp) > LIMIT;
        past_tf.setVisible3(showFlag);
        if (showFlag) {
            past_tf.setText(tmt.is24Hour() ? "24:00" : "12 am");
            past_tf.setX(owner.toScreenX(xp - direction * LIMIT / 2));
        }

        float W_left = LIMIT / 2;
        float xright = xp - W_left;
        float AW = 18 * scale;
        // walk back hour by hour from the end of the day, skipping labels that would collide
        for (int i = 1; i < 25; i++) {
            long timestamp = start + ((24 - i) * HOUR);
            float x = owner.timeToX(timestamp);
            float xLeft = x - W_left;

            if (xLeft < HW) break;
            if (x + W_left + STEP >= xright) continue;

            TextField tf = obtainTextField();
            String text = tmt.format(timestamp);
            if(timestamp== dayEnd && tmt.is24Hour()) text = "24:00";
            tf.setText(text);
            // A label is visible only if its centre is farther from the current time than half its
            // width plus AW/2 (9*scale).
            boolean T = Math.abs(x_now - x) > tf.getTextWidth() / 2 + AW / 2;

            // When an hour label would cover the current time, the following hour is tried
            // instead; it is kept only if it also clears the current time and stays left of
            // xright.
            if (!T) {
                timestamp += HOUR;
                tf.setText( tmt.format(timestamp) );
                x = owner.timeToX(timestamp);

                T = Math.abs(x_now - x) > tf.getTextWidth() / 2 + AW / 2 && x + W_left < xright;
            }
            tf.setVisible3(T);


            // Updated even when the label ends up hidden, so the next hour is still measured
            // against this slot.
            xright = xLeft;

            if (T) {
                tf.setX(owner.toScreenX(x - direction * tf.getTextWidth() / 2));

                tf.setY((0));
            }
        }


    }

    private void layoutTomorrowLabels() {
        float scale = requireStage().getDisplayController().getScale();

        TimeFormat tmt = App.getInstance().getTimeFormat();
        long zoneOffset = TimeUtil.getLocalNow(owner.getMoment().getTimeZone());
        float lt = TimeUtil.getHours(zoneOffset);
        long gmtMs =zoneOffset;
        long start = TimeUtil.trimToDay(gmtMs);


        float H =  12*scale;
        float W = 30*scale;

        // Returns unless the visible window reaches past midnight; e.g. with 6 visible hours,
        // labels appear only from 18:00 local time on.
        if (lt < 24-owner.getVisibleHours()) return;
        long timestamp = start +DAY;
        float xf = owner.timeToX(timestamp);
        float x = xf-owner.margin+H/4;
        TextField tf = obtainTextField();

        tf.setText(LocaleManager.translate("Tomorrow"));
        tf.setX(x);
        float x0 = tf.getX() + tf.getTextWidth();

        float xLimit = getWidth();
        // Tries each hour of tomorrow until x passes the layer's width. x0 is the first free
        // position: after each label it becomes that label's left edge plus W + H (42*scale).
        for(int i=0;i<24;i++) {
            long dayTimestamp = timestamp +i*HOUR;
            x = owner.timeToX(dayTimestamp);
            if(x>xLimit) break;
            if(x-W/2> x0) {
                TextField tf2 = obtainTextField();
                tf2.setText(tmt.format(dayTimestamp));
                tf2.setX(owner.toScreenX(x - direction * tf2.getTextWidth() / 2));

                float xLeft = x- tf2.getTextWidth() / 2;
                tf2.setY((0));
                x0 = xLeft +W+H;

            }
        }


    }

    /**
     * Reuses the field named txt_<textCounter> when it exists and creates it with textStyle
     * otherwise. Each call resets alpha and visibility and advances the counter, so call order
     * decides which field gets which label.
     */
    private TextField obtainTextField() {
        String tempName = "txt_" + textCounter;
        TextField tf = (TextField) textContainer.findDob(tempName);
        if (tf == null) {
            FontStyle tmt = textStyle;
            tf = new TextField(tmt);
            tf.name = tempName;
            textContainer.addChild(tf);
        }
        tf.setAlpha(0.9f);
        tf.setVisible3(true);
        textCounter++;
        return tf;
    }

    /**
     * Unfocused, the stripe is white at alpha 0, which makes it invisible. Focused, it takes the
     * display controller's focusColor at full alpha. Needs stripe to be set; onLayout checks this
     * before calling.
     */
    private void updateFocusColor() {
        int color = 0xffffff;
        float alpha = 0;
        if(owner.isFocused()) {
            DisplayController dc = requireStage().getDisplayController();
            color = dc.getColor("focusColor");
            alpha = 1;
        }
        stripe.setColor(color);
        stripe.setAlpha(alpha);
    }
    private void updateMinorLine() {
        long needle = owner.getMoment().getLocalTime();
        long anchor = TimeUtil.getLocalNow(owner.getMoment().getTimeZone());
        // The marker shows only when the moment's local time falls on today's date and the moment
        // is not live.
        boolean mode24 = TimeUtil.compareDays(anchor, needle)==0 && !owner.getMoment().isLive();
        minorLine.setVisible3(mode24);
        if(!mode24) return;
        DisplayController dc = requireStage().getDisplayController();
        float scale = dc.getScale();
        int color = dc.getColor("minorColor");
        float alpha = dc.getFloat("alpha");

        minorLine.setColor(color);
        minorLine.setAlpha(alpha);
        float x = owner.timeToX(anchor);
        // The marker sits at the current local time, centred using the quad's width before it is
        // set to 6*scale below; its height follows the stripe's image height minus 1*scale.
        minorLine.setX(owner.toScreenX(x - direction * minorLine.getQuadWidth() / 2));
        minorLine.setY((0));
        minorLine.setWidth(+6*scale);
        minorLine.setHeight(stripe.getImageHeight()-1*scale);
    }

    private void updateTimer() {
        if(owner.getMoment().isLive()) {
            refreshTimer.start();
        } else {
            refreshTimer.stop();
        }
    }

    @Override
    protected void onLayout() {
        direction = LocaleManager.rtl?-1:1;
        // Labels are rebuilt only on structural changes or pending redraws; the dirty flag alone
        // refreshes just the marker.
        if (childrenChanged||redrawPending) layoutLabels();
        if (childrenChanged||redrawPending || dirty) updateMinorLine();
        if(stripe==null) return;
        updateFocusColor();

    }

    /**
     * Removes the listeners that the constructor registered and stops the timer before dropping
     * it.
     */
    @Override
    protected void onDispose() {
        owner.getLocation().onChange.remove(locationListener);
        clock.onChange.remove(textChangeListener);
        clock.dispose();

        if(Debug.enabled) App.getInstance().onChange.remove(tickListener);
        refreshTimer.getOnTick().remove(timerListener);
        refreshTimer.stop();
        refreshTimer = null;
    }

    @Override
    protected void onStageAdded() {
        super.onStageAdded();
        // The focus listener is tied to the stage's display controller, so it is added here and
        // removed in onStageRemoved before super runs, while requireStage still works.
        requireStage().getDisplayController().getOnChange().add(focusListener);
    }

    @Override
    protected void onStageRemoved() {
        requireStage().getDisplayController().getOnChange().remove(focusListener);
        super.onStageRemoved();
    }

    /** The hour labels, coloured by the bar's focus. */
    public DisplayObject getTicks() {
        return textContainer;
    }

    /** Lays the labels and the marker out again for a changed moment. */
    public void updateContent() {
        markChildrenChanged();
    }

    public DisplayObjectContainer getTextContainer() {
        return textContainer;
    }

    /**
     * Sets dirty and requests an update, so the next onLayout refreshes the marker even without a
     * structural change.
     */
    public void updateFocusListener() {
        dirty = true;
        requestUpdate();
    }

    /**
     * Only the first stripe is accepted; later calls log an error and change nothing. The stripe
     * goes to index 0 so it is drawn under the marker and labels.
     */
    public void setStripe(SizeableImage source) {
        if(stripe!=null) {
            Log2.error("stripe already set");
            return;
        }
        addChildAt(source,0);
        stripe =source;
        markChildrenChanged();
    }
}
