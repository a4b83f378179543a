/*
 * Stage controller for the app's landscape stage. createStage builds the LandscapeStage from the
 * app's moment model, renderer and stage info, names it, sets its mode and visibility, and decides
 * whether its eggs are unlocked. init loads the egg collection from EggHuntOptions and writes it
 * back on every change until detach removes that listener. When the landscape changes, a task on
 * the main thread may start a landscape guide, using a per-landscape level and a stored time to
 * limit how often it appears.
 */
package app.host;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.landscape.plugins.PluginLandscapes;
import scene.egg.EggCollection;
import app.stage.LandscapeStage;
import app.core.time.YoStageModel;
import app.main.MainApp;

import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import app.render.gl.SceneRenderer;

import rs.lib.mp.event.EventListener;
import rs.lib.util.ObjectUtil;

import yo.activity.ActivityHost;
import yo.activity.guide.GuideHost;
import yo.host.Host;
import yo.host.control.YoStageController;
import yo.host.settings.TrialStatus;
import yo.host.settings.options.DeviceInfo;
import yo.host.settings.options.EggHuntOptions;
import yo.host.settings.options.LandscapeOptions;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.repository.Options;

public class HostController extends YoStageController {
	/**
	 * Runs on each change of the egg collection and writes it to EggHuntOptions through the main
	 * thread, then applies the options.
	 */
	private EventListener renderListener = (e)-> {
		EggCollection eggs = this.stage.getModel().sceneObjects;
        App.getInstance().mainThread.invoke(() -> {			
			EggHuntOptions.write(eggs);
            Options.getWrite().apply();
    		return null;
		});			
	};
	private MainApp app;

	public HostController (MainApp app) {
		this.app = app;
	}
	
	@Override
	protected LandscapeStage createStage() {
		// The cast requires the view stage's renderer to be a SceneRenderer.
		SceneRenderer renderer = (SceneRenderer)app.getView().getStage().getRenderer();
		LandscapeStage stage = new LandscapeStage(app.getModel().getMomentModel(), renderer, app.getStageInfo());
		stage.name = "YoStage App";
		if(app.getFragment() != null) {
			app.getFragment().getActivity();
		}

		YoStageModel stageModel = stage.getModel();
		stageModel.name = "YoStage App";
		stageModel.stageType = "clip";

		stage.getModelRoot().mode = app.getMode();
		stage.setEffectiveVisible(!Config.hideStage);
		// Any saved location whose landscape equals the app's landscape id is switched to the
		// village landscape.
		replaceVillageLandscape(app.getLandscapeId());

		// stage must be set before the unlock check below, which reads the same model.
		this.stage = stage;
		// Eggs unlock only when the day's notable date check passes, the stage is active, the mode
		// is neither 2 nor 3, and neither restricted nor demo mode is on.
		stageModel.sceneObjects.setUnlocked(Boolean.valueOf(stageModel.model.day.isNotableDate(4) && stageModel.isActive() && app.getMode() != 3 && app.getMode() != 2 && !Config.restrictedMode && !Config.demoMode));
		return stage;
	}
	
	@Override
	protected void onLandscapeChanged() {
        // The id is read now, before posting; the posted task returns early if the controller is
        // disposed by then.
        final String landscapeId = this.stage.getLandscape().landscapeInfo.getId();
        App.getInstance().mainThread.post(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if(disposed) {
                    return null;
                }
                // The sky landscape never gets a guide.
                if("com.yowindow.sky".equals(landscapeId)) {
                    return null;
                }
                if(app.getMode() != 2 && PluginLandscapes.isNativeId(landscapeId)) {
                    showGuideIfNeeded(landscapeId);
                }
                return null;
            }
        });
	}
	
	@Override
	protected void updateStage() {
		// Under Config.hideStage the stage keeps the hidden state set in createStage.
		if(!Config.hideStage) {
			stage.setEffectiveVisible(LandscapeOptions.isVisible());
		}
	}

	@Override
	public void detach() {
	    // Without a created stage nothing runs, not even super.detach.
	    if(this.stage == null) return;
	    EggCollection eggs = this.stage.getModel().sceneObjects;
        if (eggs.onChange.has(this.renderListener)) {
            eggs.onChange.remove(this.renderListener);
        }
        super.detach();
    }
	
	@Override
	public void init() {
		super.init();

		EggCollection eggs = this.stage.getModel().sceneObjects;
		// Saved state is read before the listener is added, so changes from loading are not
		// written back.
		EggHuntOptions.read(eggs);
		eggs.onChange.add(this.renderListener);
	}

	private void replaceVillageLandscape(String landscapeId){
		LocationManager locMan = Host.getInstance().getModel().getLocationManager();
		LocationInfo selectedLocationInfo = app.getModel().getLocation().getMainInfo();
		if (ObjectUtil.equal(selectedLocationInfo.getLandscapeId(), landscapeId)) {
			selectedLocationInfo.setLandscapeId("com.yowindow.village");
			selectedLocationInfo.apply();
		}
		GeoLocationInfo myLocationInfo = locMan.getGeoLocationInfo();
		if (ObjectUtil.equal(myLocationInfo.getLandscape(), landscapeId)) {
			myLocationInfo.setLandscape("com.yowindow.village");
		}
		// Applied even when neither location changed.
		locMan.apply();
	}
	
	private void showGuideIfNeeded(String landscapeId){
		LandscapeInfo landscapeInfo = LandscapeInfoCollection.getInstance().getInfo(landscapeId);
        TrialStatus trialStatus = Host.getInstance().getModel().getTrialStatus();
        // Keeps the promo banner only for a network landscape while the trial has a notable date.
        boolean leaveLastPromoBannerVisible = landscapeInfo.isNetworkLandscape() && trialStatus.hasNotableDate() ? true : false;
        // The banner path runs only for a station landscape while the trial is inactive, no full
        // version is present and the promo banner is not kept.
        boolean shouldShowStationsBanner = !landscapeInfo.isStation() || !trialStatus.isInactive() || DeviceInfo.hasFullVersion() || leaveLastPromoBannerVisible ? false : true;
        if (shouldShowStationsBanner) {
            long time = landscapeInfo.getRemoteTime();
            long now = System.currentTimeMillis();
            int l = landscapeInfo.getLevel();
            boolean firstTime = false;
            // A level of zero or below sends both locations back to the village landscape and
            // shows no guide.
            if (l <= 0) {
                this.replaceVillageLandscape(landscapeId);
            } else {
                // Shown on first use, then at most once a day while levels remain
                boolean showGuide = true;
                // With a stored time, more than one day (86,400,000 ms) since it lowers the level
                // and shows the guide unless the level hits 0, which also resets the time to 0.
                // Example: level 2, last shown 25 hours ago, gives level 1 and a guide; within a
                // day nothing shows.
                if (!rs.lib.mp.time.TimeUtil.isUnset(time)) {
                    long WTF_DURATION = 86400000;
                    boolean doUpdate = now - time > WTF_DURATION;
                    if (doUpdate) {
                        --l;
                        landscapeInfo.setLevel(l);
                        landscapeInfo.setRemoteTime(now);
                        showGuide = l != 0;
                        if (l == 0) {
                            landscapeInfo.setRemoteTime(0L);
                        }
                    } else {
                        showGuide = false;
                    }
                }
                // An unset or future time is reset to now; when unset, the guide shows with the
                // level unchanged.
                if (rs.lib.mp.time.TimeUtil.isUnset(time) || time > now) {
                    landscapeInfo.setRemoteTime(now);
                }
                landscapeInfo.setLevel(l);
                landscapeInfo.validate();
                firstTime = showGuide;
            }
            // The guide starts only when the fragment is an ActivityHost, and only when this call
            // decided to show it.
            if (firstTime && app.getFragment() instanceof ActivityHost) {
                ActivityHost activityHost = (ActivityHost)app.getFragment();
                if (activityHost == null) {
                    throw new NullPointerException("fragment is null, myApp.getFragment()=" + app.getFragment());
                }
                GuideHost guideHost = activityHost.getGuideHost();
                // The guide is built from the landscape id and its manifest name and started on
                // the activity's guide host.
                yo.activity.guide.LandscapeGuide guideFlow = new yo.activity.guide.LandscapeGuide(guideHost, landscapeInfo.getLandscapeId(), landscapeInfo.getManifest().name);
                rs.lib.mp.time.TimeUtil.isUnset(time);
                guideHost.startGuide(guideFlow);
            }
        }
	}
}
