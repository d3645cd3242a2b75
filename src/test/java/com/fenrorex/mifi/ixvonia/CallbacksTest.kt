/*
 * Checks that a callback added to the plug-in's service object hears the cloud-SIM service's
 * events, and stops hearing them once it is deleted by the same name.
 */
package com.fenrorex.mifi.ixvonia

import com.fenrorex.mifi.ixvonia.service.ICallback
import com.fenrorex.mifi.ixvonia.service.IxvoNiaService
import org.junit.Assert.assertEquals
import org.junit.Test

class CallbacksTest : HostTest() {

    @Test
    fun callbacksHearTheServiceUntilDeleted() {
        Host.booted()
        val heard = mutableListOf<String>()
        val service = IxvoNiaService.build(Host.app)
        service.addCallback("host", object : ICallback {
            override fun onCloudSIMReady(imsi: String?) { heard.add("ready $imsi") }
            override fun onCloudSIMOnline() { heard.add("online") }
            override fun onCloudSIMOffline() { heard.add("offline") }
        })
        Host.access().startCloudsimService(null, null, "FFFFFF")
        service.delCallback("host")
        Host.access().stopCloudsimService()
        // The start raises progress through 25, 50, 75 and 100. Only 75 and 100 give ready, the
        // success event gives online, and the stop after delCallback adds no offline.
        assertEquals(listOf("ready ${Host.CLOUD_IMSI}", "ready ${Host.CLOUD_IMSI}", "online"), heard)
    }
}
