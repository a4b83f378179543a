package rs.lib.mp.network.platform.http.config

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import engine.core.App

class Connectivity {
    companion object {
        /** Whether the device has a network that reaches the internet; true when there is no app context to ask. */
        fun isConnected(): Boolean {
            val app = App.getInstance() ?: return true
            val cm = app.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return true
            val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }
}
