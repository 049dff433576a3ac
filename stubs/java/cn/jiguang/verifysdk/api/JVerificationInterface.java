/*
 * Stand-in for the one-tap login SDK (cn.jiguang.verifysdk), its JVerificationInterface: a plain
 * sign-in by the device's own line number. Verification is enabled when the device reports its
 * number (TelephonyManager.getLine1Number(), which needs READ_PHONE_STATE). loginAuth answers 6000
 * with a token that carries the number (URL-safe Base64, no padding, of "phone:" + number), 6001
 * when no number can be read, and 6002 when dismissLoginAuthActivity() cancels it before the
 * answer. There is no auth page. Every answer comes on the main thread.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class JVerificationInterface {
    private static final int CODE_INIT_SUCCESS = 8000;
    private static final int CODE_PRELOGIN_SUCCESS = 7000;
    private static final int CODE_PRELOGIN_FAILED = 7001;
    private static final int CODE_LOGIN_SUCCESS = 6000;
    private static final int CODE_LOGIN_FAILED = 6001;
    private static final int CODE_LOGIN_CANCELED = 6002;
    private static final int CODE_TOKEN_SUCCESS = 2000;
    private static final int CODE_TOKEN_FAILED = 2001;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean initSuccess = false;
    /** The loginAuth waiting for its answer; dismissLoginAuthActivity() cancels it. */
    private static VerifyListener pendingLogin;

    /** The stand-in logs nothing either way. */
    public static void setDebugMode(boolean enable) {
    }

    public static boolean checkVerifyEnable(Context context) {
        return !lineNumber(context).isEmpty();
    }

    public static void init(Context context, RequestCallback<String> callback) {
        initSuccess = true;
        handler.post(() -> callback.onResult(CODE_INIT_SUCCESS, "init success"));
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** The stand-in keeps nothing from preLogin, so there is nothing to clear. */
    public static void clearPreLoginCache() {
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        handler.post(() -> {
            if (checkVerifyEnable(context)) {
                listener.onResult(CODE_PRELOGIN_SUCCESS, "preLogin success");
            } else {
                listener.onResult(CODE_PRELOGIN_FAILED, "preLogin failed: no line number");
            }
        });
    }

    public static void getToken(Context context, int timeout, VerifyListener listener) {
        handler.post(() -> {
            String number = lineNumber(context);
            if (number.isEmpty()) {
                listener.onResult(CODE_TOKEN_FAILED, "fetch token failed: no line number", operator(context));
            } else {
                listener.onResult(CODE_TOKEN_SUCCESS, token(number), operator(context));
            }
        });
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portraitConfig, JVerifyUIConfig landscapeConfig) {
    }

    /**
     * The number is read when the answer is delivered, so a number gone by then gives 6001.
     */
    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        pendingLogin = listener;
        handler.post(() -> {
            if (pendingLogin != listener) {
                return;
            }
            pendingLogin = null;
            String number = lineNumber(context);
            if (number.isEmpty()) {
                listener.onResult(CODE_LOGIN_FAILED, "fetch loginToken failed: no line number", operator(context));
            } else {
                listener.onResult(CODE_LOGIN_SUCCESS, token(number), operator(context));
            }
        });
    }

    /** Cancels the loginAuth still waiting for its answer: it answers 6002 instead. */
    public static void dismissLoginAuthActivity() {
        VerifyListener listener = pendingLogin;
        if (listener == null) {
            return;
        }
        pendingLogin = null;
        handler.post(() -> listener.onResult(CODE_LOGIN_CANCELED, "fetch loginToken canceled", ""));
    }

    private static String token(String number) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("phone:" + number).getBytes(StandardCharsets.UTF_8));
    }

    private static String lineNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String operator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }
}
