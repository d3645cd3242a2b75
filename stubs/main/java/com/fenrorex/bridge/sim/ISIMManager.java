/*
 * Stand-in for the host app's contract: the host app declares this interface and looks its
 * implementation up through ARouter. Only the members that SIMManager overrides.
 */
package com.fenrorex.bridge.sim;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

public interface ISIMManager extends IProvider {

    SIMInfo getCloudSIM(Context context);

    List<SIMInfo> getSIMList(Context context);

    int setDefaultDataSIM(Context context, int type);

    int startCloudSIMService(Context context);

    int stopCloudSIMService(Context context);
}
