// Stand-in for JVerification (cn.jiguang.verifysdk.api), carrier one-tap sign-in. The phone number this device's
// carrier would confirm comes from the Java system property stub.jverify.phone (read on every call). With it, init
// answers 8000, preLogin 7000 and loginAuth 6000 with the token "jv-token:<phone>" and operator "CM" (the backend
// stand-in takes that token as the number); no page is shown. Without it the device has no carrier sign-in:
// checkVerifyEnable is false and preLogin/loginAuth answer NO_CARRIER, so the app takes its other sign-in path.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    static final int INIT_OK = 8000, PRELOGIN_OK = 7000, LOGIN_OK = 6000, NO_CARRIER = 2016;

    private static volatile boolean initDone, preLoginDone;

    static String phone() {
        String p = System.getProperty("stub.jverify.phone");
        return p == null || p.trim().isEmpty() ? null : p.trim();
    }

    public static void setLocationEanable(Context context, boolean enable) {}

    public static void setSecureControl(Context context, boolean enable) {}

    public static void setDebugMode(boolean debug) {}

    public static boolean isInitSuccess() { return initDone; }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initDone = true;
        if (callback != null) callback.onResult(INIT_OK, "init success");
    }

    public static boolean checkVerifyEnable(Context context) { return phone() != null; }

    public static boolean isValidePreloginCache(Context context) { return preLoginDone && phone() != null; }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        boolean ok = initDone && phone() != null;
        preLoginDone = ok;
        if (listener != null) listener.onResult(ok ? PRELOGIN_OK : NO_CARRIER, ok ? "prelogin success" : "no carrier sign-in", null);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {}

    /** Answers on the main looper, as after the user taps the login button. */
    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        String phone = initDone ? phone() : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (phone != null) listener.onResult(LOGIN_OK, "jv-token:" + phone, "CM", null);
            else listener.onResult(NO_CARRIER, "no carrier sign-in", null, null);
        });
    }

    public static void dismissLoginAuthActivity() {}
}
