package yo.host;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import engine.core.App;
import yo.host.settings.ReadyGate;

/**
 * The app's singleton, created once by the Application. Activities wait on its ready gate.
 */
public class Host {
	private static Host instance;
	private final Application application;
	private final ReadyGate readyGate = new ReadyGate();

	private Host(Application application) {
		this.application = application;
	}

	public static void init(Application application) {
		App.init(application);
		instance = new Host(application);
	}

	public static boolean isCreated() {
		return instance != null;
	}

	public static Host getInstance() {
		return instance;
	}

	public static Host geti() {
		return instance;
	}

	public Context getContext() {
		return application;
	}

	public ReadyGate getReadyGate() {
		return readyGate;
	}

	public void applyConfiguration(Configuration configuration) {
	}
}
