/*
 * Tells the router which class holds group "mifi", so that group's routes are loaded into the
 * atlas when one of its paths is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$ixvonia implements IRouteRoot {
  /**
   * Load routes to input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key must equal the group string in every route meta of that class.
    routes.put("mifi", ARouter$$Group$$mifi.class);
  }
}
