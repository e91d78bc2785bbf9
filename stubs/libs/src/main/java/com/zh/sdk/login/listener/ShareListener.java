// Stand-in for the com.zh.sdk.login social SDK's ShareListener: the answer to a share request.
package com.zh.sdk.login.listener;

import com.zh.sdk.login.PlatformType;

public interface ShareListener {
    void onComplete(PlatformType platformType);

    void onError(PlatformType platformType, String errMsg);

    void onCancel(PlatformType platformType);
}
