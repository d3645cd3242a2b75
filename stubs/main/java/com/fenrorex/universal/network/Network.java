/*
 * Stand-in for the maker's network library: a receiver of Android's connectivity broadcasts that
 * tells every registered callback whether the active network is connected and its type. The host
 * registers it for those broadcasts.
 */
package com.fenrorex.universal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Network extends BroadcastReceiver {

    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    public interface ICallback {
        void onNetworkTransform(boolean connected, int type);
    }

    private static final Map<String, ICallback> CALLBACKS = new LinkedHashMap<>();

    public static synchronized void register(String name, ICallback callback) {
        CALLBACKS.put(name, callback);
    }

    public static synchronized void unregister(String name) {
        CALLBACKS.remove(name);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = info != null ? info.getType() : -1;
        ArrayList<ICallback> callbacks;
        synchronized (Network.class) {
            callbacks = new ArrayList<>(CALLBACKS.values());
        }
        for (ICallback callback : callbacks) {
            callback.onNetworkTransform(connected, type);
        }
    }
}
