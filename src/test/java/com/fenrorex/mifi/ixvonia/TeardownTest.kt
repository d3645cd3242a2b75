/*
 * Checks that destroying the plug-in's service object unbinds it, removes its callback and stops
 * it reacting to later mobile changes.
 */
package com.fenrorex.mifi.ixvonia

import android.net.ConnectivityManager
import com.fenrorex.mifi.ixvonia.service.IxvoNiaService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The seed card alone: slot 0 is empty. */
class TeardownTest : HostTest(common = false) {

    @Test
    fun destroyUnbindsAndStopsTheNetworkWatch() {
        Host.booted()
        // A check is pending when the host destroys the service: it would start the cloud service.
        Host.network(ConnectivityManager.TYPE_MOBILE)
        IxvoNiaService.build(Host.app).destroy()
        assertEquals(1, shadowOf(Host.app).unboundServiceConnections.size)
        // The plug-in's callback is unregistered from the service.
        assertEquals(0, Host.service.callbacks.size)
        // With the network watch still registered, its check would bind the service again.
        Host.network(ConnectivityManager.TYPE_MOBILE)
        // 6000 ms passes the five-second delay of both the pending check and the new one.
        Host.idle(6000)
        // No bind follows, and the service never starts.
        assertEquals(0, shadowOf(Host.app).boundServiceConnections.size)
        assertEquals(0, Host.progress())
    }
}
