/*
 * Runs the host's sequence once and prints each result: the manager found by type and by path,
 * boot, both cards announced, the SIM list, start, the cloud SIM, data switched to each card, and
 * stop. It asserts nothing, so it fails only on an exception.
 */
package com.fenrorex.mifi.ixvonia

import com.alibaba.android.arouter.launcher.ARouter
import com.fenrorex.bridge.sim.SIMInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The host's part, run by the README's example command: Android and the host app start the plug-in
 * and call its manager; what the plug-in returns and logs is printed.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    /**
     * A null record prints as null, since the let is skipped and the template shows the null.
     */
    private fun text(info: SIMInfo?) = info?.let {
        "slot ${it.slotId}, subId ${it.subId}, imsi ${it.imsi}, imei ${it.imei}, default data ${it.isDefaultData}"
    }

    @Test
    fun run() {
        // Log output goes to stdout, so the plug-in's log lines appear between the printed
        // results.
        ShadowLog.stream = System.out
        Host.setUp()
        val manager = Host.manager()
        println("found by type: $manager, by path: ${ARouter.getInstance().build("/mifi/ixvonia/manager").navigation()}")
        Host.boot()
        Host.simChanged(0)
        Host.simChanged(1)
        val context = Host.app
        // The !! makes a null list end the run with an exception.
        manager.getSIMList(context)!!.forEach { println("SIM list: ${text(it)}") }
        println("startCloudSIMService: ${manager.startCloudSIMService(context)}")
        println("cloud SIM: ${text(manager.getCloudSIM(context))}")
        println("setDefaultDataSIM(0): ${manager.setDefaultDataSIM(context, 0)}, default data sub ${
            android.telephony.SubscriptionManager.getDefaultDataSubscriptionId()}, progress ${Host.progress()}")
        println("setDefaultDataSIM(1): ${manager.setDefaultDataSIM(context, 1)}, default data sub ${
            android.telephony.SubscriptionManager.getDefaultDataSubscriptionId()}, progress ${Host.progress()}")
        println("stopCloudSIMService: ${manager.stopCloudSIMService(context)}, progress ${Host.progress()}")
    }
}
