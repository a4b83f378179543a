/*
 * Lays out a moment's weather details as horizontally paged cards: a Temperature controller sits
 * on the main page, and part views, created lazily per key from partClasses, fill that page and
 * further ones. onLayout picks the key list (full, reduced or detailed), decides how many parts
 * each page holds and where the provider part goes when busy, then sizes pages, background and hit
 * area. Model, unit and language events lead to refreshParts, which refreshes the controller and
 * attached parts and requests a new layout. The controller exists only after onInitialize, so
 * every refresh or style change needs it first.
 */
package weather.inspector.parts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import engine.core.Config;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import n.a.text.glyph.TextField;
import base.core.units.UnitManager;

import app.moment.view.MomentBaseView;
import app.scene.indicator.MomentTextView;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.view.RsControl;
import rs.lib.gl.view.layout.HorizontalLayout;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.ObjectUtil;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;

public class MomentInspector extends MomentBaseView {
	/**
	 * Key order is display order; a detailed inspector always uses this list.
	 */
	private static String[] summaryKeys = { "description", "wind", "feelsLike",
			"pressure", "water", "humidity", "uvIndex", "visibility",
			"dewPoint", "updateTime", "provider", "sunRiseSet", "dayLength",
			"moonPhase" };

	/**
	 * Used in reduced mode unless detailed; it has forecastProvider where the full list has
	 * provider.
	 */
	private static String[] reducedSummaryKeys = { "description", "wind",
			"feelsLike", "water", "pressure", "humidity", "forecastProvider" };

	/**
	 * createPart instantiates these classes by reflection, so each needs an accessible no-argument
	 * constructor.
	 */
	private static Map<String, Class<?>> partClasses = new HashMap<String, Class<?>>();

	static {
		partClasses.put("location", LocationTitle.class);
		partClasses.put("wind", WindPart.class);
		partClasses.put("description", DescriptionPart.class);
		partClasses.put("feelsLike", FeelsLikePart.class);
		partClasses.put("pressure", PressureArrow.class);
		partClasses.put("humidity", HumidityPart.class);
		partClasses.put("water", WaterPart.class);
		partClasses.put("uvIndex", UvIndexPart.class);
		partClasses.put("visibility", VisibilityPart.class);
		partClasses.put("dewPoint", DewPointPart.class);
		partClasses.put("updateTime", UpdateTime.class);
		partClasses.put("provider", WeatherLinkButton.class);
		partClasses.put("sunRiseSet", SunRiseSet.class);
		partClasses.put("dayLength", DayLengthPart.class);
		partClasses.put("moonPhase", MoonPhase.class);
		partClasses.put("forecastProvider", ForecastProviderPart.class);
	}

	public FontStyle stage;

	public FontStyle atlas;

	public FontStyle overlayStage;

	private RsControl mainPage;

	/**
	 * When set, it is centred at the top and its height pushes the controller down.
	 */
	private InfoItem topPart;

	private Temperature controller;

	/**
	 * A location change or full delta recomputes busy before refreshing; weather or day changes
	 * only refresh the parts.
	 */
	private EventListener<Event> onModelChange = new EventListener<Event>() {
		public void onEvent(Event e) {
			MomentModelDelta delta = (MomentModelDelta) ((DataEvent) e).data;
			if (delta.all || delta.location != null) {
				MomentInspector.this.onWeatherUpdated();
				return;
			}
			if (delta.all || delta.weather || delta.day) {
				MomentInspector.this.refreshParts();
			}
		}
	};

	private EventListener<Event> onUnitsChange = new EventListener<Event>() {
		public void onEvent(Event e) {
			// The refresh is deferred through the thread controller rather than run inside the
			// event dispatch.
			MomentInspector.this.getThreadController().post(new Runnable() {
				public void run() {
					MomentInspector.this.refreshParts();
				}
			});
		}
	};

	private EventListener<Event> onLanguageChange = new EventListener<Event>() {
		public void onEvent(Event e) {
			MomentInspector.this.getThreadController().post(new Runnable() {
				public void run() {
					MomentInspector.this.refreshParts();
				}
			});
		}
	};

	private EventListener<Event> onScaleChange = new EventListener<Event>() {
		public void onEvent(Event e) {
			// On each scroll change the container is shifted horizontally to the floored scroll
			// position.
			MomentInspector.this
					.setTopInset(MomentInspector.this.layout.getScrollPosition());
		}
	};

	private EventListener<Event> onPaddingChange = new EventListener<Event>() {
		public void onEvent(Event e) {
			// On page change the background tile follows the current page, then changeSignal
			// listeners are notified.
			if (MomentInspector.this.background != null) {
				MomentInspector.this.background
						.setSelectedIndex(MomentInspector.this.layout.getCurrentPage());
			}
			MomentInspector.this.changeSignal.dispatch(null);
		}
	};

	/**
	 * One part per key, filled by getPart; being in the map does not mean a part is attached.
	 */
	private Map<String, InfoItem> partsByKey;

	public MomentInspector(MomentModel model) {
		super(model);
		this.partsByKey = new HashMap<String, InfoItem>();
		this.name = "inspector";
		// itemCount sets page capacity in onLayout: the first page takes itemCount - 1 parts and
		// later pages itemCount + 1, so 5 then 7 normally and 6 then 8 in reduced mode.
		this.itemCount = 6;
		if (Config.reducedMode) {
			this.itemCount = 7;
		}
	}

	private RsControl createPageView() {
		RsControl pageView = new RsControl();
		this.controller = new Temperature();
		this.controller.attach(this, pageView);
		return pageView;
	}

	private void onWeatherUpdated() {
		// busy is true only when the current weather's last provider id equals "owm"; onLayout
		// then inserts the provider part on the first page.
		this.busy = ObjectUtil.equal(this.model.location.weather.current
				.getLastResponseProviderId(), "owm");

		refreshParts();
	}

	private void refreshParts() {
		this.controller.refresh();
		Iterator<Map.Entry<String, InfoItem>> it = this.partsByKey.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, InfoItem> entry = it.next();
			InfoItem part = entry.getValue();
			// Parts that onLayout has not attached yet are skipped.
			if (part.isAttached()) {
				part.refresh();
			}
		}
		// A layout is requested because refreshed texts can change size and visibility.
		this.requestUpdate();
	}

	private void setTopInset(float topInset) {
		this.container.setX((float) Math.floor(topInset));
	}

	@Override
	protected void onBeforeDispose() {
		if (this.layout != null) {
			// Listeners come off before the layout is disposed, so it no longer calls back into
			// this inspector.
			this.layout.onPageChange.remove(this.onPaddingChange);
			this.layout.onScrollChange.remove(this.onScaleChange);
			this.layout.dispose();
		}
		Iterator<Map.Entry<String, InfoItem>> it = this.partsByKey.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, InfoItem> entry = it.next();
			InfoItem part = entry.getValue();
			if (part.isAttached()) {
				part.detach();
			}
		}
		// Clearing the map makes any later getPart build fresh parts.
		this.partsByKey.clear();
		super.onBeforeDispose();
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		// Fonts are copied first so part views created later see the skin's fonts in stage, atlas
		// and overlayStage.
		syncSkinFonts();
		float g = getRenderer().getUiManager().getDpiScale();
		((HorizontalLayout) this.container.getLayout())
				.setMargin(8.0F * g);
		this.layout.onScrollChange.add(this.onScaleChange);
		this.layout.onPageChange.add(this.onPaddingChange);
		this.layout.setDirection(1);
		this.layout.setScrollPosition(0.0F);

		// The page built here holds the Temperature controller and is added to both pages and the
		// container.
		this.mainPage = createPageView();

		this.pages.add(this.mainPage);
		this.container.addChild(this.mainPage);

		// At dpi scale 2 the inspector is at least 550 tall and the container at least 200 wide; a
		// detailed inspector is at least 600 wide.
		setPreferredHeight(275.0F * g);
		this.container.setMinWidth(100.0F * g);
		// A detailed inspector (the tablet's, aligned right beside the screen's left column) is a card of its own width.
		if (this.detailed) setMinWidth(300.0F * g);
	}

	@Override
	protected void onLayout() {
		if (this.layout == null) return;
		float g = getRenderer().getUiManager().getDpiScale();
		float padding = 4.0F * g;
		float spacingY = 25.0F * g;
		float w = getWidth();
		// Example: width 300 at scale 1 gives padding 4 and content width 300 - 16 = 284.
		w -= 4.0F * padding;
		int intPadding = (int) padding;
		float pagesHeight;
		if (this.topPart != null) {
			DisplayObject partView = this.topPart.getView();
			partView.setX(w / 2.0F - DisplayUtil.instance.getWidth(partView) / 2.0F);
			partView.setY(0.0F);
			pagesHeight = DisplayUtil.instance.getHeight(partView) + intPadding + 0.0F;
		} else {
			pagesHeight = 0.0F;
		}
		DisplayObject view = this.controller.getView();
		float x = w / 2.0F - DisplayUtil.instance.getWidth(view) / 2.0F;
		// The controller starts 4g above the top part's bottom, or at -4g with no top part, and is
		// moved only while it sits on the main page.
		float y = pagesHeight + -4.0F * g;
		if (view.parent == this.mainPage) {
			view.setX((float) Math.floor(x));
			view.setY((float) Math.floor(y));
		}
		float pageY = view.getY() + DisplayUtil.instance.getHeight(view);
		// Example: itemCount 6, no list size, not busy gives p 4, so the first page closes after
		// five visible parts (count 0 to 4); busy raises p to 5, leaving a sixth slot for the
		// provider part.
		int p = itemCount - 2;
		// The host may set how many parts the first page lists (itemCount - 2 plus one by default).
		if (momentListSize > 0) p = momentListSize - 1;
		if (this.busy) {
			p++;
		}
		RsControl page = null;
		InfoItem providerPart = getPart("provider");
		String[] keys = summaryKeys;
		if (Config.reducedMode) {
			keys = reducedSummaryKeys;
		}
		// A detailed inspector lists every part, also in reduced mode.
		if (detailed) keys = summaryKeys;
		int n = keys.length;
		int count = 0;
		pagesHeight = 0.0F;
		int pageIndex = 0;
		boolean addProvider = false;
		for (int i = 0; i < n; i++) {
			// on the first page the provider part is moved in at position p
			boolean insertProvider = this.busy && pageIndex == 0 && count == p;
			InfoItem part = getPart(keys[i]);
			if (!insertProvider) {
				if (part == providerPart && addProvider) continue;
			} else if (!addProvider) {
				i--;
				part = providerPart;
				addProvider = true;
			}
			// Pages are reused by index; a new one is created and added to the container only when
			// the parts run past the existing pages.
			if (pageIndex < this.pages.size()) {
				page = this.pages.get(pageIndex);
			} else {
				page = new RsControl();
				this.container.addChild(page);
				this.pages.add(page);
			}
			// Attaching is lazy, so a part's view first exists at its first layout.
			if (!part.isAttached()) {
				part.attach(this, page);
			}
			view = part.getView();
			// Only visible views are placed and counted, so hidden parts take no slot; a visible
			// view without a parent after attach throws with the part's details.
			if (view.isVisible()) {
				if (view.parent == null) {
					throw new RuntimeException("view.parent is null, view="
							+ view + ", part=" + part
							+ ", attached=" + part.isAttached());
				}
				// The page split moves with visibility and busy, so a view attached earlier is
				// moved to the page it now falls on.
				if (view.parent != page) {
					view.parent.removeChild(view);
					page.addChild(view);
				}
				if ((view instanceof RsControl)) {
					((RsControl) view).refresh();
				}
				if (!LocaleManager.rtl) {
					view.setX((float) Math.floor(padding));
				} else {
					float widthView = DisplayUtil.instance.getWidth(view);
					view.setX((float) Math.floor(w - widthView - padding));
				}
				view.setY(pageY);
				float bottom = pageY + (int) Math.max(0, DisplayUtil.instance.getHeight(view));
				float next = bottom + intPadding;
				// pagesHeight keeps the largest next over all pages, so the last page's target is
				// at least as tall as any earlier page's content plus padding.
				pagesHeight = Math.max(pagesHeight, next);
				// A page closes when its last slot fills and keys remain: it is sized to its last
				// bottom, p switches to itemCount, and the next page starts one padding down.
				boolean nextPage = (count == p) && (i + 1 < n);
				if (nextPage) {
					page.setTarget(w, bottom);
					page.refresh();
					p = itemCount;
					pageIndex++;
					count = 0;
					pageY = intPadding;
				} else {
					count++;
					pageY = next;
				}
			}
		}
		page.setTarget(w, pagesHeight);
		page.refresh();
		// Pages past the last used one leave the container and the list; i and size step back
		// after each removal.
		for (int i = pageIndex + 1, size = this.pages.size(); i < size; i++) {
			page = this.pages.get(i);
			this.container.removeChild(page);
			if (this.mainPage == page) {
				Log2.warning("main page removed");
			}
			this.pages.remove(i);
			i--;
			size--;
		}
		this.layout.setPageCount(this.pages.size());
		this.layout.setPageSpacing(spacingY);
		this.layout.setPageWidth(w);
		((HorizontalLayout) this.container.getLayout()).setGap(spacingY);
		this.container.requestUpdate();
		this.container.refresh();
		// With the background on stage its height is added, e.g. container 300 and background 40
		// give 340.
		int heightFinal = (int) this.container.getCurrentHeight();
		if ((this.background != null) && (this.background.parent != null)) {
			this.background.setTileCount(this.pages.size());
			this.background.setY(this.container.getCurrentHeight());
			this.background.setWidth(getWidth());
			this.background.refresh();
			heightFinal = (int) (heightFinal + this.background.getCurrentHeight());
		}
		// Clamps the current page when fewer pages remain, e.g. from page 3 to page 1 when two
		// pages are left.
		if (this.layout.getCurrentPage() > this.pages.size() - 1) {
			this.layout.setCurrentPage(this.pages.size() - 1);
		}
		// When filling the width, itemGroup spans the whole inspector and serves as its hit area.
		if (this.fillWidth) {
			this.itemGroup.setX(0.0F);
			this.itemGroup.setY(0.0F);
			this.itemGroup.setWidth(getWidth());
			this.itemGroup.setHeight(heightFinal);
			setHitArea(this.itemGroup);
		}
		DisplayUtil.instance.setSize(this.topLayer, getWidth(), heightFinal);
		applySize(getWidth(), heightFinal, false);
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		this.model.onChange.add(this.onModelChange);
		UnitManager.getInstance().onChange.add(this.onUnitsChange);
		LocaleManager.onChange.add(this.onLanguageChange);
		onWeatherUpdated();
	}

	@Override
	protected void onStageRemoved() {
		this.model.onChange.remove(this.onModelChange);
		UnitManager.getInstance().onChange.remove(this.onUnitsChange);
		LocaleManager.onChange.remove(this.onLanguageChange);
		super.onStageRemoved();
	}

	@Override
	public void requestUpdate() {
		super.requestUpdate();
		// The container is invalidated too, so both the inspector and its pages relayout.
		if (this.container != null) this.container.requestUpdate();
	}

	@Override
	protected TextField doGetContent() {
		// The content is the controller's view, cast to TextField.
		return (TextField) this.controller.getView();
	}

	@Override
	protected void onStyleChange() {
		// Style changes restyle the controller and attached parts without refreshing their data.
		this.controller.relayout();
		Iterator<Map.Entry<String, InfoItem>> it = this.partsByKey.entrySet().iterator();
		while (true) {
			if (!it.hasNext()) return;
			Map.Entry<String, InfoItem> entry = it.next();
			InfoItem part = entry.getValue();
			if (part.isAttached()) {
				part.relayout();
			}
		}
	}

	private InfoItem createPart(String key) {
		// A key missing from partClasses leaves a null class, and the newInstance call then throws
		// NullPointerException; checked reflection errors are rethrown unchecked.
		Class<?> partClass = partClasses.get(key);
		try {
			return (InfoItem) partClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private InfoItem getPart(String key) {
		// Each key yields one cached part until onBeforeDispose clears the map.
		InfoItem part = this.partsByKey.get(key);
		if (part == null) {
			part = createPart(key);
			this.partsByKey.put(key, part);
		}
		return part;
	}

	@Override
	protected MomentTextView doGetHeader() {
		return null;
	}

	/** The text font the skin sets; the parts read it as {@link #stage}. */
	public FontStyle textFont;

	/** The button and secondary text font the skin sets; the parts read it as {@link #atlas}. */
	public FontStyle subtitleFont;

	/** The large temperature font the skin sets; also {@link #overlayStage}. */
	public FontStyle largeFont;

	/** Copies the skin's fonts (set before initialization) to the names the parts read. */
	private void syncSkinFonts() {
		// A font the skin leaves null keeps its current value.
		if (this.textFont != null) this.stage = this.textFont;
		if (this.subtitleFont != null) this.atlas = this.subtitleFont;
		if (this.largeFont != null) this.overlayStage = this.largeFont;
	}

	/** The style colour from the stage controller. */
	public int getColor3() {
		return getStyleColor();
	}

	/** The style alpha from the stage controller. */
	public float getAlpha2() {
		return getStyleAlpha();
	}

	/** The moment model the parts show. */
	public MomentModel getMoment() {
		return getModel();
	}

	/** Whether a part may open a web link: the inspector is live on a stage, and not on TV. */
	public boolean isLinkAllowed() {
		return !isDisposed() && getStage() != null && !Config.isTvMode;
	}

	/** The stage the inspector is drawn on (its UI manager holds the dpi scale). */
	protected rs.lib.mp.pixi.Stage getRenderer() {
		return requireStage();
	}

	/** The height the inspector takes at least. */
	protected void setPreferredHeight(float value) {
		setMinY(value);
	}

	/** Parts the first page lists (the tablet's HostSettings); 0 keeps the item count's. */
	public int momentListSize;

	/**
	 * Chooses the full key list in onLayout and, at initialization, the 300g minimum width.
	 */
	private boolean detailed;

	/** A detailed inspector lists all its parts, even in reduced mode. */
	public void setDetailed(boolean value) {
		// An unchanged value returns early; a change requests an update so onLayout picks its keys
		// again.
		if (detailed == value) return;
		detailed = value;
		requestUpdate();
	}
}
