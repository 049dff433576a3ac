/*
 * Keeps all SDK state in static fields and offers static entry points for startup, login, logout,
 * payment, age checks, ads and permissions. InitUp2SkySDK fills the shared Up2SkyData with device
 * details. showUp2SkySDKLogin then sends the init request, which sets mIsInit and the realname
 * mode before any login screen opens. Most flows either start a screen or call RequestCenter with
 * a DisposeDataListener, and request bodies come from getRequestParams, which reads whatever
 * userdata and userPayData hold at that moment. Callbacks passed in are kept in static fields and
 * replaced by each new call, so those fields must be set before the request or screen that reads
 * them.
 */
package com.calvonia.up2sky;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.calvonia.ads.AdsCallBack;
import com.calvonia.ads.AdsManager;
import com.calvonia.ads.AdsPlatData;
import com.calvonia.config.ErrcodeConfig;
import com.calvonia.config.Up2SkyConfig;
import com.calvonia.jiguang.JVerificationWrap;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.netlibrary.okhttp.request.RequestParams;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.SDKInitCallBack;
import com.calvonia.utils.Up2SkyCallBack;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyFCMCallBack;
import com.calvonia.utils.Up2SkyGameInfo;
import com.calvonia.utils.Up2SkyLogoutCallBack;
import com.calvonia.utils.Up2SkyPayCallBack;
import com.calvonia.utils.Up2SkyPayData;
import com.calvonia.utils.Up2SkyPermissionCallBack;
import com.calvonia.utils.Up2SkyPermissionUtil;
import com.calvonia.utils.Up2SkySharedInfoService;
import com.calvonia.utils.Up2SkyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members used by the entry points are static, so concurrent flows share one user record, one
 * payment record and one slot per callback.
 */
public class Up2SkySDK {

    /**
     * Used to start screens and show toasts from methods that take no Activity. It is set by
     * InitUp2SkySDK and showUp2SkySDKLogin, and stays null until one of them runs.
     */
    private static Activity mAct;

    /**
     * Assigned only after InitUp2SkySDK passes its non-empty appid check.
     */
    public static String mAppID;

    /**
     * Each callback field holds the one passed to the latest call of its method and is read later
     * from a network reply. A second call made before the first reply arrives redirects both
     * replies to the newer callback.
     */
    public static Up2SkyCallBack usCallback;
    public static Up2SkyLogoutCallBack userLogoutCallBack;
    public static Up2SkyPayCallBack userPayCallBack;
    public static SDKInitCallBack initCallBack;
    public static Up2SkyFCMCallBack usFCMCallback;
	public static Up2SkyPermissionCallBack mUp2SkyPermissionCallBack;


    /**
     * userdata collects device details, login input and realname state. doGetRequestParams reads
     * it for nearly every request, and doClearUp2SkyData resets only its login fields.
     */
    private static Up2SkyData userdata = new Up2SkyData();
    /**
     * showUp2SkySDKPay replaces this reference; the P90PayDialog and bs_checkpay params read from
     * it.
     */
    private static Up2SkyPayData userPayData = new Up2SkyPayData();
    private static Up2SkyGameInfo userGameInfo = new Up2SkyGameInfo();
    public static JVerificationWrap jverificationWrap = new JVerificationWrap();
    public static AdsManager mAdsManager = new AdsManager();
    /**
     * Set only inside the init reply of showUp2SkySDKLogin. PlayAds does nothing while it is
     * false, and once it is true later logins skip the init request.
     */
    public static boolean mIsInit = false;
    /**
     * Position in Up2SkyPermissionUtil.PERMISSIONS used by requestPremission, which resets it to 0
     * once every entry has been requested.
     */
    public static int mIndex = 0;
    /**
     * Cached by CheckPermission; it stays null until that method runs.
     */
    public static Up2SkySharedInfoService sharedInfoService;
    
    /**
     * Records the appid and the fixed platform "android", together with device id, IP, network
     * type, device type, OS version and MAC. These values feed the shared device block of most
     * request events. The verification wrapper is initialised with the same Activity.
     */
    private static void doInitUp2SkySDK(Activity paramActivity, String appid) {
        userdata.setAppid(appid);
        userdata.setPlatform("android");
        userdata.setImei(Up2SkyUtil.getDeviceId(paramActivity));
        userdata.setSpbill_create_ip(Up2SkyUtil.getIPAddress(paramActivity));
        userdata.setNetwork_type(Up2SkyUtil.getNetworkType(paramActivity));
        userdata.setDevice_type(Up2SkyUtil.getDeviceType());
        userdata.setOs_version(Up2SkyUtil.getOsVersion());
        userdata.setAddress_mac(Up2SkyUtil.getAddressMAC(paramActivity));
        jverificationWrap.init(paramActivity);
    }

	/**
	 * When the stored protocol flag is already set, the permission screen is skipped and true is
	 * reported at once. Otherwise a forwarding callback goes into mUp2SkyPermissionCallBack, and
	 * requestPremission calls it after its last entry, so the caller hears the result only from
	 * that later step.
	 */
	public static void DoApplyPermission(Activity paramActivity,Up2SkyPermissionCallBack permissionCallBack){
		if(Up2SkySDK.CheckPermission(paramActivity) == false){
			mUp2SkyPermissionCallBack = new Up2SkyPermissionCallBack() {
				@Override
				public void onSuccess(boolean granted) {
						permissionCallBack.onSuccess(granted);
				}
			};
			
			Timer timer = new Timer();
			// The permission screen starts 1000 ms later, from the Timer's own thread, which the task
			// then cancels so that it ends.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent intent = new Intent(paramActivity, P24ApplyForPermission.class);
					paramActivity.startActivity(intent);
					timer.cancel();
				}
			}, 1000);//延时1秒后执行
		}else{
			// Already agreed: the callback runs synchronously on the caller's thread, before this
			// method returns.
			permissionCallBack.onSuccess(true);
		}
			
	}
	
    /**
     * The Activity is stored before the appid check so the error toast has a context. On an empty
     * appid the method returns without keeping the callback or filling device data. It does not
     * set mIsInit; that happens in the init reply of showUp2SkySDKLogin.
     */
    public static void InitUp2SkySDK(Activity paramActivity, String appid, SDKInitCallBack initcallBack) {
        mAct = paramActivity;
        if (appid.isEmpty()) {
            Toast.makeText(mAct, "ERROR APPID IS NULL", Toast.LENGTH_LONG).show();
            return;
        }
        mAppID = appid;
        initCallBack = initcallBack;
        doInitUp2SkySDK(paramActivity, appid);
    }

	/**
	 * Returns the click-protocol flag held by Up2SkySharedInfoService and, as a side effect, keeps
	 * the service in sharedInfoService.
	 */
	public static boolean CheckPermission(Activity paramActivity){
		sharedInfoService = Up2SkySharedInfoService.getInstance(paramActivity);
		return	sharedInfoService.GetClickProtocol();
	}

	
    /**
     * Passes the platform map and callback to the single static AdsManager; the lifecycle methods
     * below forward to the same instance.
     */
    public static void InitAds(Activity paramActivity, HashMap<Integer, AdsPlatData> map, AdsCallBack adscallback) {
        mAdsManager.Init(paramActivity, map, adscallback);
    }

    /**
     * PlayAds("x", true) only caches and ignores the scene name, while PlayAds("x", false) plays
     * scene "x". Both calls do nothing until the init reply has set mIsInit.
     */
    public static void PlayAds(String scence, boolean onlyCache) {
        if (!mIsInit) {
            return;
        }
        if (onlyCache) {
            mAdsManager.CacheAds();
        } else {
            mAdsManager.Play(scence);
        }
    }

    /**
     * Sends the GetFCM request. Its params read aid, age and realname_flag from userdata, which is
     * why ChkFcm must store aid before calling this.
     */
    private static void doChkFcm(Activity paramActivity) {
        RequestCenter.GetFCMRequest(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    JSONObject object = new JSONObject(responseObj.toString());
                    int err_code = 0;
                    // A reply without err_code goes to onFailure. Codes 0 and 1004 both count as
                    // success. Any other code calls onError and then, if err_desc is present,
                    // shows it.
                    if (object.has("err_code")) {
                        err_code = object.getInt("err_code");
                        if (err_code == 0) {
                            usFCMCallback.onSuccess(err_code);
                        } else if (err_code == 1004)
                        {
                            usFCMCallback.onSuccess(err_code);
                        } else {
                            usFCMCallback.onError(err_code);
                            if (object.has("err_desc")) {
                                final String err_msg = object.getString("err_desc");
                                // With realname_flag "1" the server message is only shown in a
                                // dialog. Otherwise the bind screen opens, except when the stored
                                // old user id is "0", in which case nothing more happens.
                                if (userdata.getRealname_flag().equals("1")) {
                                    // runOnUiThread makes sure the dialog is built on the main
                                    // thread, whichever thread delivers the reply.
                                    paramActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new AlertDialog.Builder(paramActivity)
                                                    .setTitle("提示")
                                                    .setMessage(err_msg)
                                                    .setPositiveButton("知道了"
                                                            , new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                                }
                                                            })
                                                    .create()
                                                    .show();
                                        }
                                    });
                                } else {
                                    if (userdata.getOldUserId().equals("0")) {
                                        return;
                                    }

                                    Intent intent = new Intent(paramActivity, P15BandAuth.class);
                                    paramActivity.startActivity(intent);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or has a field of the wrong type, is
                    // reported to onError with the invalid-JSON code.
                    usFCMCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                // A network failure is reported as success with code 0, so the game carries on as
                // if no limit applied.
                usFCMCallback.onSuccess(0);

            }
        });
    }


    /**
     * Opens the bind-auth screen from mAct when realname_flag is not "1". When mAct is null or the
     * user is already verified, it only logs.
     */
    public static void doBandAuth() {
        Log.i("------>>>>>>", "doBandAuth");
        if (mAct != null && !userdata.getRealname_flag().equals("1")) {
            Intent intent = new Intent(mAct, P15BandAuth.class);
            mAct.startActivity(intent);
        } else {
            Log.i("------>>>>>>", userdata.getRealname_flag() + !userdata.isBS());

        }
    }

    /**
     * If the init reply did not turn on realname mode (isBS false), onCancel is reported and
     * nothing is sent. Otherwise aid is stored in userdata before doChkFcm runs, because the
     * GetFCM params read it from there.
     */
    public static void ChkFcm(Activity paramActivity, String aid, Up2SkyFCMCallBack uscallback) {
        usFCMCallback = uscallback;
        if (!userdata.isBS()) {
            usFCMCallback.onCancel();
            return;
        }
        userdata.setAid(aid);
        doChkFcm(paramActivity);
    }


    /**
     * Shows an age-based top-up notice. It returns silently outside realname mode, and sends an
     * unverified user (flag "0") to the bind screen instead of checking the age.
     */
    public static void ChkPay(final Activity paramActivity) {
        if (!userdata.isBS()) {
            return;
        }

        if (userdata.getRealname_flag().equals("0")) {
            Intent intent = new Intent(paramActivity, P15BandAuth.class);
            paramActivity.startActivity(intent);
            return;
        }

        // age 以周岁计
        // 8-16：每次充值金额不得超过50元/每月，累计不得超过200元；
        // 16-18：每次充值金额不得超过100元/每月，累计不得超过400元；
        // 18-：无限制
        int age = Integer.valueOf(userdata.getAge());
        String err_msg = "";
        if (age < 8) {
            err_msg = "根据《国家新闻出版署关于防止未成年人沉迷网络游戏的通知》，本游戏不为未满8周岁的用户提供游戏充值服务。";
        } else if (age < 16) {
            err_msg = "根据《国家新闻出版署关于防止未成年人沉迷网络游戏的通知》，游戏中8周岁以上未满16周岁的用户，每次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。";
        } else if (age < 18) {
            err_msg = "根据《国家新闻出版署关于防止未成年人沉迷网络游戏的通知》，游戏中16周岁以上未满18周岁的用户，每次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。";
        } else {
            err_msg = "";
        }

        if (err_msg.isEmpty()) {
            return;
        }
        final String final_err_msg = err_msg;
        // The button handler is empty, so the dialog only informs; ChkPay returns nothing to the
        // caller in any branch.
        paramActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(paramActivity)
                        .setTitle("提示")
                        .setMessage(final_err_msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Clears the previous login fields first, so credentials from an earlier session are not sent.
     * The value read from the file here is discarded; doShowSDKLogin reads the file again.
     */
    public static void showUp2SkySDKLogin(Activity paramActivity, boolean autologin, Up2SkyCallBack uscallback) {
        clearUp2SkyData();
        Up2SkyUtil.doLoadUserDataFromFile(paramActivity);
        usCallback = uscallback;
        mAct = paramActivity;
        if (mIsInit) {
            doShowSDKLogin(autologin);
            return;
        }

        // On the first login only, the init reply decides realname mode and game info before any
        // login screen opens.
        RequestCenter.P01InitGameRequest(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Set before parsing, so later login calls skip this request even if this reply
                // fails to parse below.
                mIsInit = true;
                Log.i("------>>>>>>", "P01InitGameRequest " + responseObj.toString());
                try {
                    JSONObject object = new JSONObject(responseObj.toString());
                    // realname_flag "1" turns on realname mode (isBS), which ChkFcm, ChkPay and
                    // showUp2SkySDKPay check; any other value turns it off.
                    if (object.getString("realname_flag").equals("1")) {
                        userdata.setBS(true);
                    } else {
                        userdata.setBS(false);
                    }

                    // ext_info is a JSON string nested in the reply and is parsed a second time. A
                    // missing app_id, qq or qq_url key throws into the catch below, and then no
                    // login screen opens.
                    String ext_info = object.getString("ext_info");
                    JSONObject infoObj = new JSONObject(ext_info);
                    userGameInfo.setApp_id(infoObj.getInt("app_id"));
                    userGameInfo.setQq(infoObj.getString("qq"));
                    userdata.setQQ(infoObj.getString("qq"));
                    userGameInfo.setQq_url(infoObj.getString("qq_url"));

                    doShowSDKLogin(autologin);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the toast shows the appid, and usCallback receives the
                    // invalid-JSON code.
                    Toast.makeText(paramActivity, "初始化失败，参数错误，APPID = " + userdata.getAppid(), Toast.LENGTH_SHORT).show();
                    usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));

                }
            }

            @Override
            public void onFailure(Object responseObj) {
                // On a network failure mIsInit stays false, so the next login call retries the
                // init request.
                Toast.makeText(paramActivity, "网络异常", Toast.LENGTH_SHORT).show();
                usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_NETWORK_ANOMALY));
            }
        });
    }


    /**
     * Falls back to the phone-check screen when one-tap verification is unavailable on the device
     * or READ_PHONE_STATE has not been granted. It launches the verification login only when both
     * conditions hold.
     */
    public static void tryJiguangLogin() {
        if (!JVerificationInterface.checkVerifyEnable(mAct)) {
            Intent intent = new Intent(mAct, P04CheckByPhone.class);
            mAct.startActivity(intent);

        } else {
            if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mAct, P04CheckByPhone.class);
                mAct.startActivity(intent);
            } else {
                jverificationWrap.launchLogin();
            }
        }
    }

    /**
     * Branches on the stored account data. An empty result leads to one-tap login, but only when
     * RequestPermissions returns true; otherwise nothing opens here. A non-empty result is stored
     * in userdata, and the account-select screen opens.
     */
    private static void doShowSDKLogin(Boolean autologin) {
        userGameInfo.setAutoLogin(autologin);
        String userAccountData = Up2SkyUtil.doLoadUserDataFromFile(mAct);
        if (userAccountData.isEmpty()) {
            if (jverificationWrap.RequestPermissions()) {
                Up2SkySDK.tryJiguangLogin();
            }
        } else {
            userdata.setAccountInfo(userAccountData);
            Intent intent = new Intent(mAct, P13LoginSelect.class);
            mAct.startActivity(intent);
        }
    }

    /**
     * The callback is stored first so the reply can reach it. The appid check reads userdata, so
     * while userdata holds an empty appid, logout ends with a toast and sends nothing.
     */
    public static void doUp2SkySDKLogout(final Activity paramActivity, Up2SkyLogoutCallBack logoutCallBack) {
        userLogoutCallBack = logoutCallBack;
        if (userdata.getAppid().isEmpty()) {
            Toast.makeText(paramActivity, "ERROR APPID IS NULL", Toast.LENGTH_LONG).show();
            return;
        }
        RequestCenter.logoutGameRequest(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The session is cleared on any server reply with err_code, error or not, before
                // the reply is parsed. A reply without err_code goes to onFailure instead.
                doClearUp2SkyData();
                try {
                    JSONObject object = new JSONObject(responseObj.toString());
                    // err_desc is shown as a toast whenever it is present, even alongside a
                    // success code.
                    if (object.has("err_desc")) {
                        Toast.makeText(paramActivity, object.getString("err_desc"), Toast.LENGTH_SHORT).show();
                    }
                    // The server's err_code goes to onSuccess whatever its value, so the caller
                    // must check the code itself.
                    if (object.has("err_code")) {
                        int err_code = object.getInt("err_code");
                        userLogoutCallBack.onSuccess(err_code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userLogoutCallBack.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                userLogoutCallBack.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_NETWORK_ANOMALY));
            }
        });
    }

    /**
     * Opens the pay dialog screen. The P90PayDialog params read from userPayData, so the order
     * must be stored before this runs.
     */
    private static void doShowUp2SkySDKPay(Activity paramActivity) {
        Intent intent = new Intent(paramActivity, P90PayDialog.class);
        paramActivity.startActivity(intent);

    }

    /**
     * The old order object is cleared, then replaced by paydata, so the clearing resets the
     * previous object rather than the new one. Outside realname mode the pay screen opens at once.
     * An unverified user goes to the bind screen. Otherwise the server check must return err_code
     * 0 before the pay screen opens.
     */
    public static void showUp2SkySDKPay(final Activity paramActivity, Up2SkyPayData paydata, Up2SkyPayCallBack paycallback) {
        userPayCallBack = paycallback;
        if (userdata.getAppid().isEmpty()) {
            Toast.makeText(paramActivity, "ERROR APPID IS NULL", Toast.LENGTH_LONG).show();
            return;
        }
        doClearUp2SkyPayData();
        userPayData = paydata;

        if (!userdata.isBS()) {
            doShowUp2SkySDKPay(paramActivity);
            return;
        }

        if (userdata.getRealname_flag().equals("0")) {
            Intent intent = new Intent(paramActivity, P15BandAuth.class);
            paramActivity.startActivity(intent);
            return;
        }

        // The bs_checkpay params read pid, aid, amount and server id from userPayData, which is
        // why paydata is stored above before this request.
        RequestCenter.getCheckPay(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    JSONObject object = new JSONObject(responseObj.toString());
                    if (object.has("err_code")) {
                        int err_code = object.getInt("err_code");
                        if (err_code == 0) {
                            doShowUp2SkySDKPay(paramActivity);
                        } else {
                            if (object.has("err_desc")) {
                                final String err_msg = object.getString("err_desc");
                                paramActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(paramActivity)
                                                .setTitle("提示")
                                                .setMessage(err_msg)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                    }
                                                })
                                                .create()
                                                .show();
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userPayCallBack.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                userPayCallBack.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_NETWORK_ANOMALY));
            }
        });
    }

    /**
     * Resets only aid, pid, server id, fee and extra info; player name, goods name and trade type
     * keep their values.
     */
    private static void doClearUp2SkyPayData() {
        userPayData.setAid("");
        userPayData.setPid("");
        userPayData.setServerId("");
        userPayData.setTotal_fee("");
        userPayData.setExt_info("");
    }

    /**
     * Resets the login input and session but keeps the appid and device details, so the SDK stays
     * usable without another InitUp2SkySDK call. realname_flag goes back to "0", which sends the
     * user to the bind screen from ChkPay and payment until it is set again.
     */
    private static void doClearUp2SkyData() {
        userdata.setUser_name("");
        userdata.setPassword("");
        userdata.setPhone_no("");
        userdata.setVerify_code("");
        userdata.setAccountInfo("");
        userdata.setLogin_model("");
        userdata.setLast_login_token("");
        userdata.setOldUserId("");
        userdata.setGuest(false);
        userdata.setRealname_flag("0");
    }

    /**
     * Public wrapper; showUp2SkySDKLogin also calls it at the start of every login.
     */
    public static void clearUp2SkyData() {
        doClearUp2SkyData();
    }

    /**
     * Builds the form for one request name from the current userdata and userPayData. Names must
     * match exactly, including case, and an unknown name returns an empty RequestParams. Most
     * login and register events share a device block (platform, imei, device and network type, IP,
     * OS, MAC, appid and a fixed sdk_version) and then add their own fields.
     */
    private static RequestParams doGetRequestParams(String event) {

        RequestParams params = new RequestParams();
        switch (event) {
            case "P01InitSDK": {
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
            }
            break;
            case "P01AccountManage": {
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
            }

            break;
            // P03LoginResult has no body of its own and falls through to send the same fields as
            // P02Login.
            case "P03LoginResult":
            case "P02Login": {
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
                params.put("user_name", userdata.getUser_name());
                params.put("password", userdata.getPassword());
            }
            break;
            case "P05CheckByPhonePwd": {
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
                params.put("password", userdata.getPassword());
                params.put("phone_no", userdata.getPhone_no());
                params.put("VerificationCode", userdata.getVerify_code());
            }
            break;
            // The last login token is sent twice, under last_login_token and under token, and
            // bangding is fixed to "0".
            case "P07AutoLogin": {
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
                params.put("user_name", userdata.getUser_name());
                params.put("password", userdata.getPassword());
                params.put("login_model", userdata.getLogin_model());
                params.put("phone_no", userdata.getPhone_no());
                params.put("last_login_token", userdata.getLast_login_token());
                params.put("bangding","0");
                params.put("token", userdata.getLast_login_token());
            }
            break;
            case "P09Register": {
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
                params.put("user_name", userdata.getUser_name());
                params.put("password", userdata.getPassword());
                params.put("phone_no", userdata.getPhone_no());
            }
            break;
            case "p20registerphoneverifycodepwd": {
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
                params.put("user_name", userdata.getUser_name());
                params.put("password", userdata.getPassword());
                params.put("phone_no", userdata.getPhone_no());
                params.put("verifycode", userdata.getVerify_code());
            }
            break;
            case "P09RegisterAuth": {
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
                params.put("user_name", userdata.getUser_name());
                params.put("password", userdata.getPassword());
                params.put("phone_no", userdata.getPhone_no());
                params.put("realname", userdata.getRealname());
                params.put("idno", userdata.getIdno());
            }
            break;
            // Sends the stored old user id as uid with the entered realname and id number, without
            // the device block.
            case "P15BandAuth": {
                params.put("user_name", userdata.getUser_name());
                params.put("realname", userdata.getRealname());
                params.put("idno", userdata.getIdno());
                params.put("uid", userdata.getOldUserId());

            }
            break;
            // Unlike the other login events, this one leaves out device_type, network_type and
            // sdk_version.
            case "P11PhoneLoginFindPwd":
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
                params.put("user_name", userdata.getUser_name());
                params.put("password", userdata.getPassword());
                params.put("phone_no", userdata.getPhone_no());
                break;
            case "P12BindAccountPhone":
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("user_name", userdata.getUser_name());
                params.put("password", userdata.getPassword());
                params.put("phone_no", userdata.getPhone_no());
                params.put("VerificationCode", userdata.getVerify_code());
                params.put("appid", userdata.getAppid());
                break;
            // Combines the user's uid and appid with the current order held in userPayData.
            case "P90PayDialog": {
                params.put("uid", userdata.getOldUserId());
                params.put("appid", userdata.getAppid());
                params.put("serverid", userPayData.getServerId());
                params.put("aid", userPayData.getAid());
                params.put("pid", userPayData.getPid());
                params.put("playername", userPayData.getPlayerName());
                params.put("total_fee", userPayData.getTotal_fee());

                // The goods name is URL-encoded here, and the pay URL encodes every value once
                // more, so it goes out encoded twice. For example, "A B" becomes "A+B" and then
                // "A%2BB", and "%" becomes "%25" and then "%2525". If encoding throws,
                // goods_name is sent as an empty string.
                String encode_goods_name = "";
                try {
                    encode_goods_name = URLEncoder.encode(userPayData.getGoodsName(), "utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("goods_name", encode_goods_name);
                params.put("cp_trade_no", Up2SkyUtil.getCPOrderNo("CP"));
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("trade_type", userPayData.getTrade_type());
                params.put("extinfo", userPayData.getExt_info());
            }
            break;
            // Sends only the uid; the session itself is cleared later, in the logout reply
            // handler.
            case "common_logout": {
                params.put("uid", userdata.getOldUserId());
            }
            break;
            case "bs_checkpay": {
                params.put("pid", userPayData.getPid());
                params.put("aid", userPayData.getAid());
                params.put("age", userdata.getAge());
                params.put("order_money", userPayData.getTotal_fee());
                params.put("serverid", userPayData.getServerId());
                params.put("realname_flag", userdata.getRealname_flag());
            }
            break;
            case "GetFCM": {
                params.put("aid", userdata.getAid());
                params.put("age", userdata.getAge());
                params.put("realname_flag", userdata.getRealname_flag());
            }
            break;
            // If the saved login Bundle is empty, the empty params are returned and the request
            // carries no fields. Otherwise the token from login_content is sent along with the
            // device block.
            case "p16checkbyjiguangphone": {
                Bundle bundle = JVerificationWrap.savedLoginState;
                if (bundle.isEmpty()) {
                    return params;
                }
                params.put("platform", userdata.getPlatform());
                params.put("imei", userdata.getImei());
                params.put("device_type", userdata.getDevice_type());
                params.put("network_type", userdata.getNetwork_type());
                params.put("sdk_version", "3.0.0");
                params.put("spbill_create_ip", userdata.getSpbill_create_ip());
                params.put("os_version", userdata.getOs_version());
                params.put("address_mac", userdata.getAddress_mac());
                params.put("appid", userdata.getAppid());
                params.put("jiguang_token", bundle.getString("login_content"));
            }
            break;
            // Both wx events send the unionid as user_name; WxCheckRealName stores it before
            // querying.
            case "p17wxrealnameauth":
                params.put("user_name", userdata.getWxunionid());
                params.put("realname", userdata.getRealname());
                params.put("idno", userdata.getIdno());
                break;
            case "p18querywxrealnameauth":
                params.put("user_name", userdata.getWxunionid());
                break;
            // The entered password is sent under the key newpassword.
            case "p21resetphonepwd":
                params.put("phone_no", userdata.getPhone_no());
                params.put("newpassword", userdata.getPassword());
                params.put("verifycode", userdata.getVerify_code());
                break;
            case "p22deleteaccountapply":
                params.put("phone_no", userdata.getPhone_no());
                params.put("verifycode", userdata.getVerify_code());
                params.put("realname", userdata.getRealname());
                params.put("idno", userdata.getIdno());
                break;
            case "p23cancaldeleteaccountapply":
                params.put("phone_no", userdata.getPhone_no());

                break;
            case "p24querydeleteaccount":
                params.put("phone_no", userdata.getPhone_no());
                break;
            // isNewPhone works once: when it is set, the new number is sent and the flag is
            // cleared here, so the next code request goes to the old number unless the flag is set
            // again.
            case "getverifycode":
                params.put("appid", userdata.getAppid());
                if (userdata.getIsNewPhone()) {

                    params.put("phone_no", userdata.getPhone_no_new());
                    userdata.setIsNewPhone(false);
                } else {

                    params.put("phone_no", userdata.getPhone_no());
                }
                break;
            case "checkPhone":
                params.put("phone_no", userdata.getPhone_no());
                params.put("verifycode", userdata.getVerify_code());
                break;
            // Reads the old and new numbers with their codes. getverifycode sends a code to the
            // new number only while isNewPhone is set.
            case "changePhone":
                params.put("uid", userdata.getOldUserId());
                params.put("phone_no", userdata.getPhone_no());
                params.put("phone_no_new", userdata.getPhone_no_new());
                params.put("verifycode", userdata.getVerify_code());
                params.put("verifycode_new", userdata.getVerify_code_new());
                break;

        }

        return params;
    }

    /**
     * Public entry to doGetRequestParams. Each call builds a new RequestParams, and a
     * getverifycode call also clears isNewPhone as a side effect.
     */
    public static RequestParams getRequestParams(String event) {
        return Up2SkySDK.doGetRequestParams(event);
    }

    /**
     * Returns the shared object itself, so changes made by a caller appear in every request built
     * from it afterwards.
     */
    public static Up2SkyData getUserData() {
        return userdata;
    }

    public static Up2SkyPayData getUserPayData() {
        return userPayData;
    }

    public static Up2SkyGameInfo getUserGameInfo() {
        return userGameInfo;
    }

    public static Activity getMainAct() {
        return mAct;
    }

    /**
     * These three methods forward Activity lifecycle events to the shared AdsManager.
     */
    public static void onDestroy() {
        mAdsManager.onDestroy();
    }

    public static void onPause() {
        mAdsManager.onPause();

    }

    public static void onResume() {
        mAdsManager.onResume();
    }

    /**
     * Both setters pass the value straight to Up2SkyConfig.
     */
    public static void setAmsRoot(String AmsRoot) {
        Up2SkyConfig.setAmsRoot(AmsRoot);
    }

    public static void setContextRoot(String ContextRoot) {
        Up2SkyConfig.setContextRoot(ContextRoot);
    }

    /**
     * The unionid is stored before the query because the p18querywxrealnameauth params read it
     * from userdata. A network failure goes straight to listener.onFailure.
     */
    public static void WxCheckRealName(String unionid, final DisposeDataListener listener) {
        getUserData().setWxunionid(unionid);
        RequestCenter.p18querywxrealnameauth(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                try {
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    // A missing err_code also lands in the catch below, which only prints and
                    // calls neither listener method.
                    String errcode = jsonObject.getString("err_code");
                    String errdesc = jsonObject.getString("err_desc");
                    Log.e("MainActivity-->>", "err_code:" + errcode + " err_desc:" + errdesc);

                    // Codes are compared as strings. "4002" passes the reply through, "4001" opens
                    // the binding screen, and "4003" shows a toast and fails. Any other code, or a
                    // missing err_desc, calls neither method on listener.
                    if (errcode.equals("4002")) {
                        listener.onSuccess(responseObj);
                    } else if (errcode.equals("4001")) {

                        //微信-账号绑定
                        P18WxBandAuth.onSuccessListener = new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                listener.onSuccess(responseObj);
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                            }
                        };

                        // The static listener is assigned before the screen starts. Its onFailure
                        // does nothing, so listener hears back only on success.
                        Intent intent = new Intent(mAct, P18WxBandAuth.class);
                        mAct.startActivity(intent);


                    } else if (errcode.equals("4003")) {
                        Toast.makeText(getMainAct(), errdesc, Toast.LENGTH_LONG).show();
                        listener.onFailure(responseObj);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                listener.onFailure(responseObj);
            }
        });

    }

    //手机号及验证码验证
    public static void checkVerifyCode() {
        // Opens the code-check screen from mAct, so InitUp2SkySDK or showUp2SkySDKLogin must have
        // set mAct first.
        Intent intent = new Intent(mAct, P20CheckByCode.class);
        mAct.startActivity(intent);
    }

    //检查账号是否处于注销状态
    public static void checkDeleteAccount() {
        // Asks for the account's deletion state. With err_code "0" and usable ext_info, the apply
        // and delete times are stored in userdata, and then the tips screen opens.
        Log.e("Saturn", "checkDeleteAccount: ");
        RequestCenter.getAccountState(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                Log.e("Saturn", "checkDeleteAccount onSuccess: " + responseObj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    String errCode = jsonObject.getString("err_code");
                    // Any code other than "0" ends here, with a toast only when err_desc is
                    // present.
                    if (!errCode.equals("0")) {
                        if (jsonObject.has("err_desc")) {
                            //返回错误信息
                            Toast.makeText(mAct, jsonObject.getString("err_desc"), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    String extInfo = jsonObject.getString("ext_info");
                    Log.e("Saturn", "extInfo " + extInfo);
                    // An ext_info of "null", an empty string or a single character means nothing
                    // is shown. For example, "{}" has length 2 and passes this check, but then
                    // throws on the missing createtime key and is caught below.
                    if (extInfo.equals("null") || extInfo.isEmpty() || extInfo.length() <= 1) return;

                    JSONObject extInfoObj = new JSONObject(extInfo);

                    //申请时间
                    String applytime = extInfoObj.getString("createtime");

                    //到期时间
                    String deletetime = extInfoObj.getString("deletetime");

                    Up2SkyData userData = Up2SkySDK.getUserData();
                    userData.setApplytime(applytime);
                    userData.setDeletetime(deletetime);

                    Log.e("Saturn", "start DeleteTips");

                    Intent intent = new Intent(mAct, DeleteTips.class);
                    mAct.startActivity(intent);
                } catch (Exception e) {
                    return;
                }

            }

            @Override
            public void onFailure(Object responseObj) {

            }
        });

    }
	
	void requestPremission(Activity paramActivity){
		Log.i("test", "onMultiClick: requestList[0]222222222222222");

		
		// Each call handles one entry of PERMISSIONS and then advances mIndex. Once mIndex equals
		// size(), success is reported instead of a request and mIndex starts over. With 3 entries,
		// the first three calls request indices 0, 1 and 2, and the fourth call reports success.
		// mUp2SkyPermissionCallBack must already be set by DoApplyPermission.
		if(mIndex == Up2SkyPermissionUtil.PERMISSIONS.size()){
			mIndex = 0;
			mUp2SkyPermissionCallBack.onSuccess(true);
		}else{
				
			String[] requestList = {Up2SkyPermissionUtil.PERMISSIONS.get(mIndex)};
			// The detail screen for the current permission opens, and the system request is made
			// right after on the same Activity, with request code 0 for every entry.
			Intent intent = new Intent(paramActivity, P26ShowDetailPermission.class);
			intent.putExtra("param", Up2SkyPermissionUtil.PERMISSIONS.get(mIndex));
			paramActivity.startActivity(intent);
			paramActivity.requestPermissions(requestList,0);

			// mIndex advances as soon as the request is sent, not when it is answered, so a denied
			// permission still moves on to the next entry.
			mIndex++;
		}
	}
	

    //显示用户中心
    public static void showUserCenter() {
        // Opens the user center from mAct; like the other screens opened from mAct, it needs mAct
        // to be set first.
        Intent intent = new Intent(mAct, j01usercenter.class);
        mAct.startActivity(intent);
    }
}
