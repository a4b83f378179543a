package app.moment.view;

import java.util.ArrayList;
import java.util.List;

import app.scene.indicator.MomentTextView;
import app.weather.strip.DayStrip;

import n.a.text.glyph.TextField;
import rs.lib.mp.event.Signal;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.RsControl;
import rs.lib.gl.view.Ticker;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.DisplayController;

import yo.lib.model.location.moment.MomentModel;

public abstract class MomentBaseView extends RsControl {

    protected Ticker ticker;

    protected LayoutContainer container;

    protected DayStrip background;

    /** The names the subclasses use for the ticker, the pages, the model and the page strip. */
    protected Ticker layout;
    protected DayStrip pageIndicator;
    protected MomentModel momentModel;

    public DisplayObjectContainer topLayer;

    /**
     * Listeners are notified through this signal, which is public so other code can subscribe.
     */
    public Signal changeSignal = new Signal<>();
    /**
     * When the stage controller reports a change, the style values are read again before
     * subclasses react.
     */
    private EventListener<Event> updateListener =
        (Event event) -> {
            loadStyle();
            onStyleChange();
        };

    private boolean backgroundEnabled = true;
    public boolean fillWidth = true;
    protected List<RsControl> controls = new ArrayList<>();
    protected List<RsControl> pages = controls;
    protected Rectangle itemGroup = new Rectangle();
    protected int itemCount = 5;
    protected boolean busy = false;
    private int styleColor = 0xffffff;
    private float styleAlpha = 0;

    protected MomentModel model;

    /**
     * Color and alpha are read from the stage controller each time, so this is valid only while
     * the view is on a stage.
     */
    private void loadStyle() {
        DisplayController display = getStageRef().getController();
        styleColor = display.getInt("color");
        styleAlpha = display.getFloat("alpha");
    }

    public MomentBaseView (MomentModel model) {
        // created and discarded
        new Signal<>();
        this.model = model;
        this.momentModel = model;
    }

    @Override
    protected void onInitialize() {
        // The top layer, if set before initialization, is added first so it sits below the
        // container and the background.
        if (topLayer != null) addChild(topLayer);
        // The skin's background, when it set one, lies under everything at the view's size.
        if (backgroundSkin != null) {
            addChildAt(backgroundSkin, 0);
            sizeListeners.add(e -> DisplayUtil.instance.setSize(backgroundSkin, getWidth(), getHeight()));
        }
        container = new LayoutContainer(new rs.lib.gl.view.layout.HorizontalLayout());
        container.name = "container";
        container.setVisibleOnly(false);
        addChild(container);
        ticker = new Ticker();
        ticker.active = true;
        layout = ticker;
        ticker.onSwipe.add(e -> swipeSignal.dispatch(e));
        layoutSignal.dispatch(null);
        // The background strip is created only when enabled at initialization; later toggles reuse
        // the same instance.
        if (backgroundEnabled) {
            background = new DayStrip();
            addChild(background);
            pageIndicator = background;
        }
    }

    @Override
    protected void onDispose() {
        if (ticker != null) ticker.dispose();
    }

    @Override
    protected void onStageAdded() {
        super.onStageAdded();
        loadStyle();
        DisplayController c = getStageRef().getController();
        // The listener is added on stage entry and removed on exit, so a view off stage gets no
        // style updates.
        c.getChangedSignal().add(updateListener);
        ticker.attach(this);
    }

    @Override
    protected void onStageRemoved() {
        DisplayController c = getStageRef().getController();
        c.getChangedSignal().remove(updateListener);
        // Teardown runs before super so the stage reference is still available.
        ticker.detach();
        super.onStageRemoved();
    }

    protected abstract void onStyleChange();

    public MomentModel getModel() {
        return model;
    }

    /**
     * This count is read from the ticker, not from the display children.
     */
    public int getChildCount() {
        return ticker.getCount();
    }

    public Ticker getLayout() {
        return ticker;
    }

    public TextField getContent() {
        return doGetContent();
    }

    public float getStyleAlpha() {
        return styleAlpha;
    }

    public int getStyleColor() {
        return styleColor;
    }

    public MomentTextView getHeader() {
        return doGetHeader();
    }
    protected abstract TextField doGetContent();
    protected abstract MomentTextView doGetHeader();

    public void setBackgroundEnabled(boolean value) {
        // Repeated values are ignored; otherwise the background is nested in or taken out to match
        // the flag.
        if (backgroundEnabled == value) return;
        backgroundEnabled = value;
        DisplayUtil.nestChild(this, background, value);
    }

    /** The rectangle the view takes touches in (the item group), under the panel's name. */
    protected Rectangle hitArea = itemGroup;

    private boolean expandable = true;

    /** Whether the view may be opened to its full size. */
    public void setExpandable(boolean value) {
        if (expandable == value) return;
        expandable = value;
        invalidate();
    }

    public boolean isExpandable() {
        return expandable;
    }

    /** The view is the one its switcher shows. */
    public boolean isOpen() {
        return parent instanceof MomentSwitcher && ((MomentSwitcher) parent).isPrimaryActive();
    }

    /** The background the skin gives the view (named "background"); null for none. */
    public rs.lib.mp.pixi.DisplayObject backgroundSkin;
    /** The user swiped the view's pages. */
    public final Signal<Event> swipeSignal = new Signal<>();

    /** The view's pager (its layout, getLayout) was made. */
    public final Signal<Event> layoutSignal = new Signal<>();

    public boolean hasLayout() {
        return ticker != null;
    }

    /** The time line at the view's top (its header). */
    public MomentTextView getMomentTextView() {
        return getHeader();
    }

    /** The panel's style name (PanelStyles), set by the view that shows it. */
    public String style;
}
