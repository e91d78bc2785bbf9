// Stand-in for JVerification 2.x's JVerifyUIConfig: the look of the one-click login page (title bar text, login button text).
package cn.jiguang.verifysdk.api;

public class JVerifyUIConfig {
    private final String mNavText;
    private final String mLogBtnText;

    private JVerifyUIConfig(Builder builder) {
        mNavText = builder.mNavText;
        mLogBtnText = builder.mLogBtnText;
    }

    public static class Builder {
        private String mNavText;
        private String mLogBtnText;

        public Builder setNavText(String navText) {
            mNavText = navText;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            mLogBtnText = logBtnText;
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
