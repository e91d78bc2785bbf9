// Stand-in for the com.zh.sdk.login social SDK's WXApi: WeChat's OAuth token and user-info calls answered locally from the "wxcode-<device>" code.
package com.zh.sdk.login.api;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXApi {
    private static final String CODE_PREFIX = "wxcode-";
    /** 微信用户 */
    private static final String NICKNAME = "\u5fae\u4fe1\u7528\u6237";
    private static final SecureRandom sRandom = new SecureRandom();
    /** access token handed out -> device it was handed to */
    private static final Map<String, String> sTokens = new ConcurrentHashMap<>();

    /**
     * appId and secret go unchecked, while WeChat's OAuth token endpoint rejects a wrong pair;
     * expires_in and refresh_token, which WeChat returns, are also left out.
     */
    public static void getAccessToken(String appId, String secret, String code, final Callback callback) {
        if (code == null || !code.startsWith(CODE_PREFIX) || code.length() == CODE_PREFIX.length()) {
            postError(callback, "invalid code");
            return;
        }
        String device = code.substring(CODE_PREFIX.length());
        byte[] bytes = new byte[16];
        sRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder("wxat-");
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        // Tokens here never expire; WeChat's last 7200 seconds.
        sTokens.put(token.toString(), device);
        final Map<String, String> map = new HashMap<>();
        map.put("access_token", token.toString());
        map.put("openid", "openid-" + device);
        map.put("unionid", "unionid-" + device);
        postComplete(callback, map);
    }

    public static void getUserInfo(String openid, String accessToken, final Callback callback) {
        String device = accessToken == null ? null : sTokens.get(accessToken);
        if (device == null || !("openid-" + device).equals(openid)) {
            postError(callback, "invalid access_token or openid");
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("unionid", "unionid-" + device);
        map.put("nickname", NICKNAME);
        map.put("headimgurl", "");
        postComplete(callback, map);
    }

    private static void postComplete(final Callback callback, final Map<String, String> map) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(map);
            }
        });
    }

    private static void postError(final Callback callback, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }

    public interface Callback {
        void onComplete(Map<String, String> map);

        void onError(String msg);
    }
}
