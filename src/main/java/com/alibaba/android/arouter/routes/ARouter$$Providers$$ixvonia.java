/*
 * Lets the router find the SIM provider by interface name: looking up that qualified name yields
 * the same route meta that the "mifi" group registers by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.fenrorex.mifi.ixvonia.sim.SIMManager;

import java.util.Map;

public class ARouter$$Providers$$ixvonia implements IProviderGroup {
  /**
   * Load providers map.
   *
   * @param providers providers map
   */
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is the interface's qualified name, not the path, yet the path and group inside must
    // equal ARouter$$Group$$mifi's so both lookups reach one provider.
    providers.put("com.fenrorex.bridge.sim.ISIMManager", RouteMeta.build(RouteType.PROVIDER, SIMManager.class, "/mifi/ixvonia/manager", "mifi", null, -1, -2147483648));
  }
}
