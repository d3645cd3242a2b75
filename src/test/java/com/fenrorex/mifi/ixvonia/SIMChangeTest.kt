/*
 * Checks which SIM_STATE_CHANGED broadcasts make the plug-in file or remove a card and announce it
 * with a StateChange broadcast, and how a card carrying the cloud IMSI is treated.
 */
package com.fenrorex.mifi.ixvonia

import android.content.Intent
import android.telephony.TelephonyManager
import com.fenrorex.bridge.sim.SIMInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SIMChangeTest : HostTest() {

    private fun slots(list: List<SIMInfo>?) = list!!.map { it.slotId to it.subId }

    @Test
    fun readySIMsAreFiledAndAnnounced() {
        val manager = Host.booted()
        Host.simChanged(0)
        Host.simChanged(1)
        assertEquals(2, Host.stateChanges())
        // Slot 1 comes first although slot 0 was announced first, because it is the default data
        // card.
        assertEquals(listOf(1 to Host.SEED_SUB, 0 to Host.COMMON_SUB), slots(manager.getSIMList(Host.app)))
    }

    @Test
    fun noSlotIsIgnoredNotReadyOrAbsentRemovesAndNoMccIsSkipped() {
        val manager = Host.booted()
        Host.app.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED"))
        Host.idle()
        assertEquals(0, Host.stateChanges())

        Host.simChanged(0)
        Host.removeCard(0)
        Host.simChanged(0)
        // One StateChange comes from filing slot 0 and one from removing it when it reports
        // NOT_READY.
        assertEquals(2, Host.stateChanges())
        assertEquals(-1, manager.setDefaultDataSIM(Host.app, 0))

        // A card taken out reports ABSENT.
        Host.card(0, Host.COMMON_SUB, "460", Host.COMMON_IMSI)
        Host.simChanged(0)
        Host.removeCard(0, TelephonyManager.SIM_STATE_ABSENT)
        Host.simChanged(0)
        // The card is filed and removed again, this time through ABSENT: two more broadcasts, four
        // in all.
        assertEquals(4, Host.stateChanges())
        assertEquals(listOf(1 to Host.SEED_SUB), slots(manager.getSIMList(Host.app)))

        Host.card(0, Host.COMMON_SUB, null, Host.COMMON_IMSI)
        Host.simChanged(0)
        // A card without an mcc is not filed, so no StateChange is added and slot 0 stays unknown.
        assertEquals(4, Host.stateChanges())
        assertEquals(-1, manager.setDefaultDataSIM(Host.app, 0))
    }

    @Test
    fun aCardWithTheCloudIMSIIsTheCloudSIM() {
        val manager = Host.booted()
        Host.access().startCloudsimService(null, null, "FFFFFF")
        // The service is already at 100, so its cloud IMSI is known when slot 0 shows it.
        Host.card(0, Host.COMMON_SUB, "460", Host.CLOUD_IMSI)
        Host.simChanged(0)
        Host.simChanged(1)
        assertEquals(0, manager.getCloudSIM(Host.app)?.slotId)
        assertEquals(listOf(1 to Host.SEED_SUB), slots(manager.getSIMList(Host.app)))
    }
}
