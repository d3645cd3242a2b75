/*
 * Checks that the boot broadcast alone makes the plug-in start the cloud-SIM service's component
 * and bind to it, so that progress the service reports afterwards reaches the manager as the cloud
 * SIM.
 */
package com.fenrorex.mifi.ixvonia

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BootTest : HostTest() {

    @Test
    fun bootStartsAndBindsTheServiceAndHearsIt() {
        val manager = Host.manager()
        // No cloud SIM is known before the boot broadcast.
        assertNull(manager.getCloudSIM(Host.app))
        Host.boot()
        assertEquals(Host.SERVICE, shadowOf(Host.app).nextStartedService.component)
        // Only a bound service with the plug-in's callback registered makes the cloud SIM known.
        Host.access().startCloudsimService(null, null, "FFFFFF")
        assertEquals(Host.CLOUD_IMSI, manager.getCloudSIM(Host.app)?.imsi)
    }
}
