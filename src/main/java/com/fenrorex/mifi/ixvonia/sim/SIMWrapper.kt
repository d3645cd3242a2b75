/*
 * Caches SIM cards in a concurrent map under cloud, seed and common keys. The map is filled from
 * SIM broadcasts, cloud-service callbacks and on-demand rereads, and is then used to switch the
 * default data subscription and to start or stop the cloud SIM service. The chosen type is stored,
 * and a timer re-applies it every 3 s for about 100 checks. All state lives in this singleton and
 * is shared by the receiver thread, the timer thread and a polling thread started on restart.
 * Until initWrapper registers its callback, the cloud entry is filled only by refreshList or
 * addSIMInfo.
 */
package com.fenrorex.mifi.ixvonia.sim

import android.content.Context
import android.os.SystemClock
import com.fenrorex.bridge.sim.SIMInfo
import com.fenrorex.mifi.ixvonia.Error
import com.fenrorex.mifi.ixvonia.MiFiConstants
import com.fenrorex.mifi.ixvonia.entity.Reply
import com.fenrorex.mifi.ixvonia.service.ICallback
import com.fenrorex.mifi.ixvonia.service.IxvoNiaService
import com.fenrorex.mifi.ixvonia.util.Logger
import com.fenrorex.mifi.ixvonia.util.TelephonyUtil
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object SIMWrapper {

    /**
     * Entries are changed in place by copySIMInfo and setCloudSIMReady, so a SIMInfo already
     * returned by getSIMList or getCloudSIM sees later updates.
     */
    private val mSIMCards = ConcurrentHashMap<Int, SIMInfo>() //mapkey: 0=Cloud SIM, 1=Seed SIM, 2=Common SIM

    /**
     * -1 means no type has been chosen. It is set only by setDefaultDataSIM after a valid subId is
     * found, and is read by CheckTask.
     */
    private var defaultSIMType = -1

    /**
     * Registers the callback under this object's class name. SIMReceiver calls this on boot.
     */
    fun initWrapper(context: Context) {
        IxvoNiaService.build(context).start()
        IxvoNiaService.build(context).addCallback(this.javaClass.name, ucloudCallback)
    }


    /**
     * Ready sets the IMSI of the cloud entry, and offline drops the whole entry. Online changes
     * nothing.
     */
    private val ucloudCallback = object : ICallback {

        override fun onCloudSIMReady(imsi: String?) {
            setCloudSIMReady(imsi)
        }

        override fun onCloudSIMOnline() {

        }

        override fun onCloudSIMOffline() {
            Logger.d("remove cloud sim")
            mSIMCards.remove(MiFiConstants.SIM_CLOUD)
        }
    }

    /**
     * A null IMSI is ignored. If no cloud entry exists, an empty SIMInfo is created, so only its
     * imsi field is set.
     */
    private fun setCloudSIMReady(imsi: String?) {
        if (imsi != null) {
            if (mSIMCards[MiFiConstants.SIM_CLOUD] == null) {
                mSIMCards.put(MiFiConstants.SIM_CLOUD, SIMInfo())
            }
            mSIMCards[MiFiConstants.SIM_CLOUD]?.imsi = imsi
            Logger.i("cloud sim ready")
        }
    }


    /**
     * The public form always sends notifySIMChanged when a card is stored. refreshList uses the
     * private form with notify false.
     */
    fun addSIMInfo(context: Context, info: SIMInfo) = addSIMInfo(context, info, true)

    /**
     * A card with hasSIMCard false is logged but neither stored nor announced.
     */
    private fun addSIMInfo(context: Context, info: SIMInfo, notify: Boolean) {
        printSIMInfo(info)
        if (info.hasSIMCard) {
            when (info.slotId) {
                // The seed slot always goes under the seed key and is flagged isCloudSIM true.
                // This flag is what makes isCloudCard treat the seed card as the cloud card in
                // setDefaultDataSIMBySubId.
                MiFiConstants.SEED_SIM_SLOT_ID -> {
                    val saveInfo = mSIMCards[MiFiConstants.SIM_SEED] ?: SIMInfo()
                    // The flag is set after copySIMInfo because the copy overwrites it with the
                    // source value.
                    copySIMInfo(info, saveInfo)
                    saveInfo.isCloudSIM = true
                    mSIMCards[MiFiConstants.SIM_SEED] = saveInfo
                }
                else -> {
                    // Any other slot is matched against the cloud IMSI from the service. When both
                    // values are null, Kotlin's == is true, so a card without an IMSI is stored
                    // under the cloud key while the cloud SIM is not ready.
                    val imsi = getCloudSIMImsi(context)
                    if (info.imsi == imsi) {
                        val saveInfo = mSIMCards[MiFiConstants.SIM_CLOUD] ?: SIMInfo()
                        copySIMInfo(info, saveInfo)
                        saveInfo.isCloudSIM = false
                        mSIMCards[MiFiConstants.SIM_CLOUD] = saveInfo
                    } else {
                        val saveInfo = mSIMCards[MiFiConstants.SIM_COMMON] ?: SIMInfo()
                        copySIMInfo(info, saveInfo)
                        saveInfo.isCloudSIM = false
                        mSIMCards[MiFiConstants.SIM_COMMON] = saveInfo
                    }
                }
            }
            if (notify) {
                TelephonyUtil.notifySIMChanged(context)
            }
        }
    }

    /**
     * Removes only the first entry found for the slot and sends one notification.
     * ConcurrentHashMap allows removal while iterating. Nothing is sent if no entry matches.
     */
    fun delSIMInfo(context: Context, slotId: Int) {
        for ((key, info) in mSIMCards) {
            if (info.slotId == slotId) {
                Logger.d("remove sim, key = $key")
                mSIMCards.remove(key)
                TelephonyUtil.notifySIMChanged(context)
                return
            }
        }
    }

    /**
     * Reads the cache without a refresh. The result is null until the ready callback, refreshList
     * or addSIMInfo has stored a cloud entry.
     */
    fun getCloudSIM(context: Context) = mSIMCards[MiFiConstants.SIM_CLOUD]

    /**
     * A missing progress result counts as 0. The IMSI is requested only once progress reaches the
     * ready threshold, and it is returned only when the reply state is ERROR_NONE; otherwise the
     * result is null.
     */
    private fun getCloudSIMImsi(context: Context): String? {

        val cloudSimReply = IxvoNiaService.build(context).getCloudSIMProgress()
        val cloudSimProgress = cloudSimReply.result ?: 0
        if (cloudSimProgress >= MiFiConstants.CLOUD_SIM_READY_PROGRESS) {
            val imsiReply = IxvoNiaService.build(context).getCloudIMSI()
            if (imsiReply.state == Error.ERROR_NONE && imsiReply.result != null) {
                return imsiReply.result
            }
        }
        return null
    }

    /**
     * Holds the uptimeMillis of the last completed reread. Starting at 0 lets the first call pass
     * once the device has been up for 500 ms.
     */
    private var lastRefreshTime = 0L
    private val isRefresh = AtomicBoolean(false)
    private fun refreshList(context: Context) {
        // A caller that arrives while another refresh runs skips the reread and reads the map as
        // it is. A caller within 500 ms of the last reread also skips it; for example, calls at
        // 1000 and 1300 ms reread only once.
        if (isRefresh.compareAndSet(false, true)) {
            if (SystemClock.uptimeMillis() - lastRefreshTime >= 500) {

                val cloudSimReply = IxvoNiaService.build(context).getCloudSIMProgress()
                val cloudSimProgress = cloudSimReply.result ?: 0
                if (cloudSimProgress >= MiFiConstants.CLOUD_SIM_READY_PROGRESS) {
                    val imsiReply = IxvoNiaService.build(context).getCloudIMSI()
                    if (imsiReply.state == Error.ERROR_NONE && imsiReply.result != null) {
                        // Uses setCloudSIMReady rather than addSIMInfo, so only the cloud entry's
                        // IMSI is refreshed here.
                        setCloudSIMReady(imsiReply.result)
                    }
                }

                val info0 = TelephonyUtil.loadSIMInfo(context, MiFiConstants.EXTRA_SIM_SLOT_ID)

                if (info0 != null && info0.hasSIMCard) {
                    // With notify false, a refresh updates the cache without sending the
                    // SIM-changed broadcast.
                    addSIMInfo(context, info0, false)
                }

                val info1 = TelephonyUtil.loadSIMInfo(context, MiFiConstants.SEED_SIM_SLOT_ID)
                if (info1 != null && info1.hasSIMCard) {
                    addSIMInfo(context, info1, false)
                }

                lastRefreshTime = SystemClock.uptimeMillis()
            }

            // The flag is cleared even when the throttle skipped the reread, so the next caller
            // can try again.
            isRefresh.set(false)
        }
    }

    /**
     * The cloud entry is never included. The list holds the seed card, then the common card, each
     * only if cached; it may be empty but is never null.
     */
    fun getSIMList(context: Context): MutableList<SIMInfo>? {
        Logger.i("getSIMList")
        refreshList(context)
        val list = arrayListOf<SIMInfo>()
        mSIMCards[MiFiConstants.SIM_SEED]?.let {
            list.add(it)
        }
        mSIMCards[MiFiConstants.SIM_COMMON]?.let {
            list.add(it)
        }
        return list
    }

    /**
     * Returns true only if a cached entry has this subId and isCloudSIM set, and addSIMInfo sets
     * that flag only for the seed slot.
     */
    private fun isCloudCard(subId: Int): Boolean {
        for ((_, info) in mSIMCards) {
            if (info.subId == subId && info.isCloudSIM) {
                return true
            }
        }
        return false
    }

    /**
     * Returns 0 whenever subId belongs to a cached card, even if nothing changed, and -2
     * otherwise.
     */
    private fun setDefaultDataSIMBySubId(context: Context, subId: Int): Int {

        if (isExistSubId(subId)) {

            if (!isDefaultSIM(context, subId)) {
                Logger.i("set default data sim : $subId")
                // The order depends on direction. The default is switched before the cloud service
                // starts, but the service is stopped before switching to a card that is not
                // cloud-flagged.
                if (isCloudCard(subId)) {
                    Logger.d("set default sim to clous sim")
                    TelephonyUtil.setDefaultSIM(context, subId)
                    startCloudSIMCard(context)
                } else {
                    Logger.d("set default sim to common sim")
                    stopCloudSIMService(context)
                    TelephonyUtil.setDefaultSIM(context, subId)
                }

            } else {
                // When the card is already the default, a cloud-flagged card still goes through
                // startCloudSIMCard, which restarts the service if progress is past the threshold.
                if (isCloudCard(subId)) {
                    Logger.d("current default cloud sim, restart")
                    startCloudSIMCard(context)
                }
            }

            return 0
        } else {
            Logger.d("not exist subid, $subId")
        }

        return -2
    }

    /**
     * Type 0 selects the common card and 1 the seed card. Returns -1 if that card is not cached.
     * Otherwise it returns the result of setDefaultDataSIMBySubId, remembers the type and restarts
     * the check timer, even when that result is -2.
     */
    fun setDefaultDataSIM(context: Context, type: Int): Int {

        val subId = getSubIdByType(type)

        if (subId >= 0) {
            defaultSIMType = type
            val result = setDefaultDataSIMBySubId(context, subId)

            startCheckDefaultSIM(context)

            return result
        } else {
            Logger.w("setDefaultDataSIM failure, invalid subId = $subId")
        }

        return -1
    }

    private fun getSubIdByType(type: Int): Int {
        return when (type) {
            0 -> {
                mSIMCards[MiFiConstants.SIM_COMMON]?.subId ?: -1
            }
            1 -> {
                mSIMCards[MiFiConstants.SIM_SEED]?.subId ?: -1
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Callers pass -1 when no seed card is cached, which matches only if the reported default data
     * subId is also -1.
     */
    private fun isDefaultSIM(context: Context, subId: Int): Boolean {
        val defaultId = TelephonyUtil.getDefaultDataSubId(context)
        return defaultId == subId
    }

    fun stopCloudSIMService(context: Context): Int {
        val reply = IxvoNiaService.build(context).stopCloudSIMService()
        Logger.i("stop cloud sim state : ${reply.state}")
        return reply.state
    }

    /**
     * At or below the threshold the service is simply started and its reply state returned. Above
     * it, the service is stopped and a background thread waits for progress to fall back to 0
     * before starting it again. In that case the caller immediately gets the state of a Reply
     * built from 0, not the outcome of the restart.
     */
    private fun startCloudSIMCard(context: Context): Int {

        val progressReply = IxvoNiaService.build(context).getCloudSIMProgress()
        val progress = progressReply.result ?: 0
        val reply = if (progress > MiFiConstants.CLOUD_SIM_READY_PROGRESS) {
            // restart: stop the service, then start again once progress is back to 0
            stopCloudSIMService(context)

            Thread(Runnable {
                var count = 100
                // Runs at most 100 rounds of 500 ms, about 50 s. Each round first checks that the
                // seed card is still the default data SIM and gives up if not. Setting count to -1
                // ends the loop.
                while (count-- > 0) {
                    if (isDefaultSIM(context, mSIMCards[MiFiConstants.SIM_SEED]?.subId ?: -1)) {

                        try {
                            Thread.sleep(500)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val con = IxvoNiaService.build(context).getCloudSIMProgress()
                        if (con.state == Error.ERROR_NONE) {
                            if (con.result != null && con.result == 0) {
                                IxvoNiaService.build(context).startCloudSIMService()
                                count = -1
                            }
                        }
                    } else {
                        Logger.w("cancel start cloud sim, Is not the default")
                        count = -1
                    }
                }
            }).start()

            Reply<Any>(0)
        } else {
            IxvoNiaService.build(context).startCloudSIMService()
        }
        return reply.state

    }

    /**
     * Starts the service only while the seed card is the default data SIM; otherwise it returns 4
     * without calling the service.
     */
    fun startCloudSIMService(context: Context): Int {

        val seed = mSIMCards[MiFiConstants.SIM_SEED]
        if (isDefaultSIM(context, seed?.subId ?: -1)) {
            return startCloudSIMCard(context)
        }

        return 4
    }

    /**
     * Any cached entry counts, including the cloud entry.
     */
    private fun isExistSubId(subId: Int): Boolean {
        for ((_, info) in mSIMCards) {
            if (info.subId == subId) {
                return true
            }
        }

        return false
    }

    /**
     * checkCount and mTimer are shared by startCheckDefaultSIM and CheckTask, which runs on the
     * Timer's own thread.
     */
    private var checkCount = 0
    private var mTimer: Timer? = null
    /**
     * Holds the context weakly, so the timer does not keep it alive; once the context is
     * collected, each run only logs.
     */
    private class CheckTask(context: Context) : TimerTask() {

        private val contextRef = WeakReference(context)

        override fun run() {

            // The run that reaches 100 cancels the timer but still performs its check. With a 3000
            // ms period, that is run 100 at 3000 + 99 × 3000 = 300000 ms, about five minutes after
            // the call.
            checkCount++

            if (checkCount >= 100) {
                stopCheckDefaultSIM()
            }


            // Reads the stored type on every run, so a card removed from the cache in the meantime
            // gives -1 and nothing is done.
            val subId = getSubIdByType(defaultSIMType)

            if (subId != -1) {

                val context = contextRef.get()

                if (context != null) {
                    if (!isDefaultSIM(context, subId)) {
                        Logger.i("check and set default SIM by subid")
                        // Re-applies the choice if the default data SIM was changed elsewhere,
                        // including the same stop or start of the cloud service as the first call.
                        setDefaultDataSIMBySubId(context, subId)
                    } else {
                        Logger.i("check is default subid = $subId")
                    }
                } else {
                    Logger.d("check and set default sim, context is null")
                }

            } else {
                Logger.i("check default sim, subId = -1")
            }
        }
    }

    /**
     * Cancelling first keeps only one timer at a time. Each setDefaultDataSIM call resets the
     * count, and the first check runs 3 s later.
     */
    private fun startCheckDefaultSIM(context: Context) {
        stopCheckDefaultSIM()

        Logger.i("start check default sim")

        checkCount = 0
        mTimer = Timer()
        mTimer?.schedule(CheckTask(context), 3000, 3000)
    }

    private fun stopCheckDefaultSIM() {
        mTimer?.cancel()
        mTimer = null
    }

    /**
     * Copies field by field into the existing object, so anyone holding that object sees the new
     * values.
     */
    private fun copySIMInfo(src: SIMInfo, dst: SIMInfo) {
        dst.isCloudSIM = src.isCloudSIM
        dst.slotId = src.slotId
        dst.hasSIMCard = src.hasSIMCard
        dst.subId = src.subId
        dst.displayName = src.displayName
        dst.imsi = src.imsi
        dst.imei = src.imei
        dst.isDefaultData = src.isDefaultData
    }

    private fun printSIMInfo(info: SIMInfo) {
        Logger.i("SIMInfo, displayName = ${info.displayName}," +
                " subId = ${info.subId}, slotId = ${info.slotId}," +
                " isCloudSIM = ${info.isCloudSIM}, isDefaultDataSIM = ${info.isDefaultData}, hasSIMCard = ${info.hasSIMCard}")
    }
}
