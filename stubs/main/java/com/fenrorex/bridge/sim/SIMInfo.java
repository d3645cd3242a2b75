/*
 * Stand-in for the host app's contract: the SIM card record that the host app declares and this
 * plug-in fills. Only the members that SIMWrapper and TelephonyUtil read and write.
 */
package com.fenrorex.bridge.sim;

public class SIMInfo {

    private boolean cloudSIM;
    private int slotId = -1;
    private boolean hasSIMCard;
    private int subId = -1;
    private String displayName;
    private String imsi;
    private String imei;
    private boolean defaultData;

    public boolean isCloudSIM() {
        return cloudSIM;
    }

    public void setCloudSIM(boolean cloudSIM) {
        this.cloudSIM = cloudSIM;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public boolean getHasSIMCard() {
        return hasSIMCard;
    }

    public void setHasSIMCard(boolean hasSIMCard) {
        this.hasSIMCard = hasSIMCard;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isDefaultData() {
        return defaultData;
    }

    public void setDefaultData(boolean defaultData) {
        this.defaultData = defaultData;
    }
}
