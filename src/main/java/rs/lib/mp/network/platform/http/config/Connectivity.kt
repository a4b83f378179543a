/*
 * Asks Android's ConnectivityManager whether an active network is connected, either through the
 * app's context or through a context passed in.
 */
package rs.lib.mp.network.platform.http.config

import android.content.Context
import android.net.ConnectivityManager
import engine.core.App

class Connectivity {
    companion object {
        /** Whether the device has a network that reaches the internet; true when there is no app context to ask. */
        fun isConnected(): Boolean {
            // With no app or no connectivity service the answer is true; with no active network,
            // the == true test gives false.
            val app = App.getInstance() ?: return true
            val cm = app.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return true
            @Suppress("DEPRECATION")
            return cm.activeNetworkInfo?.isConnected == true
        }

        @JvmStatic
        fun isOnline(): Boolean = isConnected()

        /** Whether [context]'s device has a network that reaches the internet. */
        @JvmStatic
        fun isInternetConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return true
            @Suppress("DEPRECATION")
            return cm.activeNetworkInfo?.isConnected == true
        }
    }
}
