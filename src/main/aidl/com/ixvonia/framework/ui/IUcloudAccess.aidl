package com.ixvonia.framework.ui;

import com.ixvonia.framework.ui.IUcloudAccessCallback;

// The cloud-SIM service (com.ixvonia.uservice) as its client calls it.
interface IUcloudAccess {
    void registerCallback(IUcloudAccessCallback callback);
    void unRegisterCallback(IUcloudAccessCallback callback);
    String queryConfig(String command);
    void startCloudsimService(String username, String password, String packetId);
    void stopCloudsimService();
    int getProcessState();
    int addConfig(String command, String args);
    String getStateStatus(int type);
}
