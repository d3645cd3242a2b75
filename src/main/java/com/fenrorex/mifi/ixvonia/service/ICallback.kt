/*
 * Cloud SIM listener; only onCloudSIMReady receives an IMSI, which may be null.
 */
package com.fenrorex.mifi.ixvonia.service

interface ICallback {
    fun onCloudSIMReady(imsi: String?)
    fun onCloudSIMOnline()
    fun onCloudSIMOffline()
}
