/*
 * Shows a horizontally scrolling row of day tiles for a location's forecast, one tile per local
 * day from today onward, and keeps a selected tile in step with the panel's Moment. onLayout
 * derives the tile count and width from the panel width and screen scale. updateContent then
 * reuses or creates DayTile children and gives each its day, while the Scroller moves the content
 * layer whose position decides which tiles show. onStageAdded wires the theme, moment and location
 * listeners and loads the forecast; onInitialize sets up the scroller, the skin and system
 * listeners and a timer that reloads just after local midnight, and onStageRemoved and onDispose
 * undo them. D-pad left and right move the day while the panel is pressed or focused.
 */
package app.forecast.panel;

import java.util.ArrayList;

import android.view.KeyEvent;
import app.session.ThreadSession;
import engine.core.Config;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import app.render.gl.AppKeyEvent;
import app.render.gl.ColorQuad;
import app.render.gl.FrameAnimation;
import base.android.layout.TileLayout;
import base.android.skin.SkinManager;

import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.RsControl;
import rs.lib.gl.view.Scroller;
import rs.lib.gl.view.layout.HorizontalLayout;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.system.SystemInfo;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import rs.lib.time.Moment;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;

public class ForecastPanel extends RsControl {
    /**
     * True while keyListener is registered on the stage's key events; updateTimerState flips it
     * and onStageRemoved clears it, which prevents double registration.
     */
    private boolean timerRunning;

    private RsControl m_tileContainer;

    /**
     * Current selected tile and its index in the tile container; null and -1 mean no day in the
     * row is selected.
     */
    private DayTile selectedTile;
    private int selectedIndex;

    /**
     * Tiles from this index up to forecastDayCount get hasNoForecast set; -1 turns that marking
     * off.
     */
    private int m_firstTileIndex;
    /**
     * Layer chain: root holds the content layer, which the scroller moves sideways; that holds the
     * wrapper with the tile row and the two margin quads.
     */
    private DisplayObjectContainer m_rootContainer;
    private DisplayObjectContainer m_contentLayer;
    private DisplayObjectContainer m_contentWrapper;

    private ColorQuad leftMarginTile;
    private ColorQuad rightMarginTile;
    private Scroller scroller;
    public boolean forceLayout = false;

    public int maxTileCount;
    public int marginMode;

    public int marginWidth;
    public boolean marginsEnabled;
    public float tileHeight;

    /**
     * Default only; onLayout replaces it with a scale-based width before any tile is sized.
     */
    public float tileWidthPlusMargins  = 150.0f;
    /**
     * Total unrounded width of the laid-out tiles, the running x left by updateContent; the right
     * margin quad is placed there.
     */
    private float contentWidth;

    /**
     * Fractional width per tile; updateContent rounds each tile's width from running edges.
     */
    private float tileSize;
    public TileLayout tileHolder  = new TileLayout();
    public FrameAnimation weatherIcons;
    private boolean autoScroll = false;

    /**
     * Cache of every DayTile created, in day order, so tiles dropped from the container are
     * re-added at the same index.
     */
    private ArrayList<RsControl> tiles;
    /**
     * Selected day; arrow keys move it and selectionListener follows its changes.
     */
    private Moment moment;

    private Location location;
    /**
     * Number of forecast days reported by the location's forecast, refreshed on each reload.
     */
    private int forecastDayCount;
    /**
     * Tiles built on layout: the forecast day count, or the number that fits when the forecast is
     * not longer than that.
     */
    private int visibleTileCount;

    /**
     * Start of today as given by the forecast; tile i shows this date plus i days.
     */
    private long todayDate;
    private Timer refreshTimer;
    /**
     * Tiles per scroller page, equal to the number that fits the panel.
     */
    private int pageCount;
    private boolean compact;
    private boolean focused;
    private ColorQuad selectionMarker;
    private BottomLine focusLine;
    /** The tiles' text styles: the light one shows colours as they are, the dark one dims them. */
    public rs.lib.mp.display.theme.Palette lightPalette = new rs.lib.mp.display.theme.Palette("sans-serif", 16 * Config.density);
    public rs.lib.mp.display.theme.Palette darkPalette = createDarkPalette();

    private static rs.lib.mp.display.theme.Palette createDarkPalette() {
        rs.lib.mp.display.theme.Palette palette = new rs.lib.mp.display.theme.Palette("sans-serif", 16 * Config.density);
        palette.setBrightness(0.8f);
        return palette;
    }

    /**
     * Registered only while the panel is pressed or focused (see updateTimerState); handled keys
     * are marked consumed.
     */
    private EventListener<Event> keyListener  = e -> {
        AppKeyEvent ke = (AppKeyEvent)e;
        int keyCode = ke.getKeyEvent().getKeyCode();
        int action = ke.getKeyEvent().getAction();
        // Only ACTION_DOWN and ACTION_MULTIPLE actions move the day; key-up is ignored so a single
        // press never moves twice.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_MULTIPLE) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            handleLeftKey(ke);
            ke.consumed = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            moveToNextDay();
            ke.consumed = true;
        }

    };

    /**
     * Keeps the content layer in step with the scroller's position.
     */
    private EventListener<Event> scrollListener  = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            setScrollPosition(scroller.getPosition());
        }
    };
    private EventListener<Event> scrollStopListener  = (e) -> {
    };

    /**
     * A skin change drops all tiles from the container and invalidates, so the next layout re-adds
     * and refreshes them; the work runs through the thread guard.
     */
    private EventListener<Event> skinListener  = (e) -> {
        getThreadGuard().run(() -> {
            removeAllTiles();
            invalidate();
            return null;
        });
    };

    /**
     * Same rebuild as the skin listener, triggered by system setting changes.
     */
    private EventListener<Event> timeChangeListener = (e) -> {
        getThreadGuard().run(() -> {
            removeAllTiles();
            invalidate();
            return null;
        });
    };

    /**
     * Also recomputes todayDate so tiles shift to the new day; subscribed only while
     * Debug.enabled.
     */
    private EventListener<Event> dayChangedListener  = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            getThreadGuard().run(() -> {
                todayDate = location.weather.forecast.createTodayDate();
                removeAllTiles();
                invalidate();
                return null;
            });
        }
    };

    /**
     * Reloads only for deltas touching the whole location, its info, or its whole weather or
     * forecast; other weather changes are ignored.
     */
    private EventListener<Event> locationDeltaListener  = (e) -> {
        LocationDelta d = (LocationDelta)((DataEvent)e).data;
        if (d.all || (d.info) || (d.weather != null && (d.weather.all || d.weather.forecast))) {
            reloadForecast();
        }
    } ;

    /**
     * Fires once just past the next local midnight; reloadForecast re-arms it for the following
     * day.
     */
    private EventListener<Event> timerListener  = (e) -> {
        reloadForecast();
    };

    private EventListener<Event> themeListener  = (e) -> {
        updateColors();
    };

    private EventListener<Event> selectionListener  = (e) -> {
        updateSelectedTile();
    };

    private static Rectangle TMP_RECT  = new Rectangle();

    /**
     * Builds the layer chain and an empty tile row; the scroller and timer come in onInitialize
     * and the tiles and margins in onLayout. The -1 indexes mean no first-tile marking and no
     * selection yet.
     */
    public ForecastPanel(Location location) {
        this.location = location;
        this.m_firstTileIndex = -1;
        this.selectedIndex = -1;
        this.visibleTileCount = 0;
        this.compact = false;
        this.marginWidth = 0;
        this.marginMode = 0;
        this.marginsEnabled = true;

        this.name = "ForecastPanel";

        setTouchChildren(true);
        setFocusable(true);

        this.moment = new Moment();

        this.tiles = new ArrayList<>();
        this.timerRunning = false;

        this.m_rootContainer = new DisplayObjectContainer();
        this.addChild(this.m_rootContainer);


        this.m_contentLayer = new DisplayObjectContainer();
        this.m_rootContainer.addChild(this.m_contentLayer);

        this.m_contentWrapper = new DisplayObjectContainer();
        this.m_contentWrapper.name = "content";
        this.m_contentLayer.addChild(this.m_contentWrapper);

        // Zero gap so tiles sit edge to edge and their rounded widths add up to contentWidth.
        HorizontalLayout layoutParams  = new HorizontalLayout();
        layoutParams.setGap(0.0f);
        LayoutContainer cloudsLayer  = new LayoutContainer(layoutParams);
        cloudsLayer.setVisibleOnly(false);

        this.m_tileContainer = cloudsLayer;
        this.m_tileContainer.name = "tileContainer";
        this.m_contentWrapper.addChild(this.m_tileContainer);

        this.weatherIcons  = new FrameAnimation(ThreadSession.current().stage.getTextures("weather_icon"));
    }

    /**
     * Update position of main selection control.
     * Fits its width to selected day tile.
     */
    private void updateSelection()
    {
        // Same value as the selectedTile field; the local name shadows it.
        DayTile selectedTile = this.getSelectedTile();
        float scale = getStage().getDisplayController().getScale();

        if (this.selectionMarker != null) {
            (this.selectionMarker).setVisible3(selectedTile != null);
            if (selectedTile != null) {
                (this.selectionMarker).setX(selectedTile.getX() - (float)selectedTile.marginLeft);
                (this.selectionMarker).setY((float)(this.getHeight() - (float)((int)(scale * 2.0f))));
                (this.selectionMarker).setSize(selectedTile.getWidth() + selectedTile.marginLeft + selectedTile.marginRight, (float)((int)(scale * 2.0f)));
            }
        }

        this.updateMargins();

        // update focus rect
        if (this.pressed || this.focused) {
            if (this.selectedTile != null) {
                (this.selectedTile).setPressed(true);
            }
            else if (this.focused) {
                this.setPressed(true);
            }
            if (this.focusLine != null) {
                (this.focusLine).updatePosition();
            }
        }
    }

    /**
     * Advances the moment by one local day. When selectionListener runs on moment.onChange, a day
     * past the last tile yields index -1 and clears the selection.
     */
    private void moveToNextDay() {
        Moment m = this.moment;
        m.setLocalDay(m.getLocalTimeMs() + 24 * 60 * 60 * 1000L);
        this.moment.apply();
    }

    /**
     * Move scroller to selected day
     */
    private void scrollToSelected() {
        // nothing to do if there is no scroller
        if (this.scroller == null) {
            return;
        }
        int index = this.selectedIndex;
        // no scroll if no selection
        if (index == -1) {
            return;
        }
        float pageIndex = this.scroller.getPageDirection((float)index);
        if (index == -1) {
            this.scroller.reset();
            return;
        }
        if (pageIndex == 0) {
            // there is no need to move to page
            return;
        }

        // Target item is the selected index plus one page less one tile in the direction's sign,
        // clamped to the tiles present; e.g. index 8, pageCount 6, direction 1 gives 13, clamped
        // to 9 with 10 tiles, and index 2 with direction -1 gives -3, clamped to 0.
        int pageNum = (int)(index + (this.pageCount - 1) * pageIndex);
        if (pageNum < 0) {
            pageNum = 0;
        }
        if (pageNum > this.visibleTileCount - 1) {
            pageNum = this.visibleTileCount - 1;
        }
        this.scroller.scrollTo(pageNum);
    }

    public void onChildAdded(RsControl child)
    {
    }

    /**
     * Throws without a location id and returns quietly while info is absent. Otherwise it re-arms
     * the midnight timer, re-reads today's date and the forecast day count, and invalidates so
     * onLayout rebuilds the tiles. refreshTimer must already exist, so onInitialize has to have
     * run.
     */
    private void reloadForecast() {
        if (this.location.getId() == null) {
            throw new RuntimeException("locationId is null");
        }
        if (this.location.getInfo() == null) {
            return;
        }
        this.updateRefreshTimer();
        this.todayDate = this.location.weather.forecast.createTodayDate();
        this.forecastDayCount = this.getForecastDayCount();
        this.invalidate();
    }

    /**
     * Needs the stage for its display controller. The margins get the dark background colour and
     * alpha and the focus line gets the focus colour; runs on theme change and right after the
     * margins are created.
     */
    private void updateColors() {
        if (this.getStage() == null) {
            return;
        }
        DisplayController controller = this.getStage().getDisplayController();
        if (this.leftMarginTile != null) {
            (this.leftMarginTile).setColor(controller.getColor("darkBackgroundColor"));
            (this.leftMarginTile).setAlpha(controller.getFloat("darkBackgroundAlpha"));
        }
        if (this.rightMarginTile != null) {
            (this.rightMarginTile).setColor(controller.getColor("darkBackgroundColor"));
            (this.rightMarginTile).setAlpha(controller.getFloat("darkBackgroundAlpha"));
        }
        if (this.focusLine != null) {
            (this.focusLine).setColor(controller.getColor("focusColor"));
        }
    }

    /**
     * Brings the tile row to visibleTileCount tiles dated from today and sizes them from tileSize.
     * onLayout must set tileSize, visibleTileCount and the container height first.
     */
    private void updateContent() {

        float timeZone = this.location.getInfo().getTimeZone();
        long date = this.todayDate;
        int tileCount = this.visibleTileCount;
        float currentX = 0.0f;
        int i;
        int numTiles = tileCount;

        RsControl container = this.m_tileContainer;
        // Drops surplus tiles from the end when the count shrank; a count of 0 or -1 leaves the
        // row as is.
        if (numTiles != -1 && numTiles != 0) {
            while (container.getChildren().size() > numTiles) {
                container.removeChild(container.getChildAt(container.getChildren().size() - 1));
            }
        }
        // Margin quads are made once, and only when margins are enabled, taking the container's
        // current height.
        if (this.leftMarginTile == null && this.marginsEnabled) {
            this.leftMarginTile = this.createMarginTile();
            (this.leftMarginTile).name = "leftMargin";
            (this.leftMarginTile).setHeight(this.m_tileContainer.getHeight());
            this.m_contentWrapper.addChild(this.leftMarginTile);
            this.rightMarginTile = this.createMarginTile();
            (this.rightMarginTile).name = "rightMargin";
            (this.rightMarginTile).setHeight(this.m_tileContainer.getHeight());
            this.m_contentWrapper.addChild(this.rightMarginTile);
            this.updateColors();
        }
        for (i = 0; i < tileCount; ++i) {
            DayTile tile = null;
            boolean isHigh = false;
            boolean isDim = false;
            // Reuse order: the tile already in the container, then the cached tile at the same
            // index, else a new hidden tile appended to the cache; only a tile created at index 0
            // is compact.
            if (i < container.getChildren().size()) {
                tile = (DayTile)container.getChildAt(i);
            }
            else {
                if (i < this.tiles.size()) {
                    tile = (DayTile)this.tiles.get(i);
                }
                else {
                    tile = new DayTile(this);
                    tile.isCompact = i == 0;
                    tile.setVisible3(false);
                    this.tiles.add(tile);
                }
                container.addChild(tile);
            }
            if (tile == null) {
                Log2.error("ForecastPanel.updateContent(), tile is null, i=" + i + ", this.update skipped, date=" + date);
                return;
            }
            // Widths come from floored running edges, so they sum exactly to the floored total
            // with no gaps: with tileSize 166.15, tiles 0 to 5 get 166 and tile 6 gets 1163 - 996
            // = 167.
            float prevWidth = currentX;
            currentX += this.tileSize;
            int w = (int)(Math.floor(currentX) - Math.floor(prevWidth));
            // Last tile is dimmed and first highlighted; a single tile is both.
            if (i + 1 == tileCount) {
                isDim = true;
            }
            if (i == 0) {
                isHigh = true;
            }
            tile.isHighlighted = isHigh;
            tile.isDimmed = isDim;
            tile.setTileWidth(w);
            tile.setHeight(this.m_tileContainer.getHeight());
            // Set when a first-tile index exists and i lies in [m_firstTileIndex,
            // forecastDayCount).
            tile.hasNoForecast = this.m_firstTileIndex != -1 && i >= this.m_firstTileIndex && i < this.forecastDayCount;
            // The tile's moment is pinned to the location's time zone and this tile's day, and
            // locked to local time before it is applied.
            Moment m = tile.updateFocus();
            m.setTimeZone(timeZone);
            m.setLocalDay(date);
            m.setLocalLock(true);
            m.apply();
            // Refreshed after its day is set so the tile draws the new date.
            tile.requestRefresh();
            tile.refresh();
            // Next tile is the following day, 86,400,000 ms later.
            date += 24 * 60 * 60 * 1000L;
        }
        // Stored unrounded; updateMargins floors it when placing the right margin.
        this.contentWidth = currentX;
        this.updateMargins();
        container.requestUpdate();
        container.refresh();
        this.refreshTileVisibility();
    }

    /**
     * Acts when the pressed-or-focused state changes: it shows or hides the focus line and adds or
     * removes keyListener on the stage. With no stage nothing changes, and an unchanged state
     * returns early, so the listener is never added twice.
     */
    private void updateTimerState() {
        if (this.getStage() == null) {
            return;
        }
        boolean isActive = this.pressed || this.focused;
        if (this.timerRunning == isActive) {
            return;
        }
        this.timerRunning = isActive;
        if (this.focusLine != null) {
            (this.focusLine).setVisible3(isActive);
        }
        if (isActive) {
            (this.getStage().getOnKeyEvent()).add(this.keyListener);
        }
        else {
            (this.getStage().getOnKeyEvent()).remove(this.keyListener);
        }
    }

    /**
     * Stops and re-arms refreshTimer with the delay to just past the next local midnight in the
     * moment's time zone.
     */
    private void updateRefreshTimer() {
        (this.refreshTimer).stop();
        long startingTime = TimeUtil.getLocalNow(this.moment.getTimeZone());
        long nextDayDelay = this.getMillisToNextDay(startingTime);
        (this.refreshTimer).setDelay(nextDayDelay);
        (this.refreshTimer).start();
    }

    /**
     * Delay to one second past trimToDay(startingTime) plus a day; if that trim gives the day's
     * start, 10:00:00 yields 14 h 0 min 1 s, or 50,401,000 ms. The extra second puts the reload
     * inside the new day.
     */
    private long getMillisToNextDay(long startingTime) {
        long nextDay = TimeUtil.trimToDay(startingTime) + 24 * 60 * 60 * 1000 + 1000;
        return nextDay - startingTime;
    }

    /**
     * Maps the moment's day to a tile index and moves the selected flag there. Returns early when
     * the index or the tile is unchanged; an out-of-range day or an empty row clears the selection
     * to -1. Scrolls to the new tile only with autoScroll on, then repositions the selection
     * visuals.
     */
    private void updateSelectedTile() {
        int index = this.getSelectedDayIndex();
        if (this.selectedIndex != -1 && this.selectedIndex == index) {
            return;
        }
        if (index != -1) {
            index = index;
        }
        else {
            index = -1;
        }
        DayTile tile = null;
        if (index != -1 && this.m_tileContainer.getChildren().size() != 0) {
            tile = (DayTile)this.m_tileContainer.getChildAt(index);
        }
        if (this.selectedTile == tile) {
            return;
        }
        if (this.selectedTile != null) {
            (this.selectedTile).setSelected(false);
        }
        if (tile != null) {
            tile.setSelected(true);
        }
        else {
            index = -1;
        }
        this.selectedTile = tile;
        this.selectedIndex = index;
        if (this.selectedTile != null && this.autoScroll) {
            this.scrollToSelected();
        }
        this.updateSelection();
    }

    /**
     * Re-runs the horizontal visibility check for the first visibleTileCount children, skipping
     * tiles whose visibility is locked; a missing child is logged and skipped.
     */
    private void refreshTileVisibility() {
        DisplayObjectContainer container = this.m_tileContainer;
        int lim = (int)this.visibleTileCount;
        for (int i = 0; i < lim; ++i) {
            DayTile tile = (DayTile)container.getChildAt(i);
            if (tile == null) {
                Log2.error("ForecastPanel, tile missing, i=" + i);
            }
            else {
                if (tile.isVisibilityLocked()) {
                    continue;
                }
                this.onKeyUp(tile);
            }
        }
    }

    /**
     * Floors to whole pixels before moving the content layer, so -250.7 becomes -251, then
     * rechecks which tiles show.
     */
    private void setScrollPosition(float position) {
        position = (float)Math.floor(position);
        this.m_contentLayer.setX(position);
        this.refreshTileVisibility();
    }

    /**
     * Quad is marginWidth wide; its 40 height is replaced by the caller with the row height.
     */
    private ColorQuad createMarginTile() {
        this.getStage().getDisplayController().getScale();
        ColorQuad tile  = new ColorQuad();
        tile.setSize((float)this.marginWidth, 40.0f);
        return tile;
    }

    /**
     * Pops children from the end until the row is empty; the tiles list keeps them for reuse.
     */
    private void removeAllTiles() {
        for (RsControl container = this.m_tileContainer; container.getChildren().size() != 0; container.removeChild(container.getChildAt(container.getChildren().size() - 1))) {
        }
    }

    /**
     * Creates the paging scroller and hooks the skin, system and (debug) day-change listeners. The
     * refresh timer's 1 s delay is replaced on the first reload. Height is 48 scaled units on
     * phones or 70 otherwise, floored: scale 2.75 on a phone gives 132.
     */
    @Override
    protected void onInitialize() {
        this.scroller  = new Scroller();
        this.scroller.onScroll.add(this.scrollListener);
        this.scroller.onScrollStop.add(this.scrollStopListener);
        this.scroller.pagingEnabled = true;
        this.scroller.snapEnabled = true;
        this.scroller.flingEnabled = true;
        Scroller scroller = this.scroller;
        int margin = this.marginWidth;
        scroller.setMargin(margin);

        this.scroller.attach(this);
        (SkinManager.getInstance().onChange).add(this.skinListener);
        (SystemInfo.onChange).add(this.timeChangeListener);
        if (Debug.enabled) {
            (TimeUtil.onDayChange).add(this.dayChangedListener);
        }
        this.refreshTimer  = new Timer(1000L);
        (this.refreshTimer.getOnTick()).add(this.timerListener);

        DisplayController dc = this.getStage().getDisplayController();
        float scale = dc.getScale();
        float h = Config.phone ? 48.0f * scale : scale * 70.0f;
        h = (float)Math.floor(h);
        this.setHeight(h);
    }

    /**
     * Skips invisible or detached panels. Tile geometry is rebuilt only when children changed or a
     * redraw is pending; selection and hit area are updated on every pass.
     */
    @Override
    protected void onLayout()
    {
        if (!this.isVisible()) {
            return;
        }
        if (this.getStage() == null) {
            return;
        }
        DisplayController displayController = this.getStage().getDisplayController();
        float scale = displayController.getScale();
        if (this.childrenChanged || this.redrawPending) {
            // Tile width is 74, 94 or 114 scaled units, floored: 74 on phones, 94 in portrait and
            // 114 in landscape on larger screens.
            this.tileWidthPlusMargins = (float)Math.floor(74.0f * scale);
            if (!Config.phone) {
                if (this.getStage().isPortrait()) {
                    this.tileWidthPlusMargins = (float)Math.floor(scale * 94.0f);
                }
                else {
                    this.tileWidthPlusMargins = (float)Math.floor(scale * 114.0f);
                }
            }
            float panelWidth = this.getWidth();
            float tileWidthPlusMargins = this.tileWidthPlusMargins;
            // Counts the tiles that fit while leaving room for half a tile: panel 1080 with tile
            // 148 gives floor(1006 / 148) = 6, so tileSize is 1080 / 6.5 ≈ 166.15 and the scroller
            // offset is half that.
            int maxTiles = (int)Math.floor((panelWidth - tileWidthPlusMargins / 2.0f) / tileWidthPlusMargins);
            this.visibleTileCount = this.forecastDayCount;
            panelWidth = this.getWidth();
            float tileSize = panelWidth / ((float)maxTiles + 0.5f);
            this.tileSize = tileSize;
            float marginForTileCount = tileSize / 2.0f;
            // When all forecast days fit, or forceLayout is set, exactly maxTiles tiles fill the
            // width with no offset (1080 / 6 = 180 each); otherwise every forecast day is built
            // and the row scrolls.
            if (this.forceLayout || this.visibleTileCount <= maxTiles) {
                this.visibleTileCount = maxTiles;
                this.tileSize = this.getWidth() / (float)maxTiles;
                marginForTileCount = 0.0f;
            }
            if (this.pageCount != (int)maxTiles) {
                this.pageCount = (int)maxTiles;
            }
            // The row height must be set before updateContent, which copies it to the tiles and
            // margins.
            this.m_tileContainer.setHeight(this.getHeight());
            this.updateContent();
            this.m_tileContainer.refresh();
            float panelWidth2 = 0;
            // In right-to-left layout the row is anchored at the panel's right edge.
            if (SystemInfo.isRtl) {
                panelWidth2 = this.getWidth();
            }
            this.m_tileContainer.setX(panelWidth2);
            // The scroller gets the item count and size, the page size and the half-tile offset so
            // its positions match the tile row.
            this.scroller.setItemCount(this.visibleTileCount);
            this.scroller.setItemSize(this.tileSize);
            this.scroller.setPageSize(this.pageCount);
            this.scroller.setOffset(marginForTileCount);
            this.scroller.setViewportWidth(this.getWidth());
            this.updateSelectedTile();
            this.scrollToSelected();
        }
        this.updateSelection();
        if (Debug.verbose) {
        }
        // Hit area covers the whole panel and follows its size.
        if (this.getHitArea() == null) {
            this.setHitArea(new Rectangle((float)0.0, (float)0.0, this.getWidth(), this.getHeight()));
        }
        else {
            (this.getHitArea()).setWidth(this.getWidth());
            (this.getHitArea()).setHeight(this.getHeight());
        }
    }

    /**
     * Steps back one day unless the result falls at or before the start of tomorrow. In that case
     * a live moment on a first, non-repeated press hands focus to the control on the left, and
     * otherwise the moment goes live. E.g. noon three days ahead moves to noon two days ahead;
     * noon tomorrow goes live.
     */
    private void handleLeftKey(AppKeyEvent e) {
        long t = TimeUtil.getLocalNow(this.moment.getTimeZone());

        t = TimeUtil.trimToDay(t);
        t = t + 24 * 60 * 60 * 1000;
        long localTimeMs = this.moment.getLocalTimeMs();

        localTimeMs = localTimeMs - 24 * 60 * 60 * 1000;
        if (localTimeMs <= t) {
            if (this.moment.isLive() && e.getKeyEvent().getRepeatCount() == 0) {
                ((this.getStage().getDisplayController()).getFocusManager()).focusLeft();
            }
            else {
                this.moment.goLive();
            }
        }
        else {
            this.moment.setLocalDay(localTimeMs);
            this.moment.apply();
        }
    }

    /**
     * Shows the tile only while it intersects the panel horizontally.
     */
    public void onKeyUp(DayTile tile) {
        boolean visible;
        // Screen x of the tile is the content layer's scroll plus the row offset plus the tile's
        // x; in RTL the panel width replaces the row offset. E.g. scroll -500 with a tile at 332
        // of width 166 gives -168 to -2, so the tile is hidden.
        float x = this.m_contentLayer.getX() + this.m_tileContainer.getX() + tile.getX();
        if (SystemInfo.isRtl) {
            x = this.m_contentLayer.getX() + this.getWidth() + tile.getX();
        }
        float w = tile.getWidth();
        float y = x + w;
        if (y < 0.0f) {
            visible = false;
        }
        else {
            float tileMargin = 0.0f;
            if (x > this.getWidth() - tileMargin) {
                visible = false;
            }
            else {
                visible = true;
            }
        }
        // Only a change of state touches the tile; a tile that just became visible is refreshed.
        if (tile.isVisible() != visible) {
            tile.setVisible3(visible);
            if (visible) {
                tile.refresh();
            }
        }
    }

    /**
     * Undoes onStageAdded's subscriptions and, if keyListener is registered, removes it and clears
     * timerRunning so a later attach can add it again.
     */
    @Override
    protected void onStageRemoved()
    {

        this.getStage().getDisplayController().getOnChange().remove(this.themeListener);
        this.moment.onChange.remove(this.selectionListener);
        this.location.onChange.remove(this.locationDeltaListener);
        if (this.timerRunning) {
            (this.getStage().getOnKeyEvent()).remove(this.keyListener);
            this.timerRunning = false;
        }
        super.onStageRemoved();
    }

    /**
     * Adds the focus line once, when focus navigation is on and not headless, then subscribes to
     * theme, moment and location changes, loads the forecast and re-syncs key handling.
     */
    @Override
    protected void onStageAdded()
    {
        super.onStageAdded();

        if (Config.focusNavigation && !Debug.headless && this.focusLine == null) {
            this.focusLine  = new BottomLine(this);
            this.focusLine.setVisible3(false);
            this.addChild(this.focusLine);
        }

        this.getStage().getDisplayController().getOnChange().add(this.themeListener);
        this.moment.onChange.add(this.selectionListener);
        this.location.onChange.add(this.locationDeltaListener);
        this.reloadForecast();
        this.updateTimerState();
    }

    /**
     * Releases the scroller, the skin, system and day-change subscriptions and the timer. location
     * is cleared, so reloadForecast must not run afterward.
     */
    @Override
    protected void onDispose()
    {
        if (this.scroller != null) {
            this.scroller.onScrollStop.remove(this.scrollStopListener);
            this.scroller.onScroll.remove(this.scrollListener);
            this.scroller.detach();
            this.scroller.dispose();
            this.scroller = null;
        }
        (SkinManager.getInstance().onChange).remove(this.skinListener);
        (SystemInfo.onChange).remove(this.timeChangeListener);
        if (Debug.enabled) {
            (TimeUtil.onDayChange).remove(this.dayChangedListener);
        }
        if (this.refreshTimer != null) {
            (this.refreshTimer.getOnTick()).remove(this.timerListener);
            this.refreshTimer.stop();
        }
        this.location = null;
    }

    private int getForecastDayCount() {
        return this.location.weather.forecast.findForecastDayCount();
    }

    /**
     * Whole-day offset of the moment from today, accepted only within the built tiles: two days
     * ahead with 10 tiles gives 2, ten days ahead gives -1.
     */
    private int getSelectedDayIndex() {
        long deltaMs = TimeUtil.getDayDelta(this.moment.getLocalDay(), this.todayDate);
        if (deltaMs >= 0 && deltaMs <= (long)(this.visibleTileCount - 1)) {
            return (int)deltaMs;
        }
        return -1;
    }

    /**
     * Places the left quad just before the row and the right quad at the row's floored end. In RTL
     * the left quad goes to the row x minus the row width minus its own width, and the right quad
     * to the row x. Does nothing until the margins exist.
     */
    private void updateMargins() {
        boolean rtl = SystemInfo.isRtl;

        ColorQuad leftMargin = this.leftMarginTile;
        if (leftMargin != null) {
            float x = (float)Math.floor(-leftMargin.getQuadWidth());
            if (rtl) {
                x = this.m_tileContainer.getX() - this.m_tileContainer.getWidth() - (float)Math.floor(this.leftMarginTile.getQuadWidth());
            }
            this.leftMarginTile.setX(x);
            x = (float)Math.floor(this.contentWidth);
            if (rtl) {
                x = this.m_tileContainer.getX();
            }
            this.rightMarginTile.setX(x);
        }
    }

    /**
     * Turning it on scrolls to the current selection at once; turning it off leaves the position.
     */
    public void setAutoScroll(boolean active) {
        if (this.autoScroll == active) {
            return;
        }
        this.autoScroll = active;
        if (active) {
            this.scrollToSelected();
        }
    }

    /**
     * A change invalidates and drops all tiles so the next layout rebuilds the row.
     */
    public void setCompact(boolean compact) {
        if (this.compact == compact) {
            return;
        }
        this.compact = compact;
        this.invalidate();
        this.removeAllTiles();
    }

    public Location getModel() {
        return this.location;
    }

    /** The day the panel shows selected: the panel's moment. */
    public Moment getDaySelection() {
        return this.moment;
    }

    /**
     * Selected tile instance
     * @return
     */
    public DayTile getSelectedTile() {
        return this.selectedTile;
    }

    public boolean isCompact() {
        return this.compact;
    }

    public void onKeyDown(DayTile tile) {
        this.scrollToSelected();
    }

    @Override
    public void setVisible3(boolean v)
    {
        if (this.isVisible() == v) {
            return;
        }
        super.setVisible3(v);
        if (this.parent == null) {
            return;
        }
        if (v) {
            this.reloadForecast();
        }
        return;
    }

    /**
     * Marks children changed so onLayout rebuilds the geometry, and drops the tiles so each is
     * re-added with the new hasNoForecast range.
     */
    public void setFirstTileIndex(int firstTileIndex) {
        if (this.m_firstTileIndex == firstTileIndex) {
            return;
        }
        this.m_firstTileIndex = firstTileIndex;
        this.markChildrenChanged();
        this.removeAllTiles();
    }

    /**
     * Key handling and the focus line follow focus through updateTimerState.
     */
    public void setFocused(boolean v) {
        this.focused = v;
        this.updateTimerState();
    }

    /**
     * A selected tile takes the pressed state in place of the panel; releasing clears the panel's
     * own flag. Key handling is then re-synced and an update requested.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (this.pressed == pressed) {
            return;
        }
        if (!pressed) {
            super.setPressed(false);
        }
        else if (this.selectedTile == null) {
            super.setPressed(true);
        }
        else {
            (this.selectedTile).setPressed(true);
        }
        this.updateTimerState();
        this.requestUpdate();
    }

    private boolean portraitMode = true;

    /** The panel lays its tiles out for a portrait screen, else for a landscape one. */
    public void setPortraitMode(boolean value) {
        if (portraitMode == value) return;
        portraitMode = value;
        invalidate();
    }

    /** The stage's display mode (Stage.DISPLAY_PORTRAIT or DISPLAY_LANDSCAPE). */
    public void setDisplayMode(int mode) {
        setPortraitMode(mode == rs.lib.mp.pixi.Stage.DISPLAY_PORTRAIT);
    }
}
