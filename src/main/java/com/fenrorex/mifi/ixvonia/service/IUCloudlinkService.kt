/*
 * Callbacks are keyed by a tag string. Every getter, the setFlowLimit and cleanFlowLimit commands
 * and the start and stop methods for the cloud SIM service return a Reply that holds a state code
 * and a typed result.
 */
package com.fenrorex.mifi.ixvonia.service

import com.fenrorex.mifi.ixvonia.entity.FlowLimit
import com.fenrorex.mifi.ixvonia.entity.Reply

interface IUCloudlinkService {


    /**
     * The tag is the key that delCallback later uses, so the caller does not need to keep a
     * reference to the callback.
     */
    fun addCallback(tag: String, callback: ICallback)

    fun delCallback(tag: String)

    fun getCloudIMSI(): Reply<String>

    fun getSeedSubid(): Reply<Int>

    fun getCountryCode(): Reply<Int>

    fun startCloudSIMService(): Reply<Int>

    fun stopCloudSIMService(): Reply<Int>

    fun getCloudSIMProgress(): Reply<Int>

    fun setFlowLimit(limit: FlowLimit): Reply<Int>

    fun cleanFlowLimit(): Reply<Int>

    fun getFlowLimit(): Reply<FlowLimit>

    fun start()

    fun destroy()
}
