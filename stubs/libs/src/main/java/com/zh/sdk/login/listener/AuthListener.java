// Stand-in for the com.zh.sdk.login social SDK's AuthListener: the answer to a sign-in request.
package com.zh.sdk.login.listener;

import com.zh.sdk.login.PlatformType;

import java.util.Map;

public interface AuthListener {
    void onComplete(PlatformType platformType, Map<String, String> map);

    void onError(PlatformType platformType, String errMsg);

    void onCancel(PlatformType platformType);
}
