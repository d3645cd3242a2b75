/*
 * Keeps SIMWrapper's card cache in step with system broadcasts. On a SIM change it reads the state
 * of the reported slot and stores or drops that slot's card. On boot it starts the wrapper and its
 * service callback. Media-mounted events are only logged, and SIM-insert events do nothing.
 */
package com.fenrorex.mifi.ixvonia.sim

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyManager
import com.fenrorex.mifi.ixvonia.MiFiConstants
import com.fenrorex.mifi.ixvonia.util.Logger
import com.fenrorex.mifi.ixvonia.util.TelephonyUtil

class SIMReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        when (intent?.action) {
            Intent.ACTION_MEDIA_MOUNTED -> {
                Logger.i("media mounted")
            }
            MiFiConstants.ACTION_SIM_CHANGE -> {
                // A missing slot extra gives -1, and the event is then ignored.
                val slotId = intent.getIntExtra("slot", -1)
                Logger.i("sim slotId = $slotId")
                if (slotId != -1) {
                    try {
                        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE)
                        if (telephonyManager is TelephonyManager) {
                            // Below Android O the slot is not passed, so the state read is the
                            // device's default SIM state.
                            val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telephonyManager.getSimState(slotId) else telephonyManager.simState
                            Logger.i("sim $slotId state : $state")
                            // Only READY, NOT_READY and ABSENT change the cache. Other states leave
                            // it as it is.
                            when (state) {
                                TelephonyManager.SIM_STATE_READY -> {
                                    // If loadSIMInfo returns null the cache is left unchanged.
                                    val info = TelephonyUtil.loadSIMInfo(context, slotId)
                                    if (info != null) {
                                        SIMWrapper.addSIMInfo(context, info)
                                    }
                                }
                                TelephonyManager.SIM_STATE_NOT_READY, TelephonyManager.SIM_STATE_ABSENT -> {
                                    // Drops the cached entry whose slotId matches, whichever key
                                    // it is stored under.
                                    SIMWrapper.delSIMInfo(context, slotId)
                                }
                            }
                        }
                    } catch (e: SecurityException) {
                        // A SecurityException from the telephony calls is printed and swallowed,
                        // leaving the cache as it was.
                        e.printStackTrace()
                    }
                }
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                Logger.i("boot completed")
                // The !! throws if the broadcast arrives with a null context.
                SIMWrapper.initWrapper(context!!.applicationContext)
            }
            MiFiConstants.ACTION_SIM_INSERT -> {

            }
        }
    }




}
