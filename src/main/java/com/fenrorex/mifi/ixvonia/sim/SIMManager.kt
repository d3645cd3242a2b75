/*
 * Exposes the ISIMManager functions under an ARouter path and hands each call to the SIMWrapper
 * singleton. init does nothing but log, so SIMWrapper is started by SIMReceiver on boot, not here.
 */
package com.fenrorex.mifi.ixvonia.sim

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenrorex.bridge.sim.ISIMManager
import com.fenrorex.bridge.sim.SIMInfo
import com.fenrorex.mifi.ixvonia.util.Logger

@Route(path = "/mifi/ixvonia/manager")
class SIMManager : ISIMManager {

    override fun init(context: Context?) {
        Logger.i("init sim manager")
    }

    /**
     * Returns the cached cloud entry as it is, which may be null.
     */
    override fun getCloudSIM(context: Context) = SIMWrapper.getCloudSIM(context)

    override fun getSIMList(context: Context): MutableList<SIMInfo>? {
        Logger.i("bridge get sim list")
        return SIMWrapper.getSIMList(context)
    }

    override fun setDefaultDataSIM(context: Context, type: Int): Int {
        Logger.i("bridge set default data sim $type")
        return SIMWrapper.setDefaultDataSIM(context, type)
    }

    override fun startCloudSIMService(context: Context): Int {
        return SIMWrapper.startCloudSIMService(context)
    }

    override fun stopCloudSIMService(context: Context): Int {
        return SIMWrapper.stopCloudSIMService(context)
    }

}
