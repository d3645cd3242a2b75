/*
 * Holds up and down limits, both 0 by default; enable starts false and is set separately.
 */
package com.fenrorex.mifi.ixvonia.entity

class FlowLimit(
        var upLimit: Int = 0,
        var downLimit: Int = 0
) {
    var enable = false
    override fun toString(): String {
        return "FlowLimit(enable=$enable, upLimit=$upLimit, downLimit=$downLimit)"
    }
}
