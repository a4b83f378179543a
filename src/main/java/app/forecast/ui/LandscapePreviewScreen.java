/*
 * Shows a preview panel with a caption and Select and Cancel buttons, visible only while the host
 * stage's landscapeLoaded flag is true. Select resolves the current location's city on a worker
 * thread. There it stores the previewed landscape id in the city's LocationInfo when that id
 * differs from the one the location resolves to now. It then posts a SelectDoneTask through the
 * host's thread guard to clear the flag and hide the panel. Cancel resolves the location's
 * landscape id on a worker thread, asks the app to select it again, and clears the flag at once.
 * Each queued step checks isDisposed2 first, so work that finishes after disposal does nothing.
 */
package app.forecast.ui;

import app.stage.LandscapeStage;
import app.main.MainApp;

import engine.core.App;

import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.GridLayout;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.mp.ThreadCallback;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.ObjectUtil;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

/**
 * Panel with Select and Cancel buttons shown while a landscape is previewed.
 */
public class LandscapePreviewScreen extends LayoutContainer {
	/**
	 * Runs on each landscape change of the host stage; it is registered in the constructor and
	 * removed in onDispose.
	 */
	private EventListener landscapeChangeListener = (EventListener<Event>)(Event event) -> {
		updateVisibility();
	};
	
	private EventListener selectListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Stage, landscape id and location id are read on the event's thread before the worker
			// runs, so the worker stores the landscape shown when the button was pressed.
			LandscapeStage stage = LandscapePreviewScreen.this.host.yostage;
			String landscapeId = stage.getLandscape().landscapeInfo.getId();
			Location location = LandscapePreviewScreen.this.host.getApp().getModel().getLocation();
			String locationId = location.getId();
			App.instance().threads.post(() -> {
				if (isDisposed2()) return null;
				LocationManager locationManager = location.getLocationManager();
				String cityId = locationManager.resolveCityId(locationId);
				LocationInfo info = LocationInfoCollection.geti().get(cityId);
				
				String oldLandscapeId = Host.geti().getRandomLandscapeController().resolveLocationLandscapeId(locationId);
				
				// The location is written only when the previewed id differs from the resolved
				// one. The info is applied, then the manager is invalidated and applied, in that
				// order. When the ids match, nothing is stored and only the done task runs.
				if (!ObjectUtil.equals(oldLandscapeId, landscapeId)) {
					info.setLandscapeId(landscapeId);
					info.apply();
					locationManager.invalidate();
					locationManager.apply();
				}
				
				// Back through the host's thread guard, SelectDoneTask clears landscapeLoaded and
				// hides this panel unless the screen was disposed meanwhile.
				LandscapePreviewScreen.this.host.getThreadGuard().post(new SelectDoneTask(LandscapePreviewScreen.this, stage));
				
				return null;
			});
		}
	};
	
	private EventListener cancelListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			LandscapeStage stage = LandscapePreviewScreen.this.host.yostage;
			MainApp app = LandscapePreviewScreen.this.host.getApp();
			Location location = app.getModel().getLocation();
			location.getInfo();
			String locationId = location.getId();

			// The landscape id is resolved on a worker thread, and the result is posted back
			// through the thread guard, where selectLandscape runs only if the screen is still
			// alive.
			App.instance().threads.execute(new ThreadCallback() {
				@Override
				public void run() {
					if (isDisposed2()) return;
					String landscapeId = Host.geti().getRandomLandscapeController().resolveLocationLandscapeId(locationId);
					getThreadGuard().post(new ThreadCallback() {
						
						@Override
						public void run() {
							if (isDisposed2()) return;
							app.selectLandscape(landscapeId);
						}
					});
				}
			});
			// The flag is cleared right away, before the worker finishes, so the panel hides on
			// the press itself.
			stage.landscapeLoaded = false;
			LandscapePreviewScreen.this.updateVisibility();
		}
	};
	private StageScreen host;

	public LandscapePreviewScreen(StageScreen host) {
		// The outer container lays out in the five-column grid from buildBackground.
		super(buildBackground(host));
		this.host = host;
		
		LandscapeStage stage = host.yostage;
		
		ButtonView buttonView = new ButtonView();
		// The caption is a non-interactive button used as a label.
		buttonView.setInteractive(false);
		buttonView.invalidate();
		String s = LocaleManager.translate("Landscape") + " - " + LocaleManager.translate("Preview");
		buttonView.setText(s);
		buttonView.validateNow();
		addChild(buttonView);

		float scale = host.getStage().getScaleHelper().getScale();

		// Spacing follows the stage scale, e.g. scale 2 gives 40 between the two buttons.
		GridLayout l = new GridLayout();
		l.setSpacing(20 * scale);
		l.setColumns(2);
		
		LayoutContainer buttonsContainer = new LayoutContainer(l);
		addChild(buttonsContainer);
		
		ButtonView b;
		b = new ButtonView();
		b.invalidate();
		b.setText(LocaleManager.translate("Select"));
		buttonsContainer.addChild(b);
		b.pressedSignal.add(this.selectListener);
		
		b = new ButtonView();
		b.invalidate();
		b.setText(LocaleManager.translate("Cancel"));
		buttonsContainer.addChild(b);
		b.pressedSignal.add(this.cancelListener);
		buttonsContainer.validateNow();
		
		stage.landscapeChangedDispatcher.add(this.landscapeChangeListener);
	}
	
	/**
	 * Shows the panel only while the stage reports a loaded preview landscape, then requests
	 * layout and validates immediately so the size change applies at once.
	 */
	final void updateVisibility() {
		LandscapeStage landscapeStage = host.yostage;
		landscapeStage.getLandscape();
		host.getStage().getScaleHelper().getScale();
		
		setVisible3(landscapeStage.landscapeLoaded);
		requestLayout();

		validateNow();
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		// Syncs visibility with the flag whenever the panel is added to a stage.
		updateVisibility();
	}

	@Override
	public void onDispose() {
		// Unsubscribes from the stage so it stops calling updateVisibility on a disposed screen.
		host.yostage.landscapeChangedDispatcher.remove(this.landscapeChangeListener);
		super.onDispose();
	}
	
	/**
	 * It is static because it runs inside the super constructor call, before host is assigned.
	 */
	private static LayoutAlgorithm buildBackground(StageScreen owner) {
		float scale = owner.getStage().getScaleHelper().getScale();
		GridLayout flowLayout = new GridLayout();
		flowLayout.setSpacing(20 * scale);
		flowLayout.setColumns(5);
		return flowLayout;
	}

	/** The screen went away while work for it ran. */
	final boolean isDisposed2() {
		return isDisposed();
	}
}
