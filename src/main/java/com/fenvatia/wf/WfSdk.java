/*
 * Connects the game's Unity side to Up2SkySDK: static entry points start login, logout, payment,
 * ads, checks and sharing, and each SDK callback is turned into a JSON event for Unity by
 * sendToUnity. InitSDK must run first, since it stores the activity that the login, payment, exit,
 * command, settings and sharing paths use as their context. Ad results are not returned by loadAds
 * but arrive later through the AdsCallBack installed in InitSDK. Sharing does not go through the
 * SDK: images are written into the media store and sent to a named app by an ACTION_SEND intent.
 */
package com.fenvatia.wf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.calvonia.ads.AdsCallBack;
import com.calvonia.ads.AdsManager;
import com.calvonia.ads.AdsPlatData;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.up2sky.Up2SkySDK;
import com.calvonia.utils.SDKInitCallBack;
import com.calvonia.utils.Up2SkyCallBack;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyFCMCallBack;
import com.calvonia.utils.Up2SkyLogoutCallBack;
import com.calvonia.utils.Up2SkyPayCallBack;
import com.calvonia.utils.Up2SkyPayData;
import com.calvonia.utils.Up2SkyUser;
import com.fenvatia.game.CommonTools;
import com.fenvatia.game.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game's bridge into the SDK. It keeps the activity from InitSDK; every result goes to Unity
 * as JSON with an "eventName" through CommonTools.onSendMsgToUnity. Settings are the strings of
 * res/values/game.xml.
 */
public class WfSdk {
    /**
     * Set only by InitSDK; it is null until then, so any path that reads it needs InitSDK to have
     * run first.
     */
    private static Activity mActivity;

    /**
     * Package names that checkAuth and share put on their intents, so only that app can receive
     * them.
     */
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static void InitSDK(Activity activity) {
        mActivity = activity;
        // The appid comes from the string resource wf_appid through getSetting, so that resource
        // must exist before the SDK is even called.
        Up2SkySDK.InitUp2SkySDK(activity, getSetting("wf_appid"), new SDKInitCallBack() {
            @Override
            public void onRegister(String uid) {
                sendToUnity("register", "uid", uid);
            }
        });

        // One AdsPlatData per ad platform, keyed by AdsManager's platform constants, so each
        // platform can appear at most once; the ADS_PLAT_TT entry passes an empty second field.
        HashMap<Integer, AdsPlatData> map = new HashMap<>();
        map.put(AdsManager.ADS_PLAT_TT, new AdsPlatData(getSetting("ads_tt_appid"), "", getSetting("ads_tt_code")));
        map.put(AdsManager.ADS_PLAT_TOPON, new AdsPlatData(getSetting("ads_topon_appid"), getSetting("ads_topon_appkey"), getSetting("ads_topon_code")));
        // These callbacks serve every later loadAds call; each becomes a Unity event with no
        // payload, except adFailed, which carries the SDK's code and msg.
        Up2SkySDK.InitAds(activity, map, new AdsCallBack() {
            @Override
            public void onAdsCached() {
                sendToUnity("adCached");
            }

            @Override
            public void onAdsReward() {
                sendToUnity("adReward");
            }

            @Override
            public void onAdsSkipped() {
                sendToUnity("adSkipped");
            }

            @Override
            public void onAdsFailed(String code, String msg) {
                sendToUnity("adFailed", "code", code, "msg", msg);
            }
        });
    }

    // Lifecycle: the SDK has counterparts for pause, resume and destroy only.
    public static void onPause(Activity activity) {
        Up2SkySDK.onPause();
    }

    public static void onResume(Activity activity) {
        Up2SkySDK.onResume();
    }

    public static void onDestroy(Activity activity) {
        Up2SkySDK.onDestroy();
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns the IMEI kept in the SDK's user data; nothing is read from the device here.
     */
    public static String GetDeviceId() {
        return Up2SkySDK.getUserData().getImei();
    }

    public static void LoginRequest() {
        // The false flag is passed through as is; each outcome becomes one Unity event:
        // loginSuccess with code, uid, userName and token, loginError with code, or loginCancel.
        Up2SkySDK.showUp2SkySDKLogin(mActivity, false, new Up2SkyCallBack() {
            @Override
            public void onSuccess(Up2SkyUser user, int code) {
                sendToUnity("loginSuccess", "code", code, "uid", user.getUid(), "userName", user.getUserName(), "token", user.getToken());
            }

            @Override
            public void onError(int code) {
                sendToUnity("loginError", "code", code);
            }

            @Override
            public void onCancel() {
                sendToUnity("loginCancel");
            }
        });
    }

    public static void LogoutRequest() {
        // Same three-way mapping as login: logoutSuccess and logoutError carry the code,
        // logoutCancel carries nothing.
        Up2SkySDK.doUp2SkySDKLogout(mActivity, new Up2SkyLogoutCallBack() {
            @Override
            public void onSuccess(int code) {
                sendToUnity("logoutSuccess", "code", code);
            }

            @Override
            public void onError(int code) {
                sendToUnity("logoutError", "code", code);
            }

            @Override
            public void onCancel() {
                sendToUnity("logoutCancel");
            }
        });
    }

    // Asks to confirm; on yes Unity hears "exit" and the game's activity ends.
    public static void SdkExitRequest() {
        // AlertDialog has to be built and shown on the UI thread, so the whole build is posted
        // with runOnUiThread and this method can be called from another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("确定退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Unity is told before finish(); the negative button has no
                                // listener, so cancelling only closes the dialog and sends no
                                // event.
                                sendToUnity("exit");
                                mActivity.finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * yuan is whole yuan; the SDK takes the amount in fen (P90PayDialog divides it by 100). ext_info
     * joins aid, productId and serverId with '-', as the SDK's demo does.
     */
    public static void PayRequest(String accountId, String serverId, String pid, String roleName, int lvl, String productId, int yuan, String name) {
        Log.d("ceaponFire3D", "PayRequest: playerlvl=" + lvl + ", productId=" + productId);
        Up2SkyPayData data = new Up2SkyPayData();
        data.setAid(accountId);
        data.setServerId(serverId);
        data.setPid(pid);
        data.setPlayerName(roleName);
        // Example: yuan 6 gives total_fee "600".
        data.setTotal_fee(String.valueOf(yuan * 100));
        data.setGoodsName(name);
        // Example: accountId a1, productId p9, serverId s2 give ext_info "a1-p9-s2"; pid is set
        // separately and lvl is only logged.
        data.setExt_info(String.format("%s-%s-%s", accountId, productId, serverId));
        // The outcome comes back through the callback as paySuccess or payError with code, or
        // payCancel with nothing.
        Up2SkySDK.showUp2SkySDKPay(mActivity, data, new Up2SkyPayCallBack() {
            @Override
            public void onSuccess(int code) {
                sendToUnity("paySuccess", "code", code);
            }

            @Override
            public void onError(int code) {
                sendToUnity("payError", "code", code);
            }

            @Override
            public void onCancel() {
                sendToUnity("payCancel");
            }
        });
    }

    /**
     * The openAdminCenter event is sent right after showUserCenter returns and carries no result
     * from the user center.
     */
    public static void OpenAdminCenter() {
        Up2SkySDK.showUserCenter();
        sendToUnity("openAdminCenter");
    }

    // type is the ad scene; the outcome reaches Unity through the ads callback of InitSDK.
    public static void loadAds(String type) {
        Up2SkySDK.PlayAds(type, false);
    }

    /**
     * The activity given to InitSDK must be a UnityPlayerActivity for the cast; its splash is
     * closed before Unity hears loadingComplete.
     */
    public static void LoadingComple() {
        ((UnityPlayerActivity) mActivity).CloseSplash();
        sendToUnity("loadingComplete");
    }

    /**
     * '|'-separated, first word the call: "ChkFcm|aid", "ChkPay", "WxCheckRealName|unionid".
     */
    public static void CustomCommand(String param) {
        // split takes a regex, so the bar is escaped; "ChkFcm|a7" gives ["ChkFcm", "a7"], and a
        // param without a bar gives a one-element array.
        String[] parts = param.split("\\|");
        // The ChkFcm and WxCheckRealName cases read parts[1]; ChkPay ignores anything after the
        // bar.
        switch (parts[0]) {
            case "ChkFcm":
                // The check's outcome is reported as fcmSuccess or fcmError with code, or
                // fcmCancel.
                Up2SkySDK.ChkFcm(mActivity, parts[1], new Up2SkyFCMCallBack() {
                    @Override
                    public void onSuccess(int code) {
                        sendToUnity("fcmSuccess", "code", code);
                    }

                    @Override
                    public void onError(int code) {
                        sendToUnity("fcmError", "code", code);
                    }

                    @Override
                    public void onCancel() {
                        sendToUnity("fcmCancel");
                    }
                });
                break;
            case "ChkPay":
                // No callback here, so Unity gets no event for ChkPay.
                Up2SkySDK.ChkPay(mActivity);
                break;
            case "WxCheckRealName":
                // The argument goes to the SDK's network call, whose answer arrives on the
                // DisposeDataListener.
                Up2SkySDK.WxCheckRealName(parts[1], new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // The response object is sent to Unity as its toString text under the key
                        // data.
                        sendToUnity("wxRealNameSuccess", "data", responseObj.toString());
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        // String.valueOf turns a null failure object into "null" before it is
                        // sent.
                        sendToUnity("wxRealNameError", "data", String.valueOf(responseObj));
                    }
                });
                break;
            default:
                // Unknown commands are only logged; Unity gets no event.
                Log.i("ceaponFire3D", "CustomCommand unknown: " + param);
        }
    }

    // No service in the project takes these reports: they are logged with the logged-in account.
    public static void ReportRoleInfo(String aid, String serverId, String serverName, String roleId, String roleName, String roleLevel, String remainCoin, String roleCtiem, String reportType) {
        // getAccount reads the SDK's user data, so the log shows whoever is logged in at call time
        // next to the aid passed in.
        Log.i("ceaponFire3D", "ReportRoleInfo " + getAccount() + ": aid=" + aid + ", serverId=" + serverId + ", serverName=" + serverName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", remainCoin=" + remainCoin
                + ", roleCtiem=" + roleCtiem + ", reportType=" + reportType);
    }

    public static void setRegisterWithAccountID() {
        Log.i("ceaponFire3D", "setRegisterWithAccountID " + getAccount());
    }

    public static void setLoginSuccessBusiness() {
        Log.i("ceaponFire3D", "setLoginSuccessBusiness " + getAccount());
    }

    // Shares: no social SDK is in the project, so the image and text go to the app by ACTION_SEND.
    public static boolean checkAuth() {
        // True when the package resolves an image ACTION_SEND, using the same package constant
        // that doWBShare sends to.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(WEIBO_PACKAGE);
        return intent.resolveActivity(mActivity.getPackageManager()) != null;
    }

    /**
     * Ignores both arguments and only shows a toast.
     */
    public static void doAuth(byte[] bytes, String mess) {
        Toast.makeText(mActivity, "未安装微博，无法分享", Toast.LENGTH_SHORT).show();
    }

    public static void doWBShare(byte[] bytes, String mess) {
        // Byte-array images go through bytesToUri; doQQShare and doShareQzone take a file path and
        // go through fileToUri instead.
        share(WEIBO_PACKAGE, bytesToUri(bytes), mess);
    }

    public static void doQQShare(String filepath, String mess) {
        share(QQ_PACKAGE, fileToUri(filepath), mess);
    }

    public static void doShareQzone(String filepath, String mess) {
        share(QZONE_PACKAGE, fileToUri(filepath), mess);
    }

    public static void doWXShare(byte[] bytes, String type, String mess) {
        Log.i("ceaponFire3D", "doWXShare type: " + type);
        // type is only logged; the share is the same image-plus-text intent as the other targets
        // get.
        share(WX_PACKAGE, bytesToUri(bytes), mess);
    }

    private static Uri bytesToUri(byte[] bytes) {
        // insertImage saves the decoded bitmap in the shared image collection with the title share
        // and returns its content URI as a string, parsed back to a Uri; each share adds a new
        // image there.
        return Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getContentResolver(),
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length), "share", null));
    }

    /**
     * Same as bytesToUri but decoding the image from a file path.
     */
    private static Uri fileToUri(String filepath) {
        return Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getContentResolver(),
                BitmapFactory.decodeFile(filepath), "share", null));
    }

    private static void share(String packageName, Uri image, String mess) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.putExtra(Intent.EXTRA_TEXT, mess);
        // The read grant covers the image URI the target app receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A package that is not installed or has no matching activity raises
            // ActivityNotFoundException, which becomes a toast here.
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "未安装该应用，无法分享", Toast.LENGTH_SHORT).show();
        }
    }

    private static String getAccount() {
        Up2SkyData userData = Up2SkySDK.getUserData();
        // Joins the SDK's old user id and user name for the log lines; nothing is sent anywhere.
        return "uid=" + userData.getOldUserId() + ", user_name=" + userData.getUser_name();
    }

    private static String getSetting(String name) {
        // Resolves the name as a string resource of this package at run time; getIdentifier
        // returns 0 for an unknown name, and getString(0) then throws Resources.NotFoundException.
        return mActivity.getString(mActivity.getResources().getIdentifier(name, "string", mActivity.getPackageName()));
    }

    // keyValues: key, value, key, value ...
    private static void sendToUnity(String eventName, Object... keyValues) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("eventName", eventName);
            // Pairs are read two at a time and an odd trailing key is dropped; keys must be
            // Strings. Example: ("adFailed", "code", "3001", "msg", "x") gives
            // {"eventName":"adFailed","code":"3001","msg":"x"}; a null value leaves its key out.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                jsonBody.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when a put failed, with whatever pairs were added before the failure.
        CommonTools.onSendMsgToUnity(jsonBody.toString());
    }
}
