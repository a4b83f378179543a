/*
 * Decides whether to ask for background location access and runs that permission request as a
 * guide step. onShow stores the current time in LandscapeOptions.backgroundLocationPrompt, and the
 * static check reads it back to wait two days between prompts. The permission listener writes the
 * user's reminder choice into the same option and finishes the step unless it was cancelled.
 * onHide clears a pending request when the step is cancelled.
 */
package yo.activity.guide;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.time.TimeUtil;

import yo.host.BackgroundLocationPermission;
import yo.host.Host;
import yo.host.settings.options.LandscapeOptions;

public class BackgroundLocationTutorial extends GuideTutorial {

    public BackgroundLocationTutorial(GuideHost w) {
        super(w);
    }

    /**
     * The checks run in this order. A granted permission resets the stored time and stops. A
     * disabled prompt stops, and so does a prompt less than two days old. After that, geolocation
     * must be enabled and at least one widget or a wallpaper must exist.
     */
    public static boolean shouldShowBackgroundLocationPrompt(Activity activity) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // reset ignored time
            LandscapeOptions.backgroundLocationPrompt.setLastTime(0L);
            return false;
        }
        if (!LandscapeOptions.backgroundLocationPrompt.isEnabled()) {
            return false;
        }
        long now = TimeUtil.now();
        long time = LandscapeOptions.backgroundLocationPrompt.getLastTime();

        // 2 * 24 * 3600 * 1000 = 172,800,000 ms, which still fits in an int; a prompt shown 30
        // hours ago (108,000,000 ms) blocks a new one.
        if (!TimeUtil.isUndefined(time) && now - time < 2 * 24 * 3600 * 1000) {
            return false;
        }
        boolean hasWidgets = Host.getInstance().getWidgetController().findFirstWidget() != null;
        boolean hasWallpaper = Host.getInstance().hasWallpaper();
        boolean locationEnabled = Host.getInstance().getLocationModel().getLocationManager().isGeoLocationEnabled();
        if (!locationEnabled) {
            return false;
        }
        return hasWallpaper || hasWidgets;
    }

    @Override
    protected void onShow() {
        this.permission = new BackgroundLocationPermission(host.getFragment().getHostActivity(), 2);
        boolean hasWidgets = Host.getInstance().getWidgetController().findFirstWidget() != null;
        boolean hasWallpaper = Host.getInstance().hasWallpaper();

        String message;
        // Widgets take precedence when both exist. With neither,
        // shouldShowBackgroundLocationPrompt returns false, so the throw is reached only if onShow
        // runs without that check passing.
        if (hasWidgets) {
            message = LocaleManager.translate("YoWindow widgets are not able to display your current location.");
        } else if (hasWallpaper) {
            message = LocaleManager.translate("YoWindow Wallpaper is not able to display your current location.");
        } else {
            throw new IllegalStateException("no wallpaper or widgets found");
        }
        this.permission.setMessagePrefix(message);
        this.permission.setShowRemindCheckBox(true);
        // addOnce ties the listener to this single request; the time is stored only after the
        // request has been issued.
        this.permission.listeners.addOnce(permissionListener);
        this.permission.requestPermissions();
        long now = TimeUtil.now();
        LandscapeOptions.backgroundLocationPrompt.setLastTime(now);
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (isCancelled&&(permission!= null)) {
            permission.clear();
            permission = null;
        }
    }

    private BackgroundLocationPermission permission;
    private EventListener permissionListener = new EventListener() {
        @Override
        public void onEvent(Object e) {
            // Saves whether the user asked to be reminded, so declining the reminder makes the
            // isEnabled check stop all later prompts.
            LandscapeOptions.backgroundLocationPrompt.setEnabled(permission.remindLater);
            permission = null;
            if (isCancelled) {
                return;
            }
            finish();
        }
    };
}
