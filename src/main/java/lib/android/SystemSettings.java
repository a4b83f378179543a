package lib.android;

/** The device's system settings as the app sees them; made by the Host's ComponentFactory. */
public interface SystemSettings {
}
