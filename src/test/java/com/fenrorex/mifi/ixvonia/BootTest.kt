package com.fenrorex.mifi.ixvonia

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootTest {

    @Before
    fun setUp() = Host.setUp()

    @After
    fun tearDown() = Host.tearDown()

    @Test
    fun bootStartsAndBindsTheServiceAndHearsIt() {
        val manager = Host.manager()
        assertNull(manager.getCloudSIM(Host.app))
        Host.boot()
        assertEquals(Host.SERVICE, shadowOf(Host.app).nextStartedService.component)
        // Only a bound service with the plug-in's callback registered makes the cloud SIM known.
        Host.access().startCloudsimService(null, null, "FFFFFF")
        assertEquals(Host.CLOUD_IMSI, manager.getCloudSIM(Host.app)?.imsi)
    }
}
