/*
 * Reads and changes which SIM subscription carries mobile data, mixing public SubscriptionManager
 * and TelephonyManager calls with reflective calls on a vendor TelephonyManagerEx class.
 * getSubscriptionInfo maps a slot index to an active subscription, and loadSIMInfo turns that into
 * a SIMInfo, using getDefaultDataSubId to mark the data card. setDefaultSIM writes through the
 * vendor object, then reads the default back to decide whether to try once more. Reflection
 * failures print a stack trace and come back as null or -1 instead of throwing.
 */
package com.fenrorex.mifi.ixvonia.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.annotation.RequiresApi
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

import com.fenrorex.bridge.sim.SIMInfo

object TelephonyUtil {

    /**
     * 获取TelephonyManagerEx对象
     *
     * @param context 上下文
     * @return android.telephony.TelephonyManagerEx
     */
    private fun getTelephonyManagerEx(context: Context): Any? {
        var telephonyObj: Any? = null
        try {
            // The class is looked up by name and its static from(Context) is invoked with a null
            // receiver; a missing class or method returns null instead of throwing.
            val telephonyClass = Class.forName("android.telephony.TelephonyManagerEx")
            val fromMethod = telephonyClass.getDeclaredMethod("from", Context::class.java)
            telephonyObj = fromMethod.invoke(null, context)
            Logger.i("telephony object : $telephonyObj")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return telephonyObj
    }

    private fun setDefaultSIMBySubid(context: Context, subId: Int) {
        // Does nothing when the vendor object is null and swallows reflection errors, so callers
        // learn the outcome only by reading the default back.
        try {
            val telephonyObj = getTelephonyManagerEx(context)
            if (telephonyObj != null) {
                val method = telephonyObj.javaClass.getMethod("setDefaultDataSubId", Int::class.java)
                method.invoke(telephonyObj, subId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setDefaultSIM(context: Context, subId: Int) {
        setDefaultSIMBySubid(context, subId)
        val defaultId = getDefaultDataSubId(context)
        // A mismatch triggers exactly one more attempt, whose result is neither checked nor
        // logged.
        if (defaultId != subId) {
            Logger.i("set default sim failure, retry")
            setDefaultSIMBySubid(context, subId)
        } else {
            Logger.i("set default sim success")
        }

    }

    /**
     * 获取数据业务SIM卡的SubId
     */
    fun getDefaultDataSubId(context: Context): Int {
        // Uses the public API on N and above. Below that it takes the subscription in the slot of
        // the reflective vendor call's phone id, and yields -1 on failure.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SubscriptionManager.getDefaultDataSubscriptionId()
        } else {
            getSubscriptionInfo(context, getDefaultDataPhoneId(context))?.subscriptionId ?: -1
        }

    }

    /**
     * Get phone id by the given SimInfo id.
     *
     * @param subId The unique SubInfoRecord id.
     * @return Phone id.
     */
    fun getPhoneId(subId: Int): Int {
        var phoneId = -1
        try {
            // getPhoneId is called as a static method through reflection, so a null receiver is
            // passed; any failure leaves -1.
            val subscriptionManager = Class.forName("android.telephony.SubscriptionManager")
            val method = subscriptionManager.getDeclaredMethod("getPhoneId", Int::class.java)
            phoneId = method.invoke(null, subId) as Int
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return phoneId
    }

    fun notifySIMChanged(context: Context) {
        // The intent carries only an action and no extras, so receivers must query SIM state again
        // themselves.
        val intent = Intent("com.fenrorex.sim.StateChange")
        context.sendBroadcast(intent)
        Logger.i("notify sim changed")
    }

    /**
     * 通过卡槽ID获取SIM卡信息
     */
    fun loadSIMInfo(context: Context, slotId: Int): SIMInfo? {
        var simInfo: SIMInfo? = null
        // Below API 22 the whole body is skipped and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
                if (telephonyManager is TelephonyManager) {
                    val subscription = getSubscriptionInfo(context, slotId)
                    // A slot with no active subscription, such as an empty slot, leaves simInfo
                    // null.
                    if (subscription != null) {
                        simInfo = SIMInfo()
                        simInfo.displayName = subscription.displayName.toString()
                        simInfo.subId = subscription.subscriptionId
                        simInfo.slotId = slotId
                        // Below N there is no per-subscription manager, so the default card's IMSI
                        // is read.
                        simInfo.imsi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            telephonyManager.createForSubscriptionId(simInfo.subId).subscriberId
                        } else {
                            telephonyManager.subscriberId
                        }
                        // From O the IMEI is read per slot, from M the device id per slot, and
                        // below that the single device id regardless of slot.
                        simInfo.imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            telephonyManager.getImei(slotId)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            telephonyManager.getDeviceId(slotId)
                        } else {
                            telephonyManager.deviceId
                        }

                        val defaultSubId = getDefaultDataSubId(context)
                        simInfo.isDefaultData = defaultSubId == simInfo.subId
                        simInfo.isCloudSIM = false
                        // An mcc of 0 is taken to mean no card is present.
                        simInfo.hasSIMCard = subscription.mcc != 0
                    }
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            }

        }
        return simInfo
    }

    /**
     * 通过sub id获取imsi
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImsi(context: Context?, subid: Int): String? {
        // A null context makes this cast throw, so a context is required despite the nullable
        // parameter.
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val imsi = tm.createForSubscriptionId(subid).subscriberId
        // Only whether an IMSI came back is logged, never its value.
        Logger.i("sim, subid : $subid, imsi read : ${imsi != null}")
        return imsi
    }

    /**
     * 根据slotId获取SubscriptionInfo信息
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun getSubscriptionInfo(context: Context, slotId: Int): SubscriptionInfo? {
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        var infoRet: SubscriptionInfo? = null
        val infos = subscriptionManager.activeSubscriptionInfoList
        // A null or empty list yields null; the loop never breaks, so if two subscriptions matched
        // the slot the last one would win.
        if (infos != null && !infos.isEmpty()) {
            for (info in infos) {
                if (info.simSlotIndex == slotId) {
                    infoRet = info
                }
            }
        }

        return infoRet
    }

    /**
     * 获取数据业务SIM卡的PhoneId
     */
    fun getDefaultDataPhoneId(context: Context): Int {
        var phoneId = -1
        try {
            val telephonyObj = getTelephonyManagerEx(context)
            if (telephonyObj != null) {
                // getMethod finds only public methods, including inherited ones; any failure,
                // including a null vendor object, leaves -1.
                val method = telephonyObj.javaClass.getMethod("getDefaultDataPhoneId")
                phoneId = method.invoke(telephonyObj) as Int
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return phoneId
    }

}
