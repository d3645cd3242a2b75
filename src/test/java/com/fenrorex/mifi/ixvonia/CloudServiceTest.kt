/*
 * Checks how the cloud-SIM service's reports make the manager's cloud SIM known, and how the
 * manager's start and stop drive the service. Each test boots first, so the plug-in has bound the
 * service and registered its callback.
 */
package com.fenrorex.mifi.ixvonia

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowSubscriptionManager

class CloudServiceTest : HostTest() {

    @Test
    fun progressMakesTheCloudSIMKnown() {
        val manager = Host.booted()
        Host.access().startCloudsimService(null, null, "FFFFFF")
        assertEquals(Host.CLOUD_IMSI, manager.getCloudSIM(Host.app)?.imsi)
    }

    @Test
    fun onlyProgressFrom75To100ReportsAndStopRemoves() {
        val manager = Host.booted()
        Host.access().startCloudsimService(null, null, "FFFFFF")
        // These calls reach the plug-in's callbacks directly and leave the service's progress at
        // 100, so the service would still give the IMSI. What follows depends only on the values
        // reported.
        Host.service.callbacks.forEach { it.eventCloudsimServiceStop(0, "stop") }
        assertNull(manager.getCloudSIM(Host.app))
        // 74 is below the range and 101 above it, so neither makes the cloud SIM known again.
        Host.service.callbacks.forEach { it.processUpdate(74); it.processUpdate(101) }
        assertNull(manager.getCloudSIM(Host.app))
        Host.service.callbacks.forEach { it.processUpdate(75) }
        assertEquals(Host.CLOUD_IMSI, manager.getCloudSIM(Host.app)?.imsi)
    }

    @Test
    fun startRunsTheServiceFromTheSeedCard() {
        val manager = Host.booted()
        Host.simChanged(1)
        assertEquals(0, manager.startCloudSIMService(Host.app))
        assertEquals(100, Host.progress())
    }

    @Test
    fun startNeedsTheSeedAsDefaultAndRestartsARunningService() {
        val manager = Host.booted()
        // The seed card is filed while the common card is the default: the restart asks telephony.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(Host.COMMON_SUB)
        Host.simChanged(1)
        assertEquals(4, manager.startCloudSIMService(Host.app))
        assertEquals(0, Host.progress())

        ShadowSubscriptionManager.setDefaultDataSubscriptionId(Host.SEED_SUB)
        Host.access().startCloudsimService(null, null, "FFFFFF")
        assertEquals(0, manager.startCloudSIMService(Host.app))
        // Progress is 0 right after the call: the running service was stopped, and its new start
        // comes later.
        assertEquals(0, Host.progress())
        val until = System.currentTimeMillis() + 5000
        // The wait sleeps without idling the main looper, so the restart is expected to finish
        // away from the test's thread within five seconds.
        while (Host.progress() != 100 && System.currentTimeMillis() < until) Thread.sleep(50)
        assertEquals(100, Host.progress())
    }

    @Test
    fun stopEndsTheServiceAndTheCloudSIM() {
        val manager = Host.booted()
        Host.access().startCloudsimService(null, null, "FFFFFF")
        assertEquals(0, manager.stopCloudSIMService(Host.app))
        assertEquals(0, Host.progress())
        assertNull(manager.getCloudSIM(Host.app))
    }
}
