/*
 * Hosts the overlay badges. The holiday banner, egg hunt item and soccer ball widget are created
 * on initialize and added as children while they are active. Each item's BadgeEvent re-nests it
 * through DisplayUtil.nestChild according to isActive, so items appear and disappear as their
 * state flips. A slide controller moves the whole container against the stage screen.
 */
package app.ball.ui;

import java.util.ArrayList;

import app.main.App;
import app.forecast.ui.StageScreen;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.DobSlideController;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class OverlayStage extends LayoutContainer {
	private final App context;
	private ArrayList<OverlayItem> items;
	private DobSlideController badgeController;
	
	private EventListener itemListener = (EventListener<Event>)event -> {
		BadgeEvent e = (BadgeEvent)event;
		
		OverlayItem item = e.item;
		// Adds the item when isActive is true and removes it otherwise.
		DisplayUtil.nestChild(this, item, item.isActive());
	};
	
	public OverlayStage (App context) {
		super(createLayout());
		
		items = new ArrayList<OverlayItem>();
		
		this.context = context;

		badgeController = new DobSlideController(this);
	}

	private static LayoutAlgorithm createLayout() {
		LayoutAlgorithm layout = new LayoutAlgorithm();
		return layout;
	}
	
	@Override
	protected void onInitialize() {		
		super.onInitialize();
	
		// Items are only built here and are not shown until updateItems runs.
		items.add(new HolidayBanner(context));
		items.add(new EggHuntItem(context));
		items.add(new SoccerBallWidget(context));

	}

	@Override
	protected void onDispose () {
		int n = items.size();
		for (int i = 0; i < n; i++) {
			OverlayItem item = items.get(i);

			// The listener is detached before disposal, and only items not yet disposed are
			// disposed.
			item.overlayEvents.remove(itemListener);
			if (!item.isDisposed()) {
				item.dispose();
			}
		}
		items.clear();
		items = null;
		
		// The controller is stopped and cleared only while a slide is running.
		if (badgeController != null && badgeController.isSliding()) {
			badgeController.stop();
			badgeController = null;
		}

		super.onDispose();
	}

	public void setBadgeVisible(boolean on) {
		StageScreen stage = context.getUi().stageScreen;
		setX(0);
		
		badgeController.setTarget(stage);
		
		// Uses mode 1 when on and mode 2 when off; x is reset to 0 first, so each slide starts
		// from the same origin.
		badgeController.setSlideMode(on ? 1 : 2);
        badgeController.slide();
	}

	public void updateItems() {
		int n = items.size();
		for (int i = 0; i < n; i++) {
			OverlayItem item = items.get(i);
		
			item.updateState();
			// The listener is added after updateState, and the item is added here if it is already
			// active.
			item.overlayEvents.add(itemListener);
			if (item.isActive()) {
				addChild(item);
			}
		}
	}

	/** Shows the items active now; the screen calls it once, when the box first goes on it. */
	public void start() {
		updateItems();
	}
}
