/*
 * Stand-in for the device vendor's telephony extension, which TelephonyUtil reaches by
 * reflection. Only from(Context) and setDefaultDataSubId(int); the switch is made visible to
 * SubscriptionManager.getDefaultDataSubscriptionId() through Robolectric's ShadowSubscriptionManager.
 */
package android.telephony;

import android.content.Context;

import org.robolectric.shadows.ShadowSubscriptionManager;

public class TelephonyManagerEx {

    private TelephonyManagerEx() {
    }

    public static TelephonyManagerEx from(Context context) {
        return new TelephonyManagerEx();
    }

    public void setDefaultDataSubId(int subId) {
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(subId);
    }
}
