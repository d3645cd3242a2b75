package com.fenrorex.mifi.ixvonia

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SIMListTest {

    @Before
    fun setUp() = Host.setUp()

    @After
    fun tearDown() = Host.tearDown()

    @Test
    fun theListIsReadFromTelephony() {
        val list = Host.booted().getSIMList(Host.app)!!
        assertEquals(listOf(1 to Host.SEED_SUB, 0 to Host.COMMON_SUB), list.map { it.slotId to it.subId })
        assertEquals(listOf(true, false), list.map { it.isDefaultData })
    }
}
