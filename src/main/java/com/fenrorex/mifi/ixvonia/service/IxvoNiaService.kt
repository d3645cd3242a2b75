/*
 * Wraps a remote cloud SIM access service behind IUCloudlinkService. It starts and binds that
 * service, turns its binder calls into Reply objects that carry an error state and a result, and
 * relays its progress and online/offline events to callbacks registered by tag. build keeps one
 * process-wide instance and holds its context weakly, replacing it once the old one is collected.
 * Every remote call first goes through checkService, which starts binding when no interface is
 * connected and fails that call with ERROR_SERVICE_NOT_BIND instead of waiting. A network watch
 * set up at construction runs a check five seconds after each change to a non-Wi-Fi network; the
 * check starts the cloud SIM service when the seed SIM is present, the extra SIM is absent and
 * progress reads 0.
 */
package com.fenrorex.mifi.ixvonia.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import com.fenrorex.mifi.ixvonia.Error
import com.fenrorex.mifi.ixvonia.MiFiConstants
import com.fenrorex.mifi.ixvonia.entity.FlowLimit
import com.fenrorex.mifi.ixvonia.entity.Reply
import com.fenrorex.mifi.ixvonia.util.Logger
import com.fenrorex.mifi.ixvonia.util.TelephonyUtil
import com.fenrorex.universal.network.Network
import com.ixvonia.framework.ui.IUcloudAccess
import com.ixvonia.framework.ui.IUcloudAccessCallback
import com.ixvonia.framework.ui.PlmnInfo
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The constructor is private, so instances come only from build, and the init block (starting the
 * service and registering the network watch) runs once per process instance.
 */
internal class IxvoNiaService private constructor(context: Context) : IUCloudlinkService {
    /**
     * start moves NOTBIND to BINDING with compareAndSet, onServiceConnected sets HASBIND, and a
     * disconnect or a refused bindService returns it to NOTBIND; only the distinctness of the
     * three values matters, not their order.
     */
    private val STATE_NOTBIND = 0X01
    private val STATE_BINDING = 0X00
    private val STATE_HASBIND = 0X02

    /**
     * Package and class of the remote component; getIntent targets it for both startService and
     * bindService.
     */
    private val UCSERVICE = "com.ixvonia.uservice"
    private val ACCESSENTRYSERVICE = "com.ixvonia.refact.access.ui.AccessEntryService"

    private var mService: IUcloudAccess? = null
    /**
     * This is a var so that build can swap in a fresh application context after the held one has
     * been collected.
     */
    private var contextRef = WeakReference(context)

    /**
     * ConcurrentHashMap lets event delivery iterate while addCallback or delCallback run, without
     * ConcurrentModificationException; adding an existing tag replaces that listener.
     */
    private val mCallback: MutableMap<String, ICallback> = ConcurrentHashMap()
    private val mBinding = AtomicInteger(STATE_NOTBIND)

    /**
     * Registered with the remote service on connect. Only progress, stop and success events reach
     * ICallback listeners; every other event is only logged.
     */
    private val uclCallback = object : IUcloudAccessCallback.Stub() {
        override fun errorUpdate(errorCode: Int, message: String?) {
            Logger.i("error update, code = $errorCode, message = $message")
        }

        override fun processUpdate(progress: Int) {
            Logger.i("progress update : $progress")
            // Every update in the range CLOUD_SIM_READY_PROGRESS to 100 issues a fresh IMSI query,
            // so listeners can get onCloudSIMReady more than once. For example, processUpdate(100)
            // leads to getCloudIMSI, which returns ERROR_NONE with the IMSI, and each listener
            // gets onCloudSIMReady(imsi). Any failed query sends nothing.
            if (MiFiConstants.CLOUD_SIM_READY_PROGRESS <= progress && 100 >= progress) {
                val reply = getCloudIMSI()
                when (reply.state) {
                    Error.ERROR_NONE -> {
                        mCallback.forEach { it.value.onCloudSIMReady(reply.result) }
                    }
                }
            }
        }

        override fun eventCloudsimServiceStop(reason: Int, message: String?) {
            Logger.i("event cloud sim service stop, reason = $reason, message = $message")
            mCallback.forEach { it.value.onCloudSIMOffline() }
        }

        override fun eventCloudsimServiceSuccess() {
            Logger.i("event cloud sim service success")
            mCallback.forEach { it.value.onCloudSIMOnline() }
        }

        override fun enterExceptionState() {
            Logger.i("enter exception state")
        }

        override fun exitExceptionState() {
            Logger.i("exit exception state")
        }

        override fun updateSeedPlmn(plmn: PlmnInfo?) {
            Logger.i("update seed plmn")
        }

        override fun enterRecoveryState() {
            Logger.i("enter recovery state")
        }

        override fun exitRecoveryState() {
            Logger.i("exit recovery state")
        }

        override fun updateCommMessage(code: Int, msg: String?) {
            Logger.i("update comm message, code = $code, msg = $msg")
        }
    }

    companion object {
        private var mInstance: IxvoNiaService? = null
        /**
         * Double-checked creation under the companion's lock; only the application context of the
         * argument is ever stored.
         */
        fun build(context: Context): IxvoNiaService {
            if (null == mInstance) {
                synchronized(this) {
                    if (null == mInstance) {
                        mInstance = IxvoNiaService(context.applicationContext)
                    }
                }
            }
            // The weak reference is replaced only when it has been cleared; a live context is kept
            // even when a different one is passed in.
            mInstance!!.apply {
                val cxt = contextRef.get()
                if (null == cxt) {
                    contextRef = WeakReference(context.applicationContext)
                }
            }
            return mInstance!!
        }
    }

    private val mConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.i("uclservice disconnected")
            // Reset first, so the next checkService call can win the compareAndSet in start and
            // bind again.
            mBinding.set(STATE_NOTBIND)
            try {
                // The remote side is already gone, so this may throw; the exception is caught so
                // mService is still cleared below.
                mService?.unRegisterCallback(uclCallback)
            } catch(e : Exception) {
                e.printStackTrace()
            }
            mService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The state is set before the binder is wrapped; a failure in asInterface or
            // registerCallback is only printed.
            mBinding.set(STATE_HASBIND)
            try {
                mService = IUcloudAccess.Stub.asInterface(service)
                mService?.registerCallback(uclCallback)
                Logger.i("uclservice bind success")
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handler() without arguments takes the looper of the constructing thread, so the first build
     * call must run on a thread that has a looper; delayRunnable runs on that thread.
     */
    private val mHandler = Handler()

    private val delayRunnable = object : Runnable {
        override fun run() {
            val cxt : Context = contextRef.get() ?: return
            // When the service is not bound, this call only starts binding and returns
            // ERROR_SERVICE_NOT_BIND, and the check is dropped until the next network change.
            val reply = getCloudSIMProgress()
            when(reply.state) {
                Error.ERROR_NONE -> {
                    // Without seed SIM info nothing is done.
                    val seedInfo = TelephonyUtil.loadSIMInfo(cxt, MiFiConstants.SEED_SIM_SLOT_ID) ?: return

                    val extraInfo = TelephonyUtil.loadSIMInfo(cxt, MiFiConstants.EXTRA_SIM_SLOT_ID)
                    if (null == extraInfo) {
                        // Only a progress of exactly 0 starts the service; any other value,
                        // including -1 from a failed remote call, leaves it alone.
                        if (0 == reply.result) {
                            Logger.i("sim remove, start cloud sim service")
                            startCloudSIMService()
                        }
                    }
                }
            }
        }
    }

    init {
        // The service is started as well as bound later, so under Android's service rules it stays
        // running after unbindService until it is stopped.
        context.startService(getIntent())
        initReceiver()
    }

    private fun initReceiver() {
        //For Network Receiver
        val name = this.javaClass.name
        // Registered under the class name, the same key that destroy passes to Network.unregister.
        Network.register(name, object : Network.ICallback {
            override fun onNetworkTransform(connected: Boolean, type: Int) {
                // Each change cancels any pending check, so a burst of changes leads to one check.
                // A mobile change at 0 s and another at 3 s give a single check at 8 s. A change
                // to Wi-Fi only cancels.
                mHandler.removeCallbacks(delayRunnable)
                if (type != Network.TYPE_WIFI) {
                    mHandler.postDelayed(delayRunnable, 5000)
                }
            }

        })
    }
    private fun getIntent() : Intent {
        val intent = Intent()
        intent.component = ComponentName(UCSERVICE, ACCESSENTRYSERVICE)
        return intent
    }

    override fun addCallback(tag: String, callback: ICallback) {
        mCallback.put(tag, callback)
    }

    override fun delCallback(tag: String) {
        mCallback.remove(tag)
    }

    override fun start() {
        if (null == mService) {
            // Only the caller that moves NOTBIND to BINDING calls bindService; others that arrive
            // during BINDING return without doing anything.
            if (mBinding.compareAndSet(STATE_NOTBIND, STATE_BINDING)) {
                val result = contextRef.get()?.bindService(getIntent(), mConnection, Context.BIND_AUTO_CREATE)
                Logger.i("bind uservice result = $result")
                // result is null when the context has been collected and false when the bind is
                // refused; both reset the state so a later call retries.
                if (result != true) {
                    mBinding.set(STATE_NOTBIND)
                }
            }
        }
    }

    /**
     * -1 serves as the failure marker for null, empty or non-numeric text, and queryConfigInt
     * treats every -1 as ERROR_NUMBER_FORMAT_EXCEPTION, including a literal "-1" reply.
     */
    private fun toInt(text : String?) : Int {
        var value = -1
        if (!text.isNullOrEmpty()) {
            try {
                value = text.toInt()
            }catch (e:NumberFormatException) {
                e.printStackTrace()
            }
        }
        return value
    }


    // 0: service bound, 1: not bound yet (binding is started)
    private fun checkService() : Int {
        // The call that finds no interface is not queued or retried once binding completes;
        // callers must call again later.
        var state = Error.ERROR_NONE
        if (null == mService) {
            state = Error.ERROR_SERVICE_NOT_BIND
            start()
        }
        return state
    }

    private fun queryConfig(command : String) : Reply<String> {
        var state = checkService()
        var result : String? = null
        when(state) {
            Error.ERROR_NONE -> {
                try {
                    // A null from a disconnect between the check and this call, and an exception,
                    // both leave result null, which becomes ERROR_SERVICE_REPLY_IS_NULL below.
                    result = mService?.queryConfig(command)
                } catch (e : Exception) {
                    e.printStackTrace()
                }
                Logger.i("query config $command, empty = ${result.isNullOrEmpty()}")
                if (result.isNullOrEmpty()) {
                    state = Error.ERROR_SERVICE_REPLY_IS_NULL
                }
            }
        }
        return Reply(state, result)
    }

    private fun queryConfigInt(command : String) : Reply<Int> {
        val reply = queryConfig(command)
        var state = reply.state
        // Every failure state comes back with -1 as its result.
        var result = -1
        when(state) {
            Error.ERROR_NONE -> {
                result = toInt(reply.result)
                if (-1 == result) {
                    state = Error.ERROR_NUMBER_FORMAT_EXCEPTION
                }
            }
        }
        return Reply(state, result)
    }

    override fun getCloudIMSI() : Reply<String> {
        return queryConfig(MiFiConstants.CMD_GET_CLOUDSIM_IMSI)
    }

    override fun getSeedSubid() : Reply<Int> {
        return queryConfigInt(MiFiConstants.CMD_GET_SEED_SIM_SUBID)
    }

    override fun getCountryCode() : Reply<Int> {
        return queryConfigInt(MiFiConstants.CMD_GET_COUNTRY_CODE)
    }

    override fun startCloudSIMService() : Reply<Int> {
        // The Reply reports only the bind state; an exception from the remote call is printed and
        // does not change it.
        var state = checkService()
        when(state) {
            Error.ERROR_NONE -> {
                try {
                    mService?.startCloudsimService(null,null,MiFiConstants.PACKET_ID)
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }
        Logger.i("start cloud sim service state : $state")
        return Reply(state)
    }

    override fun stopCloudSIMService() : Reply<Int> {
        // As with start, only the bind state is returned, whatever the remote stop call does.
        var state = checkService()
        when(state) {
            Error.ERROR_NONE -> {
                try {
                    mService?.stopCloudsimService()
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }
        return Reply(state)
    }

    override fun getCloudSIMProgress() : Reply<Int> {
        var progress = -1
        val state = checkService()
        when(state) {
            Error.ERROR_NONE -> {
                try {
                    // When the call throws or the interface went away after the check, progress
                    // stays -1 while the state is still ERROR_NONE; delayRunnable then sees -1 and
                    // does not start the service.
                    progress = mService?.getProcessState() ?: -1
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }
        return Reply(state, progress)
    }

    override fun cleanFlowLimit() : Reply<Int> {
        var state = checkService()
        when(state) {
            Error.ERROR_NONE -> {
                // Clearing sends zero limits in the same "up:X,down:Y" form that setFlowLimit
                // builds.
                val args = "up:0,down:0"
                try {
                    // Here the state becomes the service's own return code, or -1 if the service
                    // went away or the call failed, instead of the bind state.
                    state = mService?.addConfig(MiFiConstants.CMD_CLEAN_SPEED_LIMIT, args) ?: -1
                } catch (e : Exception) {
                    e.printStackTrace()
                    state = -1
                }
                if (state != 0) {
                    Logger.i("clean flow limit failure, state : $state")
                }
            }
        }
        return Reply(state)
    }

    override fun setFlowLimit(limit : FlowLimit) : Reply<Int> {
        var state = checkService()
        when(state) {
            Error.ERROR_NONE -> {
                // For example, upLimit 512 and downLimit 1024 give "up:512,down:1024".
                val args = "up:${limit.upLimit},down:${limit.downLimit}"
                try {
                    // As in cleanFlowLimit, the service's return code becomes the state, and 0 is
                    // the only value treated as success.
                    state = mService?.addConfig(MiFiConstants.CMD_SET_SPEED_LIMIT, args) ?: -1
                } catch (e : Exception) {
                    e.printStackTrace()
                    state = -1
                }
                if (state != 0) {
                    Logger.i("set flow limit failure, state : $state")
                }
            }
        }
        return Reply(state)
    }

    override fun getFlowLimit() : Reply<FlowLimit> {
        var state = checkService()
        var limit : FlowLimit? = null
        when(state) {
            Error.ERROR_NONE -> {
                try {
                    // Two steps: an enabled flag read as the text "true" or "false", then the
                    // value only when it is enabled. Any other flag text, including null, gives
                    // ERROR_SERVICE_REPLY_IS_NULL.
                    val limitState = mService?.getStateStatus(MiFiConstants.CMD_GET_SPEED_LIMIT_STATE)
                    Logger.i("limit state : $limitState")
                    when(limitState) {
                        "true" -> {
                            val limitValue = mService?.getStateStatus(MiFiConstants.CMD_GET_SPEED_LIMIT_VALUE)
                            Logger.i("limit value : $limitValue")
                            if (!limitValue.isNullOrEmpty()) {
                                limit = parserSpeedLimit(limitValue)
                                if (null != limit) {
                                    limit.enable = true
                                } else {
                                    state = Error.ERROR_PARSER_REPLY
                                }
                            } else {
                                state = Error.ERROR_SERVICE_REPLY_IS_NULL
                            }
                        }
                        "false" -> {
                            // A disabled limit comes back with FlowLimit's default up and down
                            // values.
                            limit = FlowLimit()
                            limit.enable = false
                        }
                        else -> {
                            state = Error.ERROR_SERVICE_REPLY_IS_NULL
                        }
                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                    state = -1
                }
            }
        }

        return Reply(state, limit)
    }

    /**
     * Fields are read by position, and the keys are not checked. "up:512,down:1024" splits into
     * two items, giving upLimit 512 and downLimit 1024. The wrong item count or a first item
     * without exactly one colon returns null. A malformed second item keeps FlowLimit's default
     * downLimit, and non-numeric numbers become -1.
     */
    private fun parserSpeedLimit(text : String) : FlowLimit? {
        var limit:FlowLimit? = null
        val items = text.split(",")
        if (2 == items.size) {
            val upLimit = items[0].split(":")
            if (2 == upLimit.size) {
                limit = FlowLimit()
                limit.upLimit = toInt(upLimit[1])

                val downLimit = items[1].split(":")
                if (2 == downLimit.size) {
                    limit.downLimit = toInt(downLimit[1])
                }
            }
        }
        return limit
    }

    /**
     * mInstance, mService and the bind state are left as they are, so build keeps returning this
     * instance afterwards.
     */
    override fun destroy(){
        try {
            // The pending network check and the network watch end before unbindService, which
            // throws when the service was never bound. A dead service's unRegisterCallback throws
            // last, after the unbind.
            mHandler.removeCallbacks(delayRunnable)
            val name = this.javaClass.name
            Network.unregister(name)
            contextRef.get()?.unbindService(mConnection)
            mService?.unRegisterCallback(uclCallback)
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
