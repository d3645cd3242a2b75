/*
 * Checks that setDefaultDataSIM switches data between the filed common and seed cards, stopping or
 * starting the cloud-SIM service with it. It also checks that the plug-in restores the seed card
 * when something else changes the default.
 */
package com.fenrorex.mifi.ixvonia

import android.telephony.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowSubscriptionManager

class DefaultDataSIMTest : HostTest() {

    @Test
    fun switchesBetweenCommonAndSeedAndKeepsTheChoice() {
        val manager = Host.booted()
        Host.simChanged(0)
        Host.simChanged(1)
        Host.access().startCloudsimService(null, null, "FFFFFF")

        assertEquals(0, manager.setDefaultDataSIM(Host.app, 0))
        assertEquals(Host.COMMON_SUB, SubscriptionManager.getDefaultDataSubscriptionId())
        // Switching to the common card stops the running cloud-SIM service.
        assertEquals(0, Host.progress())

        assertEquals(0, manager.setDefaultDataSIM(Host.app, 1))
        assertEquals(Host.SEED_SUB, SubscriptionManager.getDefaultDataSubscriptionId())
        // Back on the seed card the service runs again, up to 100, before the call returns.
        assertEquals(100, Host.progress())

        ShadowSubscriptionManager.setDefaultDataSubscriptionId(Host.COMMON_SUB)
        val until = System.currentTimeMillis() + 5000
        while (SubscriptionManager.getDefaultDataSubscriptionId() != Host.SEED_SUB && System.currentTimeMillis() < until) {
            Thread.sleep(50)
        }
        assertEquals(Host.SEED_SUB, SubscriptionManager.getDefaultDataSubscriptionId())
    }

    @Test
    fun aTypeWithoutACardGivesMinusOne() {
        // Only the seed card is announced: no common card is filed.
        val manager = Host.booted()
        Host.simChanged(1)
        // The common card is still in telephony here, so the -1 comes from it never having been
        // filed by a SIM_STATE_CHANGED.
        assertEquals(-1, manager.setDefaultDataSIM(Host.app, 0))
        assertEquals(Host.SEED_SUB, SubscriptionManager.getDefaultDataSubscriptionId())
    }
}
