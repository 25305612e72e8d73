package tfe.mobilesoft.history.illuminati.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

fun Context.isNetworkAvailable(): Boolean {
    // No active network is treated as offline. This check also guards the !! dereferences below.
    if (getConnectivityManager().activeNetworkInfo == null) {
        return false
    }

    // Requires available and connected, with the state CONNECTED or CONNECTING. Any other state
    // returns false.
    if (getConnectivityManager().activeNetworkInfo!!.isAvailable && getConnectivityManager().activeNetworkInfo!!.isConnected &&
        (getConnectivityManager().activeNetworkInfo!!.state == NetworkInfo.State.CONNECTED || getConnectivityManager().activeNetworkInfo!!.state == NetworkInfo.State.CONNECTING)
    ) {
        return true
    }

    return false
}

fun Context.getConnectivityManager(): ConnectivityManager =
    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
