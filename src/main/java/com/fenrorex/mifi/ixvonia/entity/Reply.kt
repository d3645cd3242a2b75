/*
 * Pairs an Int state with a nullable result; @JvmOverloads gives Java a state-only constructor.
 */
package com.fenrorex.mifi.ixvonia.entity

class Reply<T: Any> @JvmOverloads constructor(
        var state: Int,
        var result: T? = null
) {


    override fun toString(): String {
        return "Reply(state=$state, result=$result)"
    }
    }
