/*
 * Builds a paged weather details view for one moment: a header area with an icon section,
 * temperature and wind, then detail rows in two columns split over horizontally scrolled pages.
 * Rows are created lazily by key from a class table, attached to pages in onLayout, and refreshed
 * when the moment model, units or language change. When the last response came from provider id
 * "owm", the busy flag gives the first page one more row and puts the provider row in its last
 * cell.
 */
package app.weather.details.rows;

import java.util.HashMap;
import java.util.Map;

import app.scene.indicator.MomentTextView;
import app.moment.view.MomentBaseView;

import app.main.App;
import n.a.text.glyph.TextField;
import rs.lib.mp.event.DataEvent;
import base.core.units.UnitManager;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.view.RsControl;
import rs.lib.gl.view.layout.HorizontalLayout;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.ObjectUtil;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;

/**
 * Weather details panel. Contains header with main weather info and data rows.
 */
public class WeatherDetailsPanel extends MomentBaseView {
	/**
	 * Sets the order in which onLayout places rows. Each key needs an entry in rowClasses, or
	 * createRow fails on a null class.
	 */
	private static String[] detailKeys = new String[]{"description", "feelsLike", "pressure", "water", "humidity",
					"uvIndex", "visibility", "dewPoint", "updateTime", "provider", "sunRise", "sunSet",
					"dayLength",
					"moonPhase"};

	/**
	 * Maps a row key to the DetailItem subclass that createRow builds through its no-argument
	 * constructor.
	 */
	private static Map<String, Class<?>> rowClasses = new HashMap();


	static {
		rowClasses.put("description", DescriptionRow.class);
		rowClasses.put("feelsLike", FeelsLikeRow.class);
		rowClasses.put("pressure", PressureItem.class);
		rowClasses.put("humidity", HumidityRow.class);
		rowClasses.put("water", WaterRow.class);
		rowClasses.put("uvIndex", UvIndexItem.class);
		rowClasses.put("visibility", VisibilityItem.class);
		rowClasses.put("dewPoint", DewPointRow.class);
		rowClasses.put("updateTime", UpdateTimeItem.class);
		rowClasses.put("provider", ProviderItem.class);
		rowClasses.put("sunRise", SunriseItem.class);
		rowClasses.put("sunSet", SunsetItem.class);
		rowClasses.put("dayLength", DayLengthRow.class);
		rowClasses.put("moonPhase", MoonPhaseRow.class);
	}


	public int textColor = 0xffffff;
	/**
	 * createLabel uses labelParent; WindLayout uses primaryParent and valueParent. These styles
	 * must be set before either runs.
	 */
	public FontStyle labelParent;
	public FontStyle valueParent;
	public FontStyle tertiaryParent;
	public FontStyle primaryParent;
	
	private RsControl detailsContainer;
	private int sidePadding;
	private TemperatureItem headerRow;
	private WindRow windRow;
	private MomentItem iconSection;

	/**
	 * Filled by getRow, so each key has one row instance until onBeforeDispose clears the map.
	 */
	private Map<String, DetailItem> rowsByKey = new HashMap();

	/**
	 * Creates weather details panel.
	 * @param m weather model of a moment
	 */
	public WeatherDetailsPanel(MomentModel m) {
		super(m);
		name = "PhoneInspector";
		// In onLayout the first page holds itemCount minus 2 rows, plus one when busy; later pages
		// hold itemCount rows.
		itemCount = 4;
	}

	private RsControl createDetailsContainer() {
		float pix = getStage().getStyle().getPixelScale();
		RsControl control = new RsControl();
		
		// Serves as both the wind block's height and the y of the first detail row, e.g. 80 at
		// pixel scale 2.
		sidePadding = (int)(40 * pix);
		
		iconSection = new MomentItem();
		iconSection.attach(this, control);

		headerRow = new TemperatureItem();
		headerRow.attach(this, control);


		windRow = new WindRow();
		windRow.attach(this, control);
		return control;
	}

	private void updateProviderAndRefresh() {
		
		busy = ObjectUtil.equal(momentModel.location.weather.current.getLastResponseProviderId(), "owm");
		refreshRows();
	}

	private void refreshRows() {
		headerRow.refresh();
		windRow.refresh();

		for (Map.Entry<String, DetailItem> entry: rowsByKey.entrySet()) {
			DetailItem row = entry.getValue();
			// A row is refreshed only after onLayout has attached it to a page.
			if (!row.isAttached()) continue;
			row.refresh();
		}

		requestUpdate();
	}

	private EventListener onModelChanged = event -> {
		MomentModelDelta d = (MomentModelDelta)((DataEvent)event).data;
		// A location change may switch the provider, so busy is recomputed before the rows
		// refresh.
		if (d.all || d.location != null) {
			updateProviderAndRefresh();
			return;
		}

		if (d.all || d.weather || d.day) {
			refreshRows();
		}
	};

	private EventListener onUnitsChanged = event -> {
		getThread().post(() -> {
			refreshRows();
			return null;
		});
	};

	private EventListener onLanguageChanged = event -> {
		getThread().post(() -> {
			refreshRows();
			return null;
		});
	};

	private EventListener onLayoutChanged = event -> {
		// When the pages scroll, the page container follows the layout's offset.
		positionHeader(layout.getOffset());
	};

	private EventListener onSelectionChanged = event -> {
		if (pageIndicator != null) {
			pageIndicator.setSelectedIndex(layout.getSelectedPage());
		}
		changeSignal.dispatch(null);
	};

	private void positionHeader(float topY) {
		float pix = getStage().getStyle().getPixelScale();
		float contentMargin = 4 * pix;
		// The container's x is the offset plus a 4-pixel margin, floored; e.g. offset -300.6 at
		// scale 1 gives -297.
		float y = (float)Math.floor(topY + contentMargin);
		container.setX(y);
	}

	@Override
	protected void onBeforeDispose() {
		// Listeners are removed before the layout is disposed; attached rows are then detached and
		// the cache cleared.
		if (layout != null) {
			layout.onSelectionChange.remove(onSelectionChanged);
			layout.onScroll.remove(onLayoutChanged);
			layout.dispose();
		}

		for(Map.Entry<String, DetailItem> entry: rowsByKey.entrySet()) {
			DetailItem row = entry.getValue();
			if (!row.isAttached()) continue;
			row.detach();
		}

		rowsByKey.clear();

		super.onBeforeDispose();
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();

		float pix = getStage().getStyle().getPixelScale();
		float y = 4 * pix;
		HorizontalLayout containerParams = (HorizontalLayout)container.getLayout();
		containerParams.setPadding(y);

		layout.onScroll.add(onLayoutChanged);
		layout.onSelectionChange.add(onSelectionChanged);

		// The details container, built next, becomes page 0.
		layout.setDirection(0);
		layout.setStep(1);
		layout.setOffset(0.0f);

		RsControl control = createDetailsContainer();
		detailsContainer = control;
		pages.add(control);

		container.addChild(control);
	}
	
	@Override
	protected void onLayout() {
		if (getStage() == null || detailsContainer == null) return;

		float pix = getStage().getStyle().getPixelScale();
		float margin = 4 * pix;

		int columnCount = 2;
		float bottomOffset = 10 * pix;

		float w = getWidth();

		float containerW = w - 2 * margin;

		float iconW = 95 * pix;
		float iconPaddingRight = 25 * pix;
		// On a screen that is not narrow, the icon area also takes the 25-pixel right padding.
		if (!App.getInstance().getScreen().isNarrow()) {
			iconW += iconPaddingRight;
		}

		float iconH = 37 * pix;
		DisplayUtil.instance.setSize(iconSection.getDisplayObject(), iconW, iconH);
		iconSection.getDisplayObject().setX((float)Math.floor(0));
		iconSection.getDisplayObject().setY((float)Math.floor(0));

		float rectangleSize = 82 * pix;
		// The wind block gets half of what is left after an 82-pixel square; e.g. width 400 at
		// scale 1 gives 159.
		float windW = (w  - rectangleSize) / 2;

		float x = containerW / 2 - DisplayUtil.instance.getWidth(headerRow.getDisplayObject()) / 2;
		DisplayUtil.instance.getHeight(headerRow.getDisplayObject());
		float y = 0 - margin;
		// the header is only placed while it still belongs to the details container
		DisplayObject header = headerRow.getDisplayObject();
		if (header.parent == detailsContainer) {
			header.setX((float)Math.floor(x));
			header.setY((float)Math.floor(y));
		}

		DisplayUtil.instance.setSize(windRow.getDisplayObject(), windW, sidePadding);
		DisplayUtil.instance.validateSize(windRow.getDisplayObject());
		x = (float)Math.floor(containerW - DisplayUtil.instance.getWidth(windRow.getDisplayObject()));
		windRow.getDisplayObject().setX(x);
		windRow.getDisplayObject().setY((float)Math.floor(0));

		float y0 = sidePadding;
		int spacing = (int) margin;
		int rowHeight = 0;
		float rowBottom = 0;
		// e.g. 2 rows on the first page, or 3 when busy.
		int maxRows = itemCount - 2;
		if (busy) maxRows ++;
		int rowIndex = 0;
		int rowCount = 0;
		int columnIndex = 0;
		int n = detailKeys.length;
		boolean isProviderAdded = false;

		DetailItem providerRow = getRow("provider");
		RsControl container2 = null;

		for(int i = 0; i < n; i++) {
			// on the first page the provider row takes the last cell before the page break
			boolean insertProvider = busy && rowIndex == 0 && rowCount == maxRows - 1 && columnIndex == 1;
			DetailItem row = getRow(detailKeys[i]);
			if (!insertProvider) {
				// A provider row that was already placed early is skipped when its own key comes
				// up.
				if (row == providerRow && isProviderAdded) continue;
			} else if (!isProviderAdded) {
				// the current key is handled again on the next pass
				i--;
				row = providerRow;
				isProviderAdded = true;
			}

			// Pages are reused by index; a missing page is created and added to the scrolling
			// container.
			if (rowIndex < pages.size()) {
				container2 = pages.get(rowIndex);
			} else {
				container2 = new RsControl();
				container.addChild(container2);
				pages.add(container2);
			}

			if (!row.isAttached()) {
				row.attach(this, container2);
			}

			DisplayObject obj = row.getDisplayObject();
			// A hidden row takes no cell, so the next row fills its place.
			if (!obj.isVisible()) {
				continue;
			}

			DisplayObjectContainer parent = obj.parent;
			// A row left on another page by an earlier layout is moved to the current page.
			if (parent != container2) {
				parent.removeChild(obj);
				container2.addChild(obj);
			}

			if (obj instanceof RsControl) ((RsControl)obj).refresh();

			// Column 0 is left-aligned at the margin; column 1 is right-aligned to the container
			// width.
			if (columnIndex == 0) {
				x = margin;
			} else {
				float x1 = containerW - DisplayUtil.instance.getWidth(obj) - margin;
				x = x1;
			}
			obj.setX((float)Math.floor(x));
			obj.setY(y0);
			rowHeight = Math.max(rowHeight, (int)DisplayUtil.instance.getHeight(obj));
			columnIndex++;
			// After two cells the row ends, and the next row starts spacing below its tallest
			// cell.
			if (columnIndex == columnCount) {
				rowCount++;
				rowBottom = y0 + rowHeight;
				columnIndex = 0;
				rowHeight = 0;
				y0 = spacing + rowBottom;
			}


			boolean lastRow;
			// A page ends when it holds maxRows rows and keys remain, or when the next key is
			// sunRise and less than a full row is left. So sunrise starts a new page unless a full
			// row still fits; e.g. with maxRows 2, rowCount 1 and one cell used, itemsLeft is
			// 4-3=1.
			if (rowCount == maxRows && i + 1 < n) {
				lastRow = true;
			} else {
				String nextKey = null;
				if (i + 1 < n) nextKey = detailKeys[i + 1];
				int itemsLeft = maxRows * columnCount - (rowCount * columnCount + columnIndex);
				lastRow = ObjectUtil.equal(nextKey, "sunRise") && itemsLeft < columnCount;
			}

			if (lastRow) {
				// The page is sized to the bottom of its last completed row, and the counters
				// reset for a page of itemCount rows.
				container2.setTarget(containerW, rowBottom);
				container2.refresh();
				y0 = spacing;
				maxRows = itemCount;
				rowIndex ++;
				columnIndex = 0;
				rowCount = 0;
				rowBottom = 0;
			}
		}

		// The last page's height includes any partly filled row.
		container2.setTarget(containerW, y0 + rowHeight);
		container2.refresh();

		// Pages past the last one used are removed; i and n2 step back because each removal shifts
		// later pages down.
		int numRowsToRemove = rowIndex + 1;
		int n2 = pages.size();
		for(int i = numRowsToRemove; i < n2; i++) {
			RsControl row = pages.get(i);
			container.removeChild(row);
			pages.remove(i);
			i--;
			n2--;
		}

		HorizontalLayout containerLayout = (HorizontalLayout)container.getLayout();
		containerLayout.setGap(bottomOffset);

		
		layout.setGap(bottomOffset);
		layout.setPageWidth(getWidth() - 2 * margin);
		container.requestUpdate();
		layout.setPageCount(pages.size());
		container.refresh();
		
		// The panel height follows the first page; e.g. a page 200 high at scale 1 gives 204.
		int y1 = (int)(pages.get(0).getHeight() + margin);
		int height;
		if (pageIndicator != null && pageIndicator.parent != null) {
			pageIndicator.setCount(pages.size());
			pageIndicator.setWidth(getWidth());
			pageIndicator.refresh();
			float indicatorY = y1;
			int yd = (int)pageIndicator.getHeight();
			// When busy, the indicator overlaps the page by 80% of its height and only the rest
			// adds to the panel; e.g. 20 gives an overlap of 16 and adds 4.
			if (busy) {
				float overlap = 0.8f * yd;
				indicatorY -= overlap;
				yd = (int)(yd - overlap);
			}
			pageIndicator.setY(indicatorY);
			height = y1 + yd;
		} else {
			height = (int)(y1 + margin);
		}

		if (layout.getSelectedPage() > pages.size() - 1) layout.setSelectedPage(pages.size() - 1);
		
		if (fillWidth) {
			hitArea.setX(0);
			hitArea.setY(0);
			hitArea.setWidth(getWidth());
			hitArea.setHeight(height);
			setHitArea(hitArea);
		}
		
		DisplayUtil.instance.setSize(topLayer, getWidth(), height);
		applySize(getWidth(), height, false);
	}


	@Override
	protected void onStageAdded() {
		super.onStageAdded();

		momentModel.onChange.add(onModelChanged);

		UnitManager.getInstance().onChange.add(onUnitsChanged);

		LocaleManager.onChange.add(onLanguageChanged);


		// Refreshes at once, so the panel shows current data as soon as it is on the stage.
		updateProviderAndRefresh();
	}

	@Override
	protected void onStageRemoved() {
		momentModel.onChange.remove(onModelChanged);

		UnitManager.getInstance().onChange.remove(onUnitsChanged);

		LocaleManager.onChange.remove(onLanguageChanged);

		super.onStageRemoved();
	}

	@Override
	protected TextField doGetContent() {
		// The header row's display object must be a TextField for this cast to succeed.
		return (TextField)headerRow.getDisplayObject();
	}

	@Override
	protected MomentTextView doGetHeader() {
		if (iconSection == null) return null;
		return (MomentTextView) iconSection.getDisplayObject();
	}
	
	@Override
	protected void onStyleChange() {
		headerRow.onLayout();
		windRow.onLayout();

		for(Map.Entry<String, DetailItem> entry: rowsByKey.entrySet()) {
			DetailItem row = entry.getValue();
			if (!row.isAttached()) continue;
			row.onLayout();
		}
	}
	
	private DetailItem createRow(String key) {
		Class cls = rowClasses.get(key);
		try {
			return (DetailItem)cls.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private DetailItem getRow(String key) {
		DetailItem row = rowsByKey.get(key);
		if (row == null) {
			row = createRow(key);
			rowsByKey.put(key, row);
		}

		return row;
	}

	/**
	 * Labels start in textColor; rows then recolour them through getLabelColor.
	 */
	public TextField createLabel(String text) {
		TextField tf = new TextField(labelParent);
		tf.setColor(textColor);

		return tf;

	}

	/** The moment model the rows show. */
	public MomentModel getMomentModel() {
		return momentModel;
	}

	/** The colour of the values: the style colour from the stage controller. */
	public int getTextColor() {
		return getStyleColor();
	}

	/** The alpha of the values: the style alpha from the stage controller. */
	public float getTextAlpha() {
		return getStyleAlpha();
	}

	/** The colour of the labels: the style colour from the stage controller. */
	public int getLabelColor() {
		return getStyleColor();
	}

	/** The alpha of the labels: the style alpha from the stage controller. */
	public float getLabelAlpha() {
		return getStyleAlpha();
	}

	/** Whether the panel still takes presses: not disposed and on a stage. */
	public boolean isAlive() {
		return !isDisposed() && getStage() != null;
	}

	/** The thread the panel runs on. */
	public rs.lib.mp.thread.ThreadController getThread() {
		return getThreadController();
	}
}
