/*
 * Wraps the one-tap phone login SDK (JVerificationInterface) for one host Activity. init stores
 * the Activity and starts the SDK, RequestPermissions and launchLogin gate on READ_PHONE_STATE,
 * and loginAuth installs the auth page layouts and opens it. Each SDK login result is saved in the
 * static savedLoginState bundle and then routed: codes other than 6000 fall back to the
 * P04CheckByPhone screen, while 6000 goes to a server check through RequestCenter whose outcome
 * reaches Up2SkySDK.usCallback. A blocking loading dialog held in alertDialog is shown before SDK
 * calls and dismissed from their callbacks. init must run first, since the permission, login and
 * UI methods all read mainActivity.
 */
package com.calvonia.jiguang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.up2sky.P04CheckByPhone;
import com.calvonia.up2sky.P27ApplyPermission;
import com.calvonia.up2sky.R;
import com.calvonia.up2sky.Up2SkySDK;
import com.calvonia.utils.Up2SkySharedInfoService;
import com.calvonia.utils.Up2SkyUser;
import com.calvonia.utils.Up2SkyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JVerificationWrap
{

    private static final String TAG = "JVerification";

    /**
     * Keys of the savedLoginState bundle written by loginAuth's result callback; only
     * LOGIN_CONTENT is public, so outside code can read the SDK content by that key.
     */
    private static final String LOGIN_CODE = "login_code";

	private static final String LOGIN_OPERATOR = "login_operator";

    public static final String LOGIN_CONTENT = "login_content";

    private final static int LOGIN_CODE_UNSET = -1562;

    private static final int CENTER_ID = 1000;

    /**
     * Last SDK login result, shared by all instances. Every loginAuth result replaces it with a
     * new bundle, and the getToken and preLogin callbacks set it to null, so readers must handle
     * null.
     */
    public static Bundle savedLoginState = new Bundle();

	/**
	 * Holds the content of a getToken result, and only for code 2000; other codes leave the
	 * previous value in place.
	 */
	private String token;

	/**
	 * Passed to the SDK's loginAuth call; nothing in this class changes it from true.
	 */
	private boolean autoFinish = true;

	Activity mainActivity;

    /**
     * Static guard so the back-button auth page and the 6002 result open P04CheckByPhone at most
     * once per loginAuth run. loginAuth resets it to false before each run.
     */
    private static boolean isOpenLogin = false;

    /**
     * The single loading dialog; showLoadingDialog dismisses the old one before replacing this
     * reference.
     */
    private AlertDialog alertDialog;

    public void init(Activity act)
	{
		JVerificationInterface.setDebugMode(false);
		mainActivity = act;
		// mainActivity is stored before this check, so it is set even when the early return skips
		// SDK init.
		boolean verifyEnable = JVerificationInterface.checkVerifyEnable(mainActivity);
		if(!verifyEnable)
		{
			return ;
		}
		final long start = System.currentTimeMillis();
		// The init callback only logs the result code and the milliseconds elapsed since start.
		JVerificationInterface.init(act, new RequestCallback<String>()
		{
			@Override
			public void onResult(int code, String result)
			{
				long consists = System.currentTimeMillis() - start;
				Log.d(TAG, "[init] code = " + code + " result = " + result + " consists = " + consists);
			}
		});
		// Read right after init is called, without waiting for the callback above.
		boolean isInitSuccess = JVerificationInterface.isInitSuccess();
		
		Log.d(TAG, "onCreate success = " + isInitSuccess);
	}

    /**
     * Returns true when READ_PHONE_STATE is granted or the API level is below 23 (M). Otherwise
     * the first call opens P27ApplyPermission, records that in shared info and returns false.
     * Later calls return true even though the permission is still missing, so callers must not
     * read true as granted.
     */
    public boolean RequestPermissions()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                Up2SkySharedInfoService sharedInfo = Up2SkySharedInfoService.getInstance(mainActivity);
                boolean applied = sharedInfo.GetIsApply();
                if(!applied) {
                    Intent startP27 = new Intent(mainActivity, P27ApplyPermission.class);
                    mainActivity.startActivity(startP27);
                    sharedInfo.SetIsApply();
                    return false;
                }
                return true;
            }
        }
        else return true;
    }

	/**
	 * Returns false without opening anything when READ_PHONE_STATE is missing on API 23 or later,
	 * and never opens the permission screen itself. Otherwise it starts loginAuth with the
	 * back-button layout and returns that method's result.
	 */
	public boolean launchLogin()
	{
        boolean have = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED )
                have = false;
        }

        if(!have) return have;

        boolean isInitSuccess = JVerificationInterface.isInitSuccess();
		
		Log.d(TAG, "is init success = " + isInitSuccess);
		return loginAuth(true);
	}

	private void delPreLoginCache()
	{
		JVerificationInterface.clearPreLoginCache();
	}

	/**
	 * Requests a token with a 5000 ms timeout behind the loading dialog. The callback clears
	 * savedLoginState for every code and then closes the dialog. Returns silently, showing
	 * nothing, when the SDK reports verification is unavailable.
	 */
	private void getToken()
	{
		boolean enable = JVerificationInterface.checkVerifyEnable(mainActivity);
		if(!enable)
		{
			return ;
		}
		showLoadingDialog();
		JVerificationInterface.getToken(mainActivity, 5000, new VerifyListener()
		{
			@Override
			public void onResult(final int code, final String content, final String operator)
			{
				savedLoginState = null;
				if(code == 2000)
				{
					token = content;
				}
				dismissLoadingDialog();
			}
		});
	}
	
	/**
	 * Same pattern as getToken for the SDK pre-login: 5000 ms timeout, loading dialog,
	 * savedLoginState cleared. The result is only logged.
	 */
	private void preLogin()
	{
		boolean enable = JVerificationInterface.checkVerifyEnable(mainActivity);
		if(!enable)
		{
			return ;
		}
		showLoadingDialog();
		JVerificationInterface.preLogin(mainActivity, 5000, new PreLoginListener()
		{
			@Override
			public void onResult(final int code, final String content)
			{
				savedLoginState = null;
				Log.d(TAG, "[" + code + "]message=" + content);
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Returns false after a toast when the SDK cannot verify, before any dialog is shown.
	 * Otherwise it shows the loading dialog, resets isOpenLogin, installs both layouts and starts
	 * the SDK login, returning true before any result arrives. setUIConfig has to run before the
	 * SDK call so the auth page uses these layouts.
	 */
	private boolean loginAuth(boolean needBackBtn)
	{
		boolean verifyEnable = JVerificationInterface.checkVerifyEnable(mainActivity);
		if(!verifyEnable)
		{
			Toast.makeText(mainActivity, "当前网络不支持认证，请切换其他登录方式", Toast.LENGTH_SHORT).show();
            return false;
		}
		showLoadingDialog();

        isOpenLogin = false;

        setUIConfig(needBackBtn);

        JVerificationInterface.loginAuth(mainActivity, autoFinish, new VerifyListener()
		{
			@Override
			public void onResult(final int code, final String content, final String operator)
			{

				Log.d(TAG, "[" + code + "]message=" + content + ", operator=" + operator);
				// Every result is saved, success or not, so other code can read the code, content
				// and operator.
				Bundle bundle = new Bundle();
                bundle.putInt(LOGIN_CODE, code);
                bundle.putString(LOGIN_CONTENT, content);
                bundle.putString(LOGIN_OPERATOR, operator);
                savedLoginState = bundle;

                String resultString = "[" + code + "]message=" + content + ", operator=" + operator;

                Log.d(TAG, "[" + code + "]message=" + content + ", operator=" + operator);
				// Any code except 6000 and 6002 ends here with a toast and P04CheckByPhone. This
				// path ignores isOpenLogin, so it opens the screen even if a custom view already
				// did.
				if(code != 6000 && code !=6002)
				{
                    dismissLoadingDialog();
					Toast.makeText(Up2SkySDK.getMainAct(), "一键登录失败，将为您切换至其他登录方式", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "error [" + code + "]message=" + content + ", operator=" + operator);
                    Intent startP04 = new Intent(mainActivity, P04CheckByPhone.class);
                    mainActivity.startActivity(startP04);

                    return;
				}
                // 6002 opens P04CheckByPhone only when a custom view on the auth page has not
                // already opened it, then marks it opened.
                if(code==6002) {
                    dismissLoadingDialog();
                    if(!isOpenLogin) {
                        Intent startP04 = new Intent(mainActivity, P04CheckByPhone.class);
                        mainActivity.startActivity(startP04);
                        isOpenLogin = true;
                    }
                    return;
                }
                // Only code 6000 reaches this server check; the listener alone decides whether
                // usCallback gets onSuccess or onError.
                RequestCenter.checkByJiGuangPhone(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {

                        try{
                            JSONObject jsonObject =new JSONObject(responseObj.toString());

                            // err_desc is toasted whenever present, even on a successful reply,
                            // before err_code is looked at.
                            if(jsonObject.has("err_desc")) {
                                String msg = jsonObject.getString("err_desc");
                                Toast.makeText(Up2SkySDK.getMainAct(),msg,Toast.LENGTH_SHORT).show();
                            }

                            // A reply without err_code goes to onFailure instead. If err_code is
                            // not numeric, getInt throws and the catch below swallows it, so
                            // neither usCallback method is called.
                            String result = jsonObject.getString("err_code");
                            // Any err_code other than the success code is passed on to onError as
                            // an int.
                            if(!result.equals(ErrcodeConfig.ERR_CODE_LOGIN_SUCCESS)) {

                                Up2SkySDK.usCallback.onError(jsonObject.getInt("err_code"));
                                return;
                            }
                            // A success reply lacking either uid or token is reported as invalid
                            // JSON data, and nothing is stored.
                            if(!jsonObject.has("uid") || !jsonObject.has("token")) {
								Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSONDATA));
                                return;
                            }
                            // age and realname_flag update the shared user data only when present;
                            // a present realname_flag also triggers doBandAuth.
                            if(jsonObject.has("age")) Up2SkySDK.getUserData().setAge(jsonObject.getString("age"));
                            if(jsonObject.has("realname_flag")) {
                                Up2SkySDK.getUserData().setRealname_flag(jsonObject.getString("realname_flag"));
                                Up2SkySDK.doBandAuth();
                            }
                            // getLong needs a numeric uid; a value that does not parse throws
                            // JSONException, and the catch swallows it with no callback.
                            String uid = String.valueOf(jsonObject.getLong("uid"));
                            Up2SkySDK.getUserData().setOldUserId(uid);

                            String account_token =jsonObject.getString("token");
                            // ext_info is required: without it getString throws after uid has been
                            // stored, and the handler ends in the catch with no callback.
                            String ext_info = jsonObject.getString("ext_info");
                            String phone_no = "";
                            // the phone number is the fourth '#'-separated field of ext_info
                            String[] ext_infos=ext_info.split("#");
                            // For example "a#b#c#d#e" splits into five parts and yields "d"; with
                            // three or fewer parts phone_no stays empty.
                            if(ext_infos.length>3)
                                phone_no = ext_infos[3];
                            // Both branches overwrite the stored phone number, so a reply without
                            // the field clears any earlier one.
                            if(!phone_no.isEmpty())
                                Up2SkySDK.getUserData().setPhone_no(phone_no);
                            else
                                Up2SkySDK.getUserData().setPhone_no("");

                            // User data is written to file before the register and success
                            // callbacks run.
                            Up2SkyUtil.doSaveUserDataToFile(Up2SkySDK.getMainAct(),uid,account_token,ext_info);
                            // onRegister fires only when register reads as the string "1";
                            // getString also turns a numeric 1 into "1".
                            if(jsonObject.has("register")&&jsonObject.getString("register").equals("1") )
                                Up2SkySDK.initCallBack.onRegister(uid);
                            // The uid doubles as the user name, and the login type is fixed at 1
                            // for this flow.
                            Up2SkyUser user = new Up2SkyUser();
                            user.setUid(uid);
                            user.setUserName(uid);
                            user.setToken(account_token);
                            user.setLoginType(1);

                            // Success is reported before checkDeleteAccount runs.
                            Up2SkySDK.usCallback.onSuccess(user,jsonObject.getInt("err_code"));
                            Up2SkySDK.checkDeleteAccount();

                        } catch (JSONException e) {
                            // JSON errors are only printed; no usCallback method is called on this
                            // path.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object failData) {
                        // Network failures show a toast and report the network-anomaly code.
                        Toast.makeText(Up2SkySDK.getMainAct(), "网络异常", Toast.LENGTH_SHORT).show();
                        Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_NETWORK_ANOMALY));
                    }
                });

                // Runs as soon as the server request has been started, not when its reply arrives.
                dismissLoadingDialog();
			}
		}, new AuthPageEventListener()
		{
			// Auth page events are only logged.
			@Override
			public void onEvent(final int cmd, final String msg)
			{
				Log.d(TAG, "[onEvent]. [" + cmd + "]message=" + msg);
			}
		});
        return true;

	}

    private void setUIConfig(boolean needBackBtn)
	{
		JVerifyUIConfig portConfig = getPortraitConfig(needBackBtn);
		JVerifyUIConfig landConfig = getLandscapeConfig(needBackBtn);
		JVerificationInterface.setCustomUIWithConfig(portConfig, landConfig);
	}
    /**
     * Builds the portrait auth page. Both branches add an underlined text view. With needBackBtn
     * it is a 308 by 294 dialog with a hidden nav bar, a loading spinner, a hint toast for the
     * unchecked privacy box and a close image button; both custom views close the loading dialog
     * and open P04CheckByPhone once per run. Without it the page has a coloured nav bar, and the
     * text view opens P04CheckByPhone on every tap.
     */
    private JVerifyUIConfig getPortraitConfig(boolean needBackBtn)
    {
        JVerifyUIConfig.Builder config = new JVerifyUIConfig.Builder();
        TextView other = new TextView(mainActivity);
        other.setText(R.string.other_login);
        other.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        other.setTextColor(Color.BLACK);
        other.setTextSize(12);
        // A 200 by 40 dp box pinned left; each branch below sets its margins to place it on the
        // page.
        RelativeLayout.LayoutParams otherLP = new RelativeLayout.LayoutParams(dp2Pix(200), dp2Pix(40));
        otherLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);


        // Spinner image that the back-button branch passes to the SDK as its loading view,
        // together with the rotate animation.
        final ImageView iv = new ImageView(mainActivity.getApplicationContext());
        iv.setImageResource(R.drawable.umcsdk_load_dot_white);

        RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        lv.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iv.setLayoutParams(lv);

        Animation mRotateAnimation = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(),
                R.anim.umcsdk_anim_loading);

        if (needBackBtn) {
            // Margins go through dp2Pix, e.g. at density 3.0, 120 dp gives 360 px left and 255 dp
            // gives 765 px top.
            otherLP.setMargins(dp2Pix(120), dp2Pix(255), 0, 0);
            other.setLayoutParams(otherLP);

            ImageButton tvclose = new ImageButton(mainActivity.getApplicationContext());
            tvclose.setImageResource(R.drawable.v3_close);
            // A zero-alpha background leaves only the close icon visible.
            tvclose.getBackground().setAlpha( 0);
            RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                    .WRAP_CONTENT);
            closeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tvclose.setLayoutParams(closeLP);

            //标题栏隐藏
            config.setNavHidden(true)
                    .setAuthBGImgPath("v3_bg")
                    .setLogoWidth(70)
                    .setLogoHeight(70)
                    .setLogoHidden(false)
                    .setLogoOffsetY(25)
                    .setLogoImgPath("v3_logo_96")
                    .setNumberColor(Color.WHITE)
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnWidth(276)
                    .setLogBtnImgPath("v3_btn_big")
                    .setAppPrivacyOne("用户服务协议", "https://vendor.example/terms/agreement.html")
                    .setAppPrivacyTwo("用户隐私协议", "https://vendor.example/terms/privacy.html")
                    .setAppPrivacyColor(0xff666666, 0xff0085D0)
                    .setUncheckedImgPath("v3_img_uncheck")
                    .setCheckedImgPath("v3_img_check")
                    .setPrivacyCheckboxSize(14)
                    .setSloganTextColor(0xff999999)
                    .setSloganOffsetY(140)
                    .setLogBtnOffsetY(164)
                    .setNumberColor(Color.BLACK)
                    .setNumFieldOffsetY(100)
                    .setNumberSize(24)
                    .setNumberFieldHeight(40)
                    .setPrivacyState(false)
                    .setNavTransparent(true)
                    .setPrivacyOffsetX(18)
                    .setPrivacyOffsetY(55)
                    .setPrivacyTextSize(12)
                    .setDialogTheme(308, 294, 0, 0, false)
                    .setLoadingView(iv, mRotateAnimation)
                    .enableHintToast(true, Toast.makeText(mainActivity.getApplicationContext(),
                            "请先阅读并同意协议条款", Toast.LENGTH_SHORT))
                    .addCustomView(other, true, new JVerifyUIClickCallback() {
                        @Override
                        public void onClicked(Context context, View view) {
                            // loginAuth's loading dialog stays open until a result arrives, so it
                            // is closed here before switching screens.
                            dismissLoadingDialog();
                            if(!isOpenLogin) {
                                Intent startP04 = new Intent(mainActivity, P04CheckByPhone.class);
                                mainActivity.startActivity(startP04);
                                isOpenLogin=true;
                            }
                        }
                    })
                    .addCustomView(tvclose, true, new JVerifyUIClickCallback() {
                        // Same handling as the text view, so closing the page also falls back to
                        // P04CheckByPhone once.
                        @Override
                        public void onClicked(Context context, View view) {
                            dismissLoadingDialog();
                            if(!isOpenLogin) {
                                Intent startP04 = new Intent(mainActivity, P04CheckByPhone.class);
                                mainActivity.startActivity(startP04);
                                isOpenLogin=true;
                            }
                        }
                    })
            ;


        }
        else {
            // The full-page layout uses 140 dp left and 250 dp top instead.
            otherLP.setMargins(dp2Pix(140), dp2Pix(250), 0, 0);
            other.setLayoutParams(otherLP);
            Button tvclose = new Button(mainActivity);
            tvclose.setText("导航栏按钮");
            tvclose.setTextColor(0xFF3A404C);
            tvclose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                    .WRAP_CONTENT);
            closeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tvclose.setLayoutParams(closeLP);
            config.setAuthBGImgPath("v3_bg")
                    .setNavColor(0xFF0086D0)
                    .setNavText("登录")
                    .setNavTextColor(Color.WHITE)
                    .setNavReturnImgPath("v3_close")
                    .setLogoWidth(70)
                    .setLogoHeight(70)
                    .setLogoHidden(false)
                    .setNumberColor(0xFF333333)
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath("v3_btn_big")
                    .setAppPrivacyOne("用户服务协议", "https://vendor.example/terms/agreement.html")
                    .setAppPrivacyTwo("用户隐私协议", "https://vendor.example/terms/privacy.html")
                    .setAppPrivacyColor(0xff666666, 0xff0085D0)
                    .setUncheckedImgPath("v3_img_uncheck")
                    .setCheckedImgPath("v3_img_check")
                    .setSloganTextColor(0xff999999)
                    .setLogoOffsetY(50)
                    .setLogoImgPath("v3_logo_96")
                    .setNumFieldOffsetY(190)
                    .setSloganOffsetY(220)
                    .setLogBtnOffsetY(254)
                    .setNumberSize(18)
                    .setPrivacyState(false)
                    .setNavTransparent(false)
                    .setPrivacyOffsetY(35)
                    .addCustomView(other, true, new JVerifyUIClickCallback() {
                        @Override
                        public void onClicked(Context context, View view) {
                            // Each tap starts another P04CheckByPhone; isOpenLogin is neither read
                            // nor set on this path.
                            Intent startP04 = new Intent(mainActivity, P04CheckByPhone.class);
                            mainActivity.startActivity(startP04);
                        }
                    })
            ;

        }

        return config.build();
    }

    /**
     * Builds the landscape auth page with image resources different from portrait. The back-button
     * variant is a 500 by 350 dialog with the hint toast enabled and given null. The other variant
     * adds a navigation-bar button whose tap only shows a toast.
     */
    private JVerifyUIConfig getLandscapeConfig(boolean needBackBtn)
    {
        JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder();
        if(needBackBtn) {
            ImageButton backBtn = new ImageButton(mainActivity.getApplicationContext());
            backBtn.setImageResource(R.drawable.umcsdk_return_bg);
            RelativeLayout.LayoutParams backBtnLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                    .WRAP_CONTENT);
            // These margins are raw pixels, not converted from dp.
            backBtnLP.setMargins(10, 10, 0, 0);
            backBtn.setLayoutParams(backBtnLP);
            uiConfigBuilder.setAuthBGImgPath("main_bg")
                    .setNavColor(0xFF0086D0)
                    .setNavText("登录")
                    .setNavTextColor(Color.WHITE)
                    .setNavReturnImgPath("umcsdk_return_bg")
                    .setLogoWidth(70)
                    .setLogoHeight(70)
                    .setLogoHidden(false)
                    .setNumberColor(0xFF333333)
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath("umcsdk_login_btn_bg")
                    .setAppPrivacyOne("用户服务协议", "https://vendor.example/terms/agreement.html")
                    .setAppPrivacyTwo("用户隐私协议", "https://vendor.example/terms/privacy.html")
                    .setAppPrivacyColor(0xff666666, 0xff0085D0)
                    .setUncheckedImgPath("umcsdk_uncheck_image")
                    .setCheckedImgPath("umcsdk_check_image")
                    .setSloganTextColor(0xff999999)
                    .setLogoOffsetY(25)
                    .setLogoImgPath("logo_cm")
                    .setNumFieldOffsetY(120)
                    .setSloganOffsetY(155)
                    .setLogBtnOffsetY(180)
                    .setPrivacyOffsetY(10)
                    .setDialogTheme(500, 350, 0, 0, false)
                    .enableHintToast(true, null);
        }
        else {
            Button tvclose = new Button(mainActivity);
            tvclose.setText("导航栏按钮");
            tvclose.setTextColor(0xFF3A404C);
            tvclose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                    .WRAP_CONTENT);
            closeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tvclose.setLayoutParams(closeLP);
            uiConfigBuilder.setAuthBGImgPath("main_bg")
                    .setNavColor(0xFF0086D0)
                    .setNavText("登录")
                    .setNavTextColor(Color.WHITE)
                    .setNavReturnImgPath("umcsdk_return_bg")
                    .setLogoWidth(70)
                    .setLogoHeight(70)
                    .setLogoHidden(false)
                    .setNumberColor(0xFF333333)
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath("umcsdk_login_btn_bg")
                    .setAppPrivacyOne("用户服务协议", "https://vendor.example/terms/agreement.html")
                    .setAppPrivacyTwo("用户隐私协议", "https://vendor.example/terms/privacy.html")
                    .setAppPrivacyColor(0xff666666, 0xff0085D0)
                    .setUncheckedImgPath("umcsdk_uncheck_image")
                    .setCheckedImgPath("umcsdk_check_image")
                    .setSloganTextColor(0xff999999)
                    .setLogoOffsetY(30)
                    .setLogoImgPath("logo_cm")
                    .setNumFieldOffsetY(150)
                    .setSloganOffsetY(185)
                    .setLogBtnOffsetY(210)
                    .setPrivacyOffsetY(10)
                    .addNavControlView(tvclose, new JVerifyUIClickCallback() {
                        @Override
                        public void onClicked(Context context, View view) {
                            Toast.makeText(context, "导航栏自定义按钮", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        return uiConfigBuilder.build();
    }

    /**
     * Dismisses any earlier dialog first, so this instance shows at most one. setContentView comes
     * after show so loading_alert replaces the AlertDialog's own content.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        alertDialog = new AlertDialog.Builder(mainActivity).create();
        // An empty ColorDrawable is transparent, so only the loading_alert layout is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming search and back, together with setCancelable(false), means only
                // dismissLoadingDialog can close it.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
        alertDialog.setContentView(R.layout.loading_alert);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when no dialog was created or it is already hidden; the reference is kept
     * either way.
     */
    public void dismissLoadingDialog()
    {
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 14 dp at density 2.75 is 38.5,
     * plus 0.5 gives 39.
     */
    private int dp2Pix(float dp)
    {
        Context ctx = mainActivity.getApplicationContext();
        float density;
        // falls back to the raw dp value when the display metrics are unavailable
        try{
            density = ctx.getResources().getDisplayMetrics().density;
        }catch (Exception e) {
            return (int)dp;
        }
        return (int) (dp * density + 0.5f);
    }

	/**
	 * Only closes the loading dialog; the host has to call it, since this class is not an Activity
	 * itself.
	 */
	protected void onDestroy()
	{
        dismissLoadingDialog();
	}

}
