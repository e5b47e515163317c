// Stand-in for JVerification (cn.jiguang.verifysdk.api): the sign-in page layout. The stand-in shows no page, so the
// layout setters, the login action listener and the custom views are accepted and dropped.
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;
import java.util.List;

public class JVerifyUIConfig {
    JVerifyUIConfig() {}

    /** Called when the user taps the login button, before the login goes ahead through callback.login(). */
    public interface LoginActionListener {
        void onClicked(Context context, Activity activity, List<PrivacyBean> privacy, LoginCallback callback);
    }

    public interface LoginCallback {
        void login();
    }

    public interface CustomViewClickListener {
        void onClicked(Context context, View view);
    }

    public static class Builder {
        public Builder setDialogTheme(int w, int h, int x, int y, boolean bottom) { return this; }
        public Builder setDimAmount(float v) { return this; }
        public Builder setAuthBGImgPath(String v) { return this; }
        public Builder setNavColor(int v) { return this; }
        public Builder setNavText(String v) { return this; }
        public Builder setNavTransparent(boolean v) { return this; }
        public Builder setNavReturnBtnHidden(boolean v) { return this; }
        public Builder setLogoHidden(boolean v) { return this; }
        public Builder setStatusBarTransparent(boolean v) { return this; }
        public Builder setVirtualButtonTransparent(boolean v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setNumberTextBold(boolean v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setNumberFieldWidth(int v) { return this; }
        public Builder setNumberFieldHeight(int v) { return this; }
        public Builder setSloganHidden(boolean v) { return this; }
        public Builder setLogBtnText(String v) { return this; }
        public Builder setLogBtnTextColor(int v) { return this; }
        public Builder setLogBtnTextSize(int v) { return this; }
        public Builder setLogBtnTextBold(boolean v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setLogBtnImgPath(String v) { return this; }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> v) { return this; }
        public Builder setPrivacyWithBookTitleMark(boolean v) { return this; }
        public Builder setAppPrivacyColor(int base, int link) { return this; }
        public Builder setPrivacyTextSize(int v) { return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setUncheckedImgPath(String v) { return this; }
        public Builder setCheckedImgPath(String v) { return this; }
        public Builder setPrivacyCheckboxSize(int v) { return this; }
        public Builder setPrivacyCheckboxInCenter(boolean v) { return this; }
        public Builder setPrivacyMarginL(int v) { return this; }
        public Builder setPrivacyMarginR(int v) { return this; }
        public Builder setPrivacyTopOffsetY(int v) { return this; }
        public Builder setOpenPrivacyInBrowser(boolean v) { return this; }
        public Builder setNeedStartAnim(boolean v) { return this; }
        public Builder setNeedCloseAnim(boolean v) { return this; }
        public Builder enableHintToast(boolean v, Toast toast) { return this; }
        public Builder enablePrivacyCheckDialog(boolean v) { return this; }

        public Builder setLoginActionListener(LoginActionListener listener) { return this; }

        /**
         * The view, its click listener and finishOnClick are all dropped, so that listener is
         * never called; the real builder places the view on the sign-in page.
         */
        public Builder addCustomView(View view, boolean finishOnClick, CustomViewClickListener listener) { return this; }

        /**
         * The config comes back with none of the options set above, whereas the real builder
         * carries each setting into the config the sign-in page is laid out from.
         */
        public JVerifyUIConfig build() { return new JVerifyUIConfig(); }
    }
}
