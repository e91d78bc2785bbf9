// Stand-in for the com.zh.sdk.login social SDK's PlatformType: the WeChat targets (chat session, moments).
package com.zh.sdk.login;

public enum PlatformType {
    WEIXIN,
    WEIXIN_CIRCLE
}
