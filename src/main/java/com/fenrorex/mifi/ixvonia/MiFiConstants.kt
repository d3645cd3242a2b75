/*
 * Groups shared constants: Android intent actions for SIM broadcasts, SIM slot indices, SIM kind
 * ids, speed-limit flags, command names and event ids. Values are unique only inside their own
 * group, so ids from different groups can be equal: SIM_SEED, FLAG_CLEAN_SPEED_LIMIT and
 * EVENT_UPDATE_SOFTSIM_START are all 1.
 */
package com.fenrorex.mifi.ixvonia

object MiFiConstants {

    /**
     * This is Android's standard SIM state changed broadcast action.
     */
    const val ACTION_SIM_CHANGE = "android.intent.action.SIM_STATE_CHANGED"

    const val ACTION_SIM_INSERT = "com.android.settings.sim.SIM_SUB_INFO_SETTINGS"

    const val EXTRA_SIM_SLOT_ID = 0  //sim1 0,sim2 1

    const val SEED_SIM_SLOT_ID = 1  //sim1 0,sim2 1

    /***************** SIM ***********************/

    const val SIM_CLOUD = 0

    const val SIM_SEED = 1

    const val SIM_COMMON = 2

    const val CLOUD_SIM_READY_PROGRESS = 75

    const val PACKET_ID = "FFFFFF"

    /***************** FLAG ***********************/

    const val FLAG_SET_SPEED_LIMIT = 0

    const val FLAG_CLEAN_SPEED_LIMIT = 1

    /***************** CMD ***********************/

    const val CMD_GET_COUNTRY_CODE = "GET_COUNTRY_CODE"

    const val CMD_GET_CLOUDSIM_IMSI = "GET_CLOUDSIM_IMSI"

    const val CMD_GET_DEFAULT_IMEI = "GET_DEFAULT_IMEI"

    const val CMD_GET_SEED_SIM_SUBID = "GET_SEED_SIM_SUBID"

    const val CMD_SET_SPEED_LIMIT = "SET_SPEED_LIMIT"

    const val CMD_CLEAN_SPEED_LIMIT = "CLEAN_SPEED_LIMIT"

    /**
     * Unlike the string CMD_ constants above, this one and CMD_GET_SPEED_LIMIT_VALUE are Ints.
     */
    const val CMD_GET_SPEED_LIMIT_STATE = 2

    const val CMD_GET_SPEED_LIMIT_VALUE = 3

    /***************** EVENT ***********************/

    const val EVENT_UPDATE_SOFTSIM_START = 1

    const val EVENT_UPDATE_SOFTSIM_OVER = 2

    const val EVENT_SPEED_LIMIT_START = 3

    const val EVENT_SPEED_LIMIT_STOP = 4

    const val EVENT_WIFI_STATE_CHANGE = 5

    const val EVENT_EXCEPTION_EVENT_START = 6

    const val EVENT_EXCEPTION_EVENT_STOP = 7

    /**
     * Event ids run from 1 to 7 and then jump to 9, so no event constant uses 8.
     */
    const val EVENT_MANUAL_UPDATE_SOFTSIM_RESULT = 9



}
