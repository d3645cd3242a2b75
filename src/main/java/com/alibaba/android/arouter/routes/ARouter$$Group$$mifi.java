/*
 * Registers the single route of group "mifi": a provider at path "/mifi/ixvonia/manager" backed by
 * SIMManager, which the router reads only after the root table points it here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fenrorex.mifi.ixvonia.sim.SIMManager;

import java.util.Map;

public class ARouter$$Group$$mifi implements IRouteGroup {
  /**
   * Load route meta.
   *
   * @param atlas metas
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path and group must match those in the providers map and the root entry; the trailing
    // null, -1 and -2147483648 fill RouteMeta.build's parameter-type, priority and extra
    // arguments.
    atlas.put("/mifi/ixvonia/manager", RouteMeta.build(RouteType.PROVIDER, SIMManager.class, "/mifi/ixvonia/manager", "mifi", null, -1, -2147483648));
  }
}
