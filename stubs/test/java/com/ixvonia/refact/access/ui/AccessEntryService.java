/*
 * Stand-in for the device's cloud-SIM service (package com.ixvonia.uservice). It keeps its state in
 * memory: the start raises the progress step by step to 100 and tells each callback; the cloud IMSI,
 * seed subscription id and country code are the values its caller sets on it.
 */
package com.ixvonia.refact.access.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvonia.framework.ui.IUcloudAccess;
import com.ixvonia.framework.ui.IUcloudAccessCallback;

import java.util.ArrayList;
import java.util.List;

public class AccessEntryService extends Service {

    public String cloudImsi;
    public String seedSubId;
    public String countryCode;

    public final List<IUcloudAccessCallback> callbacks = new ArrayList<>();
    private int progress;
    private String speedLimit;

    private final IUcloudAccess.Stub binder = new IUcloudAccess.Stub() {
        @Override
        public void registerCallback(IUcloudAccessCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unRegisterCallback(IUcloudAccessCallback callback) {
            callbacks.removeIf(c -> c.asBinder() == callback.asBinder());
        }

        @Override
        public String queryConfig(String command) {
            switch (command) {
                case "GET_CLOUDSIM_IMSI":
                    return progress >= 75 ? cloudImsi : null;
                case "GET_SEED_SIM_SUBID":
                    return seedSubId;
                case "GET_COUNTRY_CODE":
                    return countryCode;
                default:
                    return null;
            }
        }

        @Override
        public void startCloudsimService(String username, String password, String packetId) throws RemoteException {
            while (progress < 100) {
                progress += 25;
                for (IUcloudAccessCallback callback : new ArrayList<>(callbacks)) {
                    callback.processUpdate(progress);
                }
            }
            for (IUcloudAccessCallback callback : new ArrayList<>(callbacks)) {
                callback.eventCloudsimServiceSuccess();
            }
        }

        @Override
        public void stopCloudsimService() throws RemoteException {
            progress = 0;
            for (IUcloudAccessCallback callback : new ArrayList<>(callbacks)) {
                callback.eventCloudsimServiceStop(0, "stopped");
            }
        }

        @Override
        public int getProcessState() {
            return progress;
        }

        @Override
        public int addConfig(String command, String args) {
            if ("SET_SPEED_LIMIT".equals(command)) {
                speedLimit = args;
                return 0;
            }
            if ("CLEAN_SPEED_LIMIT".equals(command)) {
                speedLimit = null;
                return 0;
            }
            return 1;
        }

        @Override
        public String getStateStatus(int type) {
            if (type == 2) {
                return String.valueOf(speedLimit != null);
            }
            return type == 3 ? speedLimit : null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
