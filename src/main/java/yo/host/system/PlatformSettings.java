package yo.host.system;

import lib.android.SystemSettings;

/** The app's system settings on its usual platform. */
public class PlatformSettings implements SystemSettings {
}
