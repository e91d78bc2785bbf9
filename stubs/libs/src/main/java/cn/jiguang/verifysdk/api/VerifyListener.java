// Stand-in for JVerification 2.x's VerifyListener: the answer to a one-click login (6000 with the login token on success).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
