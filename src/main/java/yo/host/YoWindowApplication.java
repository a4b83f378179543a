/*
 * Application entry point that supplies the WorkManager configuration through
 * Configuration.Provider and installs MultiDex. It initializes Host in every process except one
 * whose name contains ":Metrica". Configuration changes are forwarded to Host only once it exists.
 */
package yo.host;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import java.util.List;

import yo.host.worker.WorkManagerConfigs;

public class YoWindowApplication extends Application implements androidx.work.Configuration.Provider {

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return WorkManagerConfigs.getConfiguration();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files are loadable before any other app code runs.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Without this guard, a change arriving in the :Metrica process or before Host.init would
        // reach an uncreated Host.
        if (!Host.isCreated()) {
            return;
        }
        Host.getInstance().applyConfiguration(configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = currentProcessName();

        // В процессе :Metrica Host не инициализируется.
        if (processName == null || !processName.contains(":Metrica")) Host.init(this);
    }

    /**
     * Finds the running process whose pid matches this one. Returns null when the list is null or
     * has no match, and in that case onCreate still initializes Host.
     */
    private String currentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }

        return null;
    }
}
