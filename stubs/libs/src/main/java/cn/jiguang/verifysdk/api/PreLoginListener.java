// Stand-in for JVerification 2.x's PreLoginListener: the answer to a number pre-fetch.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
