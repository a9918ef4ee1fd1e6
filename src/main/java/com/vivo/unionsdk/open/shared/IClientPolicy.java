/*
 * Factory for sdk clients: a full client built from the context, sdk version, tracked activities
 * and app type, or a degraded client built from the context alone.
 */
package com.vivo.unionsdk.open.shared;

import android.content.Context;
import android.util.SparseArray;

public interface IClientPolicy {
    ISdkClient createClient(Context context, String sdkVersion, SparseArray<ActivityInfo> activityInfos, int appType);

    ISdkClient createDegradeClient(Context context);
}
