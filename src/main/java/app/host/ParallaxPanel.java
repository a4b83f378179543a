/*
 * Builds and drives a debug panel on the HUD for tuning the parallax of photo landscapes: an
 * on/off toggle, quality, focus, a radius pair that can be linked, speed and a dump button.
 * update() reloads values from DeviceInfo, creates the panel once, refreshes every control and
 * calls applyToLandscape, which pushes the values as overrides or clears them. Slider moves change
 * the local fields and apply at once, while releases persist them to DeviceInfo on the main
 * thread. start subscribes to option and landscape changes, and dispose removes both.
 */
package app.host;

import android.app.AlertDialog;

import java.util.Locale;

import engine.core.App;
import engine.core.Log2;
import lib.core.json.JsonHelper;
import n.a.text.glyph.TextField;

import org.json.JSONObject;

import app.main.MainApp;
import app.forecast.ui.StageScreen;

import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.Slider;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.gl.view.layout.HorizontalLayout;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.util.NumberFormats;

import yo.host.settings.options.DeviceInfo;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.ParallaxMap;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.photo.PhotoLandscape;
import yo.lib.gl.stage.landscape.photo.PhotoLandscape2;
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeView;
import yo.lib.model.repository.Options;

public class ParallaxPanel {
	private MainApp app;
	private LayoutContainer panel;
    /**
     * Each option change reruns update, posted to the GL thread.
     */
    private EventListener<Event> settingsListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event e) {
            app.getGlThread().post(() -> {
                update();
                return null;
            });
        }
    };
    private ButtonView toggleButton;

	private EventListener enabledListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			// The flag flips locally first so the controls update at once; the persisted value is
			// written later on the main thread.
			enabled = !enabled;
			updateEnabledState();
			App.getInstance().mainThread.post(() -> {
                DeviceInfo.INSTANCE.setParallaxEnabled(enabled);
                return null;
            });
		}
	};
	private boolean enabled = true;
	private ButtonView qualityButton;
	private ButtonView autoPanButton;

	private EventListener qualityListener = e -> {
	    App.getInstance().mainThread.post(() -> {
	        showQualityDialog();
	        return null;
        });
    };
    /**
     * -1 stands for the landscape's default quality; 1 to 5 are explicit levels chosen in
     * showQualityDialog.
     */
    private int quality = -1;

	private EventListener autoPanListener = e -> {
        // Reads the current link state here, persists the flipped value on the main thread, then
        // returns to the GL thread. The flag is written before readRadius runs, so Y follows the
        // new link state.
        boolean on = !DeviceInfo.INSTANCE.isRadiusLinked();

        App.getInstance().mainThread.post(() -> {
            DeviceInfo.INSTANCE.setRadiusLinked(on);
            app.getGlThread().post(() -> {
                readRadius();
                updateRadiusControls();
                applyToLandscape();
                return null;
            });
            return null;
        });
    };

	private Slider radiusXSlider;

	private Slider radiusYSlider;
	private LayoutContainer speedPanel;

	private EventListener speedToggleListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
            // The panel shows or hides immediately, while the stored flag is written later on the
            // main thread.
            boolean on = !DeviceInfo.INSTANCE.isSpeedVisible();

            App.getInstance().mainThread.post(() -> {
                DeviceInfo.INSTANCE.setSpeedVisible(on);
                return null;
            });
			speedPanel.setVisible(on);
		}
	};
	
	private EventListener dumpListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event arg) {
            JSONObject jo = new JSONObject();
            // Quality is written only when above 1, so the default (-1) and 1 are both left out.
            if (quality > 1) {
                JsonHelper.put(jo, "quality", quality);
            }
            JsonHelper.put(jo, "focus", NumberFormats.decimal.format(focus));

            // Equal radii collapse to a single radiusFactor number; otherwise radiusFactor becomes
            // an object with x and y. For example, x 0.3 and y 0.5 yield the object, while 0.3 and
            // 0.3 yield one value.
            if (radius.getX() == radius.getY()) {
                JsonHelper.put(jo, "radiusFactor", NumberFormats.decimal.format(radius.getX()));
            } else {
                JSONObject radiusFactorObject = JsonHelper.getOrCreateObject(jo, "radiusFactor", true);
                JsonHelper.put(radiusFactorObject, "x", NumberFormats.decimal.format(radius.getX()));
                JsonHelper.put(radiusFactorObject, "y", NumberFormats.decimal.format(radius.getY()));
            }

            JsonHelper.put(jo, "speedRps", NumberFormats.decimal.format(speed));

            // The result is logged as one JSON member line, "parallaxMap": {...}, followed by a
            // comma.
            String text = "\"parallaxMap\": " + JsonHelper.stringify(jo) + ",\n";
            Log2.log("Parallax info...\n" + text);
		}
	};
	
	private EventListener focusChangedListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			focus = focusSlider.getValue();
			applyToLandscape();
		}
	};
	private Slider focusSlider;
	/**
	 * NaN until update loads a value from DeviceInfo. The focus slider shows NaN as 0.
	 */
	private float focus = Float.NaN;


	
	private EventListener focusDragListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
            App.getInstance().mainThread.post(() -> {
                // Only a release persists the focus; intermediate slider values reach the
                // landscape but are not stored.
                DeviceInfo.INSTANCE.setFocus(focus);
                return null;
            });
		}
	};
	
	private EventListener radiusChangedListener = e -> {
		readRadius();
		applyToLandscape();
	};

	/**
	 * Shared by both radius sliders and handed to DeviceInfo.readRadius, setRadius and
	 * setUserOffset. When the radii are linked, Y mirrors X.
	 */
	private Point radius = new Point();

	
	
	private EventListener radiusDragListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
            App.getInstance().mainThread.post(() -> {
                DeviceInfo.INSTANCE.setRadius(radius);
                return null;
            });
		}
	};

	
	
	private EventListener speedChangedListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			speed = speedSlider.getValue();
			applyToLandscape();
		}
	};
	private Slider speedSlider;
	private float speed = Float.NaN;

	
	
	private EventListener speedDragListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
            App.getInstance().mainThread.post(() -> {
                DeviceInfo.INSTANCE.setSpeed(speed);
                return null;
            });
		}
	};

	
	private EventListener resetSpeedListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			// Reset to ParallaxMap.DEFAULT_SPEED_RPS and persisted at once, not on slider release.
			speed = ParallaxMap.DEFAULT_SPEED_RPS;
			speedSlider.setValue(speed);
            App.getInstance().mainThread.post(() -> {
                DeviceInfo.INSTANCE.setSpeed(speed);
                return null;
            });
		}

	};

	private EventListener photoListener = e -> applyToLandscape();

	public ParallaxPanel(MainApp app) {
		this.app = app;
	}
	
	private void updateFocusSlider() {
		float focus = this.focus;
		// While disabled, the slider shows the landscape's own focus, or 0 when there is no
		// parallax map. NaN also shows as 0.
		if (!enabled) {
			ParallaxMap parallax = getParallaxMap();
			focus = parallax != null ? parallax.getFocus() : 0;
		}
		focusSlider.setValue(!Float.isNaN(focus) ? focus : 0);
	}
	
	private void applyToLandscape() {
		LandscapeBase stage = app.getHost().screen.yostage.getLandscape();
		// Only a PhotoLandscape2 whose view is a PhotoLandscapeView takes overrides; other
		// landscapes are left untouched.
		if (!(stage instanceof PhotoLandscape2)) {
			return;
		}
		// Overrides apply only when debugging is on and the panel is enabled. Otherwise NaN, -1
		// and null clear them, so hiding or disabling the panel restores the landscape's own
		// values.
		boolean live = DeviceInfo.INSTANCE.isDebugEnabled() && enabled;
		PhotoLandscape2 photoStage = (PhotoLandscape2)stage;
		if (!(photoStage.getView() instanceof PhotoLandscapeView)) {
			return;
		}
		PhotoLandscapeView view = (PhotoLandscapeView)photoStage.getView();
		PhotoLandscape td = view.getPhotoLandscape();
		view.setEnabled(live);
		view.setSpeedOverride(live ? speed : Float.NaN);
		td.setRotationOverride(live ? quality : -1);
		td.setScaleOverride(live ? focus : Float.NaN);
		td.setUserOffset(live ? radius : null);
	}
	
	private void updateQualityButton() {
		TextField label = qualityButton.getLabel();
		qualityButton.requestUpdate();
		int quality = this.quality;
		// When disabled, the label shows the landscape's quality, or 0 without a map. When enabled
		// it shows the chosen one, and -1 prints no digit: 3 gives "Q3", -1 gives "Q".
		if (!enabled) {
			ParallaxMap parallax = getParallaxMap();
			quality = enabled ? 0 : parallax != null ? parallax.getQuality() : 0;
		}

		label.setText(new StringBuilder().append("Q").append(quality == -1 ? "" : quality).toString());
	}
	
	private void readRadius() {
		radius.setX(radiusXSlider.getValue());
		boolean autoPan = DeviceInfo.INSTANCE.isRadiusLinked();

		// Linked radii copy X into Y and ignore the Y slider.
		if (autoPan) {
			radius.setY(radius.getX());
		} else {
			radius.setY(radiusYSlider.getValue());
		}
	}

	private void updateRadiusControls() {
		// Listeners are detached while the sliders are set below and reattached at the end, so any
		// change signal from these setValue calls does not reach them. The link button's listener
		// is attached only here.
		radiusXSlider.changeSignal.remove(radiusChangedListener);
		radiusXSlider.releaseSignal.remove(radiusDragListener);
		radiusYSlider.changeSignal.remove(radiusChangedListener);
		radiusYSlider.releaseSignal.remove(radiusDragListener);
		autoPanButton.selectSignal.remove(autoPanListener);

		float x = radius.getX();
		float y = radius.getY();
		
		// When disabled, the sliders show the map's radius, or 0 for both when there is no map.
		if (!enabled) {
			ParallaxMap info = getParallaxMap();
			if (info != null) {
				Point r = info.getRadius();
				x = r.getX();
				y = r.getY();
			} else {
				x = y = 0;
			}
		}
		
		radiusXSlider.setValue(x);
		radiusYSlider.setValue(y);

		boolean autoPan = DeviceInfo.INSTANCE.isRadiusLinked();

		TextField label = autoPanButton.getLabel();
		autoPanButton.requestUpdate();
		label.setText(getLinkText(autoPan));
		// The Y slider hides when the radii are linked, and its parent container is asked to lay
		// out again.
		radiusYSlider.setVisible(!autoPan);
		((LayoutContainer)radiusYSlider.parent).requestUpdate();

		radiusXSlider.changeSignal.add(radiusChangedListener);
		radiusXSlider.releaseSignal.add(radiusDragListener);
		radiusYSlider.changeSignal.add(radiusChangedListener);
		radiusYSlider.releaseSignal.add(radiusDragListener);
		autoPanButton.selectSignal.add(autoPanListener);
	}

	private void updateSpeedSlider() {
		float r = speed;
		if (!enabled) {
			r = 0;
			ParallaxMap info = getParallaxMap();
			if (info != null) {
				r = info.getSpeed();
			}
		}
		// A NaN speed leaves the slider as it was.
		if (!Float.isNaN(r)) {
			speedSlider.setValue(r);
		}
	}

	private Slider createSlider() {
		Slider slider = new Slider();
		slider.setValueFormatter(new Slider.ValueFormatter() {
			@Override
			public String format(float value) {
				// Locale.US keeps a decimal point whatever the device locale, with two decimals.
				return String.format(Locale.US, "%.2f", value);
			}
		});
		slider.setMin(0);
		slider.setMax(1);
		
		return slider;
	}

	private LayoutContainer createPanel() {
		DisplayController dc = app.getHost().getStage().getDisplayController();
		// All sizes scale by the display scale: at 2 the padding is 24, the gap 20 and the margin
		// 40.
		float density = dc.getScale();
		
        LayoutAlgorithm algorithm = new LayoutAlgorithm();
        
        algorithm.setPadding(12 * density);
        algorithm.setGap(10 * density);
        algorithm.setMargin(20 * density);

		LayoutContainer result = new LayoutContainer(algorithm);
		result.name = "Parallax Panel";

		HorizontalLayout hLayout = new HorizontalLayout();
        hLayout.setGap(10 * density);

        // First row: enable toggle, quality button, focus slider and dump button.
        LayoutContainer buttons = new LayoutContainer(hLayout);
        
        result.addChild(buttons);

        ButtonView button = new ButtonView();
        toggleButton = button;
		button.init();
		button.setAlign(ButtonView.ALIGN_CENTER);
		button.selectSignal.add(enabledListener);
		buttons.addChild(button);

		button = new ButtonView();
		qualityButton = button;
		button.init();
		button.setAlign(ButtonView.ALIGN_CENTER);
		button.selectSignal.add(qualityListener);
		buttons.addChild(button);
		
		Slider slider = new Slider();
		slider.setFont(dc.getFontManager().getMediumFont());
		slider.setWidth(160 * density);
		this.focusSlider = slider;
        slider.setLabel("Focus ");
        slider.setValueFormatter(new Slider.ValueFormatter() {
            @Override
            public String format(float p1) {
                return String.format(Locale.US, "%.2f", p1);
            }
        });
		slider.setMin(0);
		slider.setMax(1);
		if (!Float.isNaN(this.focus)) {
			slider.setValue(this.focus);
		}
		slider.changeSignal.add(focusChangedListener);
		slider.releaseSignal.add(focusDragListener);
		buttons.addChild(slider);
		
		button = new ButtonView();
		button.init();
		button.atlas = app.getHost().screen.yostage.getTextStyle();
		button.getLabel().setText("dump");
		button.setAlign(ButtonView.ALIGN_CENTER);
		button.selectSignal.add(dumpListener);
		buttons.addChild(button);

		hLayout = new HorizontalLayout();
		hLayout.setGap(10 * density);

		// Second row: radius X slider, the link button and the speed-panel toggle. The radius Y
		// slider sits on its own row below, added straight to the panel.
		buttons = new LayoutContainer(hLayout);
		
		result.addChild(buttons);

		// radius x slider
		slider = createSlider();
		slider.setWidth(250 * density);
		slider.setLabel("Radius ");
		this.radiusXSlider = slider;
		if (!Float.isNaN(this.radius.getX())) {
			slider.setValue(this.radius.getX());
		}
		buttons.addChild(slider);

		// radius y slider
		slider = createSlider();
		slider.setWidth(250 * density);
		slider.setLabel("Radius.y ");
		this.radiusYSlider = slider;
		if (!Float.isNaN(this.radius.getY())) {
			slider.setValue(this.radius.getY());
		}
        result.addChild(slider);
		
		boolean autoPan = DeviceInfo.INSTANCE.isRadiusLinked();
		slider.setVisible(!autoPan);
		button = new ButtonView();
		this.autoPanButton = button;
		button.init();
		button.setAlign(ButtonView.ALIGN_CENTER);
		buttons.addChild(button);

		button = new ButtonView();
		button.init();
		button.setText("s");
		button.setAlign(ButtonView.ALIGN_CENTER);
		button.selectSignal.add(speedToggleListener);
		buttons.addChild(button);
		
		LayoutAlgorithm vLayout = new LayoutAlgorithm();
		vLayout.setGap(10 * density);
		// The speed slider and its reset button live in a separate container whose visibility
		// follows the stored flag.
		speedPanel = new LayoutContainer(vLayout);
		result.addChild(speedPanel);
		
		speedPanel.setVisible(DeviceInfo.INSTANCE.isSpeedVisible());
		
		slider = createSlider();
		slider.setWidth(250 * density);
		slider.setLabel("Speed ");
		this.speedSlider = slider;
		slider.setValue(speed);
		speedPanel.addChild(slider);

		speedPanel.setVisible(DeviceInfo.INSTANCE.isSpeedVisible());
		slider.changeSignal.add(speedChangedListener);
		slider.releaseSignal.add(speedDragListener);
		
		button = new ButtonView();
		button.init();
		button.setText("r");
		button.setAlign(ButtonView.ALIGN_CENTER);
		button.selectSignal.add(resetSpeedListener);
		speedPanel.addChild(button);
		
		return result;
	}

	private String getEnabledText() {
		return enabled ? "on" : "off";
	}

	private ParallaxMap getParallaxMap() {
		LandscapeBase stage = app.getHost().screen.yostage.getLandscape();
		if (stage == null) {
			return null;
		}
		LandscapeInfo info = stage.landscapeInfo;
		if (info == null) {
			return null;
		}
		// Null without a landscape or landscape info; otherwise the parallax map of the manifest's
		// first view.
		return info.getManifest().getFirstView().getParallaxMap();
	}

	private void updateEnabledState() {
		focusSlider.setEnabled(enabled);
		qualityButton.setEnabled(enabled);
		radiusXSlider.setEnabled(enabled);
		radiusYSlider.setEnabled(enabled);
		speedSlider.setEnabled(enabled);
		updateQualityButton();
	}

	private void update() {
		StageScreen stage = app.getHost().screen;
		// With debugging on, the fields reload from DeviceInfo and the panel is created and added
		// to the HUD on first use. Each refresh step then reads those fields.
		if (DeviceInfo.INSTANCE.isDebugEnabled()) {
			quality = DeviceInfo.INSTANCE.getQuality();
			focus = DeviceInfo.INSTANCE.getFocus();
			speed = DeviceInfo.INSTANCE.getSpeed();
			DeviceInfo.INSTANCE.readRadius(radius);
			
			if (panel == null) {
				panel = createPanel();
				stage.getHud().addChild(panel);
			}
			panel.setVisible(true);
			// enabled is read before updateEnabledState and the update calls, which choose between
			// the local values and the landscape's map by it.
			enabled = DeviceInfo.INSTANCE.isParallaxEnabled();
			updateEnabledState();
			TextField label = toggleButton.getLabel();
			toggleButton.requestUpdate();
			label.setText(getEnabledText());
			updateQualityButton();
			updateFocusSlider();
			updateRadiusControls();
			updateSpeedSlider();
			applyToLandscape();
		} else {
			// If the panel was never created, there is nothing to hide or clear.
			if (panel == null) return;
			panel.setVisible(false);
			// With debugging off, applyToLandscape clears the overrides.
			applyToLandscape();
			stage.invalidateLayout();
		}
	}
	
	public void showQualityDialog() {
		CharSequence[] items = {"Default", "1", "2", "3", "4", "5"};

		AlertDialog.Builder builder = new AlertDialog.Builder(app.getActivity());
		builder.setTitle("Parallax quality");
		// Dialog index 0 is Default and maps to and from -1. Indexes 1 to 5 equal the quality, so
		// choosing "3" stores 3.
		builder.setSingleChoiceItems(items, quality != -1 ? quality : 0, (di, which) -> {
            quality = which;
            if (which == 0) {
                quality = -1;
            }
            DeviceInfo.INSTANCE.setQuality(quality);
            // The choice is stored on the calling thread, then the landscape and the label update
            // on the GL thread.
            app.getGlThread().post(() -> {
                Log2.log("Quality selected, quality=" + quality);
                applyToLandscape();
                updateQualityButton();
                return null;
            });
            di.dismiss();
        });

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void dispose() {
		Options.getRead().onChange.remove(settingsListener);
		app.getHost().screen.yostage.onLandscapeChange.remove(photoListener);
	}

	/**
	 * update runs right after subscribing, so the panel reflects the current options from the
	 * start.
	 */
	public void start() {
		Options.getRead().onChange.add(settingsListener);
		update();
		app.getHost().screen.yostage.onLandscapeChange.add(photoListener);
	}

	public LayoutContainer getPanel() {
		return panel;
	}

	private String getLinkText(boolean autoPan) {
		// "+" marks linked radii and "-" independent ones.
		return autoPan ? "+" : "-";
	}

	/** The panel (getPanel), as the tablet screen lays it out. */
	public LayoutContainer getView() {
		return getPanel();
	}
}
