// Stand-in for the com.zh.sdk.login social SDK's SocialApi: WeChat sign-in hands back the code "wxcode-<device>" and sharing reports success, with no WeChat app involved.
package com.zh.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.zh.sdk.login.listener.AuthListener;
import com.zh.sdk.login.listener.ShareListener;
import com.zh.sdk.login.share_media.ShareWebMedia;

import java.util.HashMap;
import java.util.Map;

public class SocialApi {
    private static SocialApi sInstance;

    private SocialApi() {
    }

    public static synchronized SocialApi get(Context context) {
        if (sInstance == null) {
            sInstance = new SocialApi();
        }
        return sInstance;
    }

    public void doOauthVerify(Activity activity, final PlatformType platformType, final AuthListener authListener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Map<String, String> map = new HashMap<>();
        map.put("code", "wxcode-" + (device == null ? "local" : device));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authListener.onComplete(platformType, map);
            }
        });
    }

    /**
     * The activity and media are never read, and onComplete is always posted, so nothing is sent
     * and onError or onCancel never arrive. A real share hands the page to the chat app, and it
     * can fail or be cancelled there.
     */
    public void doShare(Activity activity, final PlatformType platformType, ShareWebMedia shareMedia,
                        final ShareListener shareListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shareListener.onComplete(platformType);
            }
        });
    }
}
