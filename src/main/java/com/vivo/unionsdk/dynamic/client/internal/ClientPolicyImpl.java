/*
 * Creates the in-process client: the normal path first hands the recorded activities to
 * GameLifecycleManager, while the degrade path skips that and only builds a LocalSdkClient.
 */
package com.vivo.unionsdk.dynamic.client.internal;

import android.content.Context;
import android.util.SparseArray;

import com.vivo.unionsdk.lifecycle.state.GameLifecycleManager;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.open.shared.IClientPolicy;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;

public class ClientPolicyImpl implements IClientPolicy {

    public ClientPolicyImpl() {
    }

    @Override
    public ISdkClient createClient(Context context, String sdkVersion, SparseArray<ActivityInfo> activityInfos, int appType) {
        // activityInfos must not be null, since its size is read here before anything else.
        LOG.d("ClientPolicyImpl", "createClient, sdkVersion = " + sdkVersion + ", activities = " + activityInfos.size() + ", appType = " + appType);
        GameLifecycleManager.getInstance().init(context, activityInfos);
        return new LocalSdkClient(context);
    }

    @Override
    public ISdkClient createDegradeClient(Context context) {
        return new LocalSdkClient(context);
    }
}
