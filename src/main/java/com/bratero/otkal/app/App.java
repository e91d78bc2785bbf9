// App: the Application class.
package com.bratero.otkal.app;

import android.app.Application;

import com.lzy.okgo.OkGo;

import cn.jiguang.verifysdk.api.JVerificationInterface;

/**
 * The Application named in the manifest. It holds the process-wide instance and the in-memory
 * login state, which UserInfoUtils keeps in step with the stored token.
 */
public class App extends Application {

    public static App app;

    private String token = "";
    private boolean login = false;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        OkGo.getInstance().init(this);
        JVerificationInterface.init(this);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
