/* Stand-in for the Huawei HMS Agent SDK's token request callback. */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
