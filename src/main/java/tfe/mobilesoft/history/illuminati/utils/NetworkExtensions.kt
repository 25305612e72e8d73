package tfe.mobilesoft.history.illuminati.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

fun Context.isNetworkAvailable(): Boolean {
    // No active network is treated as offline. The info is read once, so the checks below all
    // see the same network.
    val networkInfo = getConnectivityManager().activeNetworkInfo
    if (networkInfo == null) {
        return false
    }

    // Requires available and connected, with the state CONNECTED or CONNECTING. Any other state
    // returns false.
    if (networkInfo.isAvailable && networkInfo.isConnected &&
        (networkInfo.state == NetworkInfo.State.CONNECTED || networkInfo.state == NetworkInfo.State.CONNECTING)
    ) {
        return true
    }

    return false
}

fun Context.getConnectivityManager(): ConnectivityManager =
    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
