/*
 * Sends every message to android.util.Log under one fixed tag, and adds a helper that logs a byte
 * array as spaced uppercase hex at info level.
 */
package com.fenrorex.mifi.ixvonia.util

import android.util.Log

object Logger {

    fun i(text: String) {
        Log.i("fenrorex", text)
    }

    fun d(text: String) {
        Log.d("fenrorex", text)
    }

    fun w(text: String) {
        Log.w("fenrorex", text)
    }

    fun e(text: String) {
        Log.e("fenrorex", text)
    }

    fun e(text: String, t: Throwable) {
        Log.e("fenrorex", text, t)
    }

    fun byte(text: String, buffer: ByteArray) {
        val strBuf = StringBuffer()
        if (!buffer.isEmpty()) {
            for (b in buffer) {
                // Negative bytes print unsigned, so bytes 0x0A and -1 become "0A FF "; an empty
                // buffer logs just the text and a comma.
                val s1 = String.format("%02X", b)
                strBuf.append(s1).append(" ")
            }
        }
        i("$text, $strBuf")
    }
}
