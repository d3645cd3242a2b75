/*
 * Checks that ARouter finds the plug-in's manager both by interface type and by path, without the
 * host set-up.
 */
package com.fenrorex.mifi.ixvonia

import com.alibaba.android.arouter.launcher.ARouter
import com.fenrorex.mifi.ixvonia.sim.SIMManager
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteTest {

    @Test
    fun lookupByTypeAndPathFindsTheManager() {
        val byType = Host.manager()
        assertTrue(byType is SIMManager)
        // This is the same instance, since ARouter keeps one object per provider.
        assertSame(byType, ARouter.getInstance().build("/mifi/ixvonia/manager").navigation())
    }
}
