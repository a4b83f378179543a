/*
 * Decides whether to warn that alarms cannot ring because their notifications are blocked, and
 * shows that warning as a guide step. The static check runs before the step is shown. onShow
 * stores the prompt time in LandscapeOptions.alarmPrompt, and the check reads it back to allow at
 * most one prompt a day. Closing the dialog ends the step through finish(). buildAlarmDialog is
 * public and static, so the same dialog can be built outside the tutorial, with or without a Skip
 * button.
 */
package yo.activity.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import common.core.android.util.NotificationHelper;

import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.time.TimeUtil;

import yo.alarm.lib.model.AlarmQuery;
import yo.app.R;
import yo.host.settings.options.LandscapeOptions;

public class AlarmClockTutorial extends GuideTutorial {

    public AlarmClockTutorial(GuideHost w) {
        super(w);
    }

    /**
     * Returns true only on API 29 or later, only when at least one alarm is stored, and only when
     * app notifications or the "alarms" channel are off. It also needs either no recorded prompt
     * or one at least a day old.
     */
    public static boolean shouldShowAlarmPrompt(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        // check if any alarms are there
        int n = AlarmQuery.query(context.getContentResolver(), null, null, null).size();
        if (n == 0) {
            return false;
        }
        boolean allowed = NotificationHelper.areNotificationsEnabled(context);
        boolean chanelAllowed = NotificationHelper.isChannelEnabled(context, "alarms");
        if (allowed && chanelAllowed) {
            // reset user neglect
            LandscapeOptions.alarmPrompt.setLastTime(0L);
            return false;
        }
        long now = TimeUtil.now();
        long time = LandscapeOptions.alarmPrompt.getLastTime();
        if (TimeUtil.isUndefined(time)) return true;

        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; a prompt 23 hours ago gives now - time =
        // 82,800,000 and the check returns false.
        long LIMIT = 24 * 60 * 60 * 1000;

        if (now - time >= LIMIT) {
            return true;
        }
        return false;
    }

    @Override
    protected void onShow() {
        // The time is stored before the dialog opens, so the next check counts from this showing
        // whatever the user picks.
        long now = TimeUtil.now();
        LandscapeOptions.alarmPrompt.setLastTime(now);
        showDialog();
    }

    private void showDialog() {
        AlertDialog.Builder b = buildAlarmDialog(host.getFragment().getActivity(), true);
        // Both buttons and a cancel dismiss the dialog, so every way out ends the guide step here.
        b.setOnDismissListener(dialog -> finish());
        b.create().show();
    }

    @TargetApi(29)
    public static AlertDialog.Builder buildAlarmDialog(Activity activity, boolean showNegativeButton) {
        String title = LocaleManager.translate("Alarm Clock");
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(LocaleManager.translate("Alarm Clock is not able to ring.") + " " + LocaleManager.translate("Please, enable \"Alarm Clock\" notification"));
        b.setTitle(title);
        b.setIcon(R.drawable.ic_alarm_gray600_24dp);
        b.setCancelable(true);

        // Skip has no action of its own and only closes the dialog; the positive button opens
        // notification settings through the activity.
        if (showNegativeButton) {
            b.setNegativeButton(LocaleManager.translate("Skip"), (dialog, id) -> {});
        }
        b.setPositiveButton(LocaleManager.translate("Open {0}", new String[]{LocaleManager.getAppName()}), (dialog, id) -> NotificationHelper.openSettings(activity));
        return b;
    }
}
