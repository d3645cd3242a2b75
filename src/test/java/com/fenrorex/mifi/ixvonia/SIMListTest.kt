/*
 * Checks that the SIM list comes straight from telephony with the default data card first, and
 * that card identities are not logged.
 */
package com.fenrorex.mifi.ixvonia

import com.fenrorex.mifi.ixvonia.util.TelephonyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class SIMListTest : HostTest() {

    @Test
    fun theListIsReadFromTelephony() {
        // No SIM_STATE_CHANGED is sent, so the list does not depend on cards being filed.
        val list = Host.booted().getSIMList(Host.app)!!
        assertEquals(listOf(1 to Host.SEED_SUB, 0 to Host.COMMON_SUB), list.map { it.slotId to it.subId })
        assertEquals(listOf(true, false), list.map { it.isDefaultData })
        assertEquals(Host.COMMON_IMSI, TelephonyUtil.getImsi(Host.app, Host.COMMON_SUB))
        // The cards' IMSI and IMEI stay out of the system log.
        assertTrue(ShadowLog.getLogs().none { Host.COMMON_IMSI in it.msg || "860000000000000" in it.msg })
    }
}
