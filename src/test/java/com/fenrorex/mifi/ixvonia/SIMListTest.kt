package com.fenrorex.mifi.ixvonia

import org.junit.Assert.assertEquals
import org.junit.Test

class SIMListTest : HostTest() {

    @Test
    fun theListIsReadFromTelephony() {
        val list = Host.booted().getSIMList(Host.app)!!
        assertEquals(listOf(1 to Host.SEED_SUB, 0 to Host.COMMON_SUB), list.map { it.slotId to it.subId })
        assertEquals(listOf(true, false), list.map { it.isDefaultData })
    }
}
