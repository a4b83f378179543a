/*
 * Creates a random UUID client id on the first call and keeps it in private shared preferences.
 * Every call puts the id into YoServer's shared request values under "cid".
 */
package yo.lib.model.server;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's client id ("cid"), made once and kept; the landscape server counts a client's like once by it.
 */
public final class ClientId {
	private ClientId() {
	}

	/** Puts the client id into the servers' request values, making it the first time. */
	public static String apply(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("client", Context.MODE_PRIVATE);
		String cid = prefs.getString("cid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString();
			// Editor.apply() writes to disk in the background, but the preferences return the new
			// value at once.
			prefs.edit().putString("cid", cid).apply();
		}
		YoServer.geti().getParams().put("cid", cid);
		return cid;
	}
}
