/*
 * Builds a two-card device in Robolectric's telephony shadows and routes every bind to SERVICE to
 * one AccessEntryService object, so the plug-in and access() reach the same binder. HostTest calls
 * setUp before each test and tearDown after it. access() and progress() read the service field, so
 * they need setUp first, while manager() needs only the application. The broadcast helpers idle
 * the main looper before returning, so the plug-in's receivers and what they post have run by the
 * time the test asserts.
 */
package com.fenrorex.mifi.ixvonia

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.alibaba.android.arouter.launcher.ARouter
import com.fenrorex.bridge.sim.ISIMManager
import com.fenrorex.mifi.ixvonia.sim.SIMWrapper
import com.fenrorex.universal.network.Network
import com.ixvonia.framework.ui.IUcloudAccess
import com.ixvonia.refact.access.ui.AccessEntryService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.time.Duration

/**
 * Plays the host app and Android around the plug-in for the tests and the example: the cards in the
 * telephony shadows, the cloud-SIM stand-in bound to the service's component, Network registered for
 * connectivity broadcasts, ARouter with the route classes, and the broadcasts.
 */
object Host {
    /**
     * setUp maps binds to this component to the service's binder, and BootTest expects the plug-in
     * to start this same component.
     */
    val SERVICE = ComponentName("com.ixvonia.uservice", "com.ixvonia.refact.access.ui.AccessEntryService")
    const val CLOUD_IMSI = "460990123456789"
    const val COMMON_IMSI = "460011234567890"
    const val SEED_IMSI = "460029876543210"
    /**
     * The two subscription ids differ, so a test can tell from the default data subscription which
     * card holds it.
     */
    const val COMMON_SUB = 11
    const val SEED_SUB = 12

    lateinit var service: AccessEntryService
    /**
     * Keyed by slot, so card() for a slot already present replaces that card. The active list is
     * rebuilt from these values on every change.
     */
    private val cards = mutableMapOf<Int, SubscriptionInfo>()

    val app: Application get() = RuntimeEnvironment.getApplication()
    private val telephony get() = shadowOf(app.getSystemService(TelephonyManager::class.java))

    /**
     * Runs the main looper tasks due within millis and advances the clock by that much. With 0,
     * only tasks already due run.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Slot 0 a common card, slot 1 the seed card and the default data subscription. */
    fun setUp(common: Boolean = true) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        service = Robolectric.setupService(AccessEntryService::class.java)
        service.cloudImsi = CLOUD_IMSI
        // Any later bindService to SERVICE gets this binder, which access() also wraps.
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service.onBind(null))
        app.registerReceiver(Network(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        cards.clear()
        if (common) card(0, COMMON_SUB, "460", COMMON_IMSI)
        card(1, SEED_SUB, "460", SEED_IMSI)
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(SEED_SUB)
        // A device that has been up for a while, so the SIM list's 500 ms refresh window is open.
        idle(60_000)
    }

    fun card(slot: Int, subId: Int, mcc: String?, imsi: String) {
        val builder = SubscriptionInfoBuilder.newBuilder().setId(subId).setSimSlotIndex(slot).setDisplayName("SIM${slot + 1}")
        // A null mcc leaves both mcc and mnc unset. SIMChangeTest expects such a card not to be
        // filed.
        cards[slot] = (if (mcc != null) builder.setMcc(mcc).setMnc("01") else builder).buildSubscriptionInfo()
        // Each subscription gets its own manager holding its IMSI, which the device manager
        // returns for that subscription id.
        val subscription = TelephonyManager(app)
        shadowOf(subscription).setSubscriberId(imsi)
        telephony.setTelephonyManagerForSubscriptionId(subId, subscription)
        // Slot 0 gives the IMEI 860000000000000, the value SIMListTest looks for in the log.
        telephony.setImei(slot, "86000000000000$slot")
        telephony.setSimState(slot, TelephonyManager.SIM_STATE_READY)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(cards.values.toList())
    }

    fun removeCard(slot: Int, state: Int = TelephonyManager.SIM_STATE_NOT_READY) {
        cards.remove(slot)
        telephony.setSimState(slot, state)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(cards.values.toList())
    }

    /** ARouter with the route classes registered as its build-time auto-register step does it. */
    fun manager(): ISIMManager {
        // LogisticsCenter.register is private, so it is opened by reflection and called once per
        // generated route class.
        val register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
                .getDeclaredMethod("register", String::class.java).apply { isAccessible = true }
        for (name in listOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$ixvonia", "Providers\$\$ixvonia")) {
            // For Root$$ixvonia this registers
            // com.alibaba.android.arouter.routes.ARouter$$Root$$ixvonia.
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$name")
        }
        ARouter.init(app)
        // Looking up by interface type gives the provider SIMManager, as RouteTest checks.
        return ARouter.getInstance().navigation(ISIMManager::class.java)
    }

    fun boot() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
    }

    /** SIM_STATE_CHANGED for the slot, as Android sends it. */
    fun simChanged(slot: Int) {
        app.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("slot", slot))
        idle()
    }

    fun network(type: Int) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    /** What Android does when the service's process goes: each bound connection hears it. */
    fun tearDown() {
        // Only connections that are still bound are told, so the one TeardownTest unbinds hears
        // nothing.
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(SERVICE) }
        for (slot in -1..1) repeat(2) { SIMWrapper.delSIMInfo(app, slot) }
    }

    /**
     * Counts every intent sent with this action during the test, the plug-in's own broadcasts
     * included. SIMChangeTest expects one per card filed or removed.
     */
    fun stateChanges(): Int = shadowOf(app).broadcastIntents.count { it.action == "com.fenrorex.sim.StateChange" }

    /** The manager as the host holds it, after the boot broadcast has started the plug-in. */
    fun booted(): ISIMManager = manager().also { boot() }

    /** The stand-in's binder, as another of its clients calls it. */
    fun access(): IUcloudAccess = IUcloudAccess.Stub.asInterface(service.onBind(null))

    /**
     * Goes through the binder to getProcessState, so it gives 0, 25, 50, 75 or 100 as the service
     * steps it.
     */
    fun progress(): Int = access().processState
}

/** Each test starts from the host's set-up and ends as when the service's process goes. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest(private val common: Boolean = true) {

    @Before
    fun setUpHost() = Host.setUp(common)

    @After
    fun tearDownHost() = Host.tearDown()
}
