/*
 * Tracks whether the app license is active and signals changes, recomputing on every options
 * change after start(). It also derives a seven-day trial window from a stored start time, checks
 * whether the home location has a notable date, and tells whether the build type allows store
 * purchases.
 */
package yo.host.settings;

import rs.lib.mp.event.Signal;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;

import yo.host.Host;
import yo.host.settings.prefs.TrialPrefs;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.repository.Options;

public class TrialStatus {
    private boolean active;
    /**
     * Fires onChange on every options change, in addition to the dispatch refresh makes when the
     * active state flips.
     */
    private EventListener optionsListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event value) {
            TrialStatus.this.refresh();
            TrialStatus.this.onChange.dispatch(null);
        }
    };
    public Signal onChange = new Signal();

    private long daysSinceStart() {
        long start = TrialPrefs.getStartTime();
        // A stored start of 0 means no trial was recorded, reported as -1.
        if (start == 0) return -1;
        return TimeUtil.daysBetween(TimeUtil.now(), start);
    }

    public boolean hasNotableDate() {
        String homeId = Host.geti().getModel().getLocationManager().resolveHomeId();
        LocationInfo info = LocationInfoCollection.geti().get(homeId);
        // The date is checked in the home location's own time zone; the info must exist for the
        // resolved home id.
        return info.isNotableDate(TimeUtil.localNow(info.getTimeZone()), 4);
    }

    /**
     * Trial days are not counted, always returns -1.
     */
    public int getTrialDaysLeft() {
        if (isActive()) return -1;
        return -1;
    }

    public boolean isInactive() {
        return !isActive();
    }

    public boolean isStoreBuild() {
        // False whenever purchases are disabled; otherwise true only for the three listed
        // manufacturers.
        return !HostModel.isPurchaseEnabled() ? false : BuildConfig.manufacturer == HostModel.Manufacturer.PLAY_STORE
                                        || BuildConfig.manufacturer == HostModel.Manufacturer.BETA
                                        || BuildConfig.manufacturer == HostModel.Manufacturer.HUAWEI;
    }


    public boolean isInTrialPeriod() {
        long daysPassed = daysSinceStart();
        if (daysPassed < 0) return false;
        // Seven days inclusive: with 7 days passed, 7 - 7 = 0 still counts, 8 gives false; a
        // missing start (-1) already returned false.
        return 7 - daysPassed >= 0 ? true : false;
    }

    public boolean isActive() {
        return active;
    }

    public void recordStartTime() {
        TrialPrefs.setStartTime(TimeUtil.now());
    }

    /**
     * Listens before the first refresh, so the initial state and later options changes are both
     * covered.
     */
    public void start() {
        Options.getRead().onChange.add(optionsListener);
        refresh();
    }

    public void refresh() {
        boolean active;
        // Unlimited mode is always active, whatever the license manager reports.
        if (HostModel.licenseMode == HostModel.LicenseMode.UNLIMITED) {
            active = true;
        }
        else {
            active = Host.geti().getLicenseManager().getLicense().isValid();
        }

        // Starting from false, a refresh that finds an inactive license dispatches nothing; only a
        // flip is signalled.
        if (this.active == active) return;
        this.active = active;
        onChange.dispatch(null);
    }
}
