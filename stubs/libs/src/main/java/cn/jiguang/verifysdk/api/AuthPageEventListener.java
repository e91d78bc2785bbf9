// Stand-in for JVerification 2.x's AuthPageEventListener: events of the one-click login page.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
