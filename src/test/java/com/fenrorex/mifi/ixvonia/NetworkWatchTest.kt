/*
 * Checks how the plug-in reacts to connectivity changes with only the seed card present.
 */
package com.fenrorex.mifi.ixvonia

import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** The seed card alone: slot 0 is empty. */
class NetworkWatchTest : HostTest(common = false) {

    @Test
    fun aMobileChangeStartsTheCloudServiceFiveSecondsLater() {
        Host.booted()
        Host.network(ConnectivityManager.TYPE_MOBILE)
        // 4900 ms is just short of the five-second delay. The next 100 ms reaches it, and the
        // service runs to 100.
        Host.idle(4900)
        assertEquals(0, Host.progress())
        Host.idle(100)
        assertEquals(100, Host.progress())
    }

    @Test
    fun aWifiChangeCancelsTheCheck() {
        Host.booted()
        Host.network(ConnectivityManager.TYPE_MOBILE)
        Host.network(ConnectivityManager.TYPE_WIFI)
        Host.idle(6000)
        assertEquals(0, Host.progress())
    }
}
