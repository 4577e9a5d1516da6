/* Stand-in for the Huawei HMS Agent SDK's connect callback. */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
