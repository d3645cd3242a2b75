package com.ixvonia.framework.ui;

import com.ixvonia.framework.ui.PlmnInfo;

// What the cloud-SIM service tells its client.
interface IUcloudAccessCallback {
    void errorUpdate(int errorCode, String message);
    void processUpdate(int progress);
    void eventCloudsimServiceStop(int reason, String message);
    void eventCloudsimServiceSuccess();
    void enterExceptionState();
    void exitExceptionState();
    void updateSeedPlmn(in PlmnInfo plmn);
    void enterRecoveryState();
    void exitRecoveryState();
    void updateCommMessage(int code, String msg);
}
