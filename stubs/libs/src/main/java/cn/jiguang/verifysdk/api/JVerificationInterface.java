// Stand-in for JVerification 2.x's JVerificationInterface: one-click login that always answers with the local token "jv-local-<phone>" (phone from system property otkal.jverify.phone).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    private static final int CODE_PRE_LOGIN_SUCCESS = 7000;
    private static final int CODE_LOGIN_SUCCESS = 6000;
    private static final String DEFAULT_PHONE = "13800138000";
    private static final String OPERATOR = "CM";

    /** Nothing to start: no carrier SDK stands behind this. */
    public static void init(Context context) {
    }

    /** There is no login page to dress: the token is answered without one. */
    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_PRE_LOGIN_SUCCESS, "prelogin success");
            }
        });
    }

    public static boolean checkVerifyEnable(Context context) {
        return true;
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        if (listener == null) {
            return;
        }
        final String token = "jv-local-" + System.getProperty("otkal.jverify.phone", DEFAULT_PHONE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_LOGIN_SUCCESS, token, OPERATOR);
            }
        });
    }

    /** There is no login page to close. */
    public static void dismissLoginAuthActivity() {
    }
}
