/*
 * Maps the transports of the active network onto the tracker's Connectivity.Status.
 */
package connectivity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import de.solvaren.tracker.internal.core.events.batch.Connectivity

class ConnectivityServiceManager(private val connectivityManager: ConnectivityManager) {
    fun isWifiConnected(): Boolean = status() == Connectivity.Status.WIFI

    fun status(): Connectivity.Status {
        // With no active network the capabilities come back null, so the result is DISCONNECTED.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return Connectivity.Status.DISCONNECTED
        return when {
            // WiFi is tested first, so a network with both WiFi and cellular transports reports
            // WIFI.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> Connectivity.Status.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> Connectivity.Status.MOBILE
            else -> Connectivity.Status.OTHER
        }
    }
}
