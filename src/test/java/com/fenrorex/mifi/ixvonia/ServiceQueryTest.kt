/*
 * Checks the plug-in's service queries against the values AccessEntryService holds, and the reply
 * state each kind of failure gives.
 */
package com.fenrorex.mifi.ixvonia

import com.fenrorex.mifi.ixvonia.entity.FlowLimit
import com.fenrorex.mifi.ixvonia.service.IxvoNiaService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class ServiceQueryTest : HostTest() {

    private val service get() = IxvoNiaService.build(Host.app)

    @Test
    fun speedLimitIsSetReadAndCleaned() {
        Host.booted()
        assertEquals(0, service.setFlowLimit(FlowLimit(100, 200)).state)
        assertEquals("FlowLimit(enable=true, upLimit=100, downLimit=200)", service.getFlowLimit().result.toString())
        assertEquals(0, service.cleanFlowLimit().state)
        val cleaned = service.getFlowLimit()
        assertEquals(0, cleaned.state)
        // After cleaning, the service reports no limit set, which still replies with state 0 and a
        // disabled limit.
        assertFalse(cleaned.result!!.enable)
    }

    @Test
    fun queriesAnswerFromTheService() {
        Host.booted()
        Host.service.seedSubId = "12"
        Host.service.countryCode = "460"
        Host.access().startCloudsimService(null, null, "FFFFFF")
        assertEquals(Host.CLOUD_IMSI, service.getCloudIMSI().result)
        // The service answers with the text 12 and 460, and the replies give them as numbers.
        assertEquals(12, service.getSeedSubid().result)
        assertEquals(460, service.getCountryCode().result)
        assertEquals(100, service.getCloudSIMProgress().result)
    }

    @Test
    fun replyStatesTellWhatWentWrong() {
        Host.manager()
        val beforeBind = service.getSeedSubid()
        // manager() starts the bind, but the connection is delivered only when the looper runs, so
        // the query before that gives 1.
        assertEquals(1, beforeBind.state)
        Host.idle()
        // The service is bound now, but progress is 0, so it gives no cloud IMSI: state 2.
        assertEquals(2, service.getCloudIMSI().state)
        Host.service.countryCode = "CN"
        assertEquals(3, service.getCountryCode().state)
        Host.access().addConfig("SET_SPEED_LIMIT", "unlimited")
        val limit = service.getFlowLimit()
        // The stored text unlimited comes back as the limit and gives 5 with no result.
        assertEquals(5, limit.state)
        assertNull(limit.result)
    }
}
