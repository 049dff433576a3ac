/*
 * Handles the screen shown after a password-recovery step: return and help buttons, plus an OK
 * button that logs in again by phone and password. The login reply is checked in order: a success
 * err_code, then uid and token. The user's details are updated and saved to file, and the result
 * goes to Up2SkySDK.usCallback. Every outcome ends in exactly one onSuccess or onError call on
 * that callback. The screen closes only on success.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyUser;
import com.calvonia.utils.Up2SkyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class P21FindPwdResult extends Up2SkyBaseActivity {
    TextView txtQQNo;
    private Up2SkyData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p21findpwdresult");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p21_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });

        ImageButton btnHelp = findViewById(MResource.getIdByName(this, "id", "btn_p21_help"));
        btnHelp.setOnTouchListener(this);
        btnHelp.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P21FindPwdResult.this, P22Help.class);
                // The help screen is started for a result, but this class does not override any
                // result handling, so returning from it just resumes this screen.
                startActivityForResult(intent, 0);
            }
        });

        ImageButton btnOk = findViewById(MResource.getIdByName(this, "id", "btn_p21_ok"));
        btnOk.setOnTouchListener(this);
        btnOk.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The request takes only the listener, so the phone and password it checks are not
                // read from this screen.
                RequestCenter.p05CheckByPhonePwd(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            JSONObject msg = new JSONObject(responseObj.toString());
                            // The server message is shown whenever present, even when err_code
                            // signals success.
                            if (msg.has("err_desc"))
                                Toast.makeText(P21FindPwdResult.this, msg.getString("err_desc"), Toast.LENGTH_SHORT).show();
                            // Either of two err_code values counts as success; any other value is
                            // passed to onError as an int and stops processing.
                            if (!(msg.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_PWD_SUCCESS) || msg.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_SUCCESS))) {
                                // getInt also accepts a numeric string. A non-numeric err_code
                                // throws JSONException here and is reported as
                                // ERR_CODE_INVALID_JSON by the catch below.
                                Up2SkySDK.usCallback.onError(msg.getInt("err_code"));
                                return;
                            }
                            // Both uid and token are needed to build the user, so a reply missing
                            // either is reported as invalid data before any user field is changed.
                            if (!msg.has("uid") || !msg.has("token")) {
                                Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSONDATA));
                                return;
                            }
                            //更新用户信息
                            if (msg.has("age")) {
                                userData.setAge(msg.getString("age"));
                            }
                            if (msg.has("realname_flag")) {
                                userData.setRealname_flag(msg.getString("realname_flag"));
                                // doBandAuth runs only when the reply carries realname_flag, after
                                // the flag has been stored.
                                Up2SkySDK.doBandAuth();
                            }
                            // getLong reads uid as a number and it is then turned back into text.
                            // For example, a uid of 10086 becomes "10086". That text is used as
                            // the stored id, the uid and the user name.
                            String uid = String.valueOf(msg.getLong("uid"));
                            String token = msg.getString("token");
                            userData.setOldUserId(uid);
                            // ext_info is required. getString throws if it is absent, and that
                            // jumps to the catch after age and realname_flag may already have been
                            // updated.
                            String ext_info = msg.getString("ext_info");
                            Up2SkyUtil.doSaveUserDataToFile(P21FindPwdResult.this, uid, token, ext_info);
                            Up2SkyUser us = new Up2SkyUser();
                            us.setUid(uid);
                            us.setUserName(uid);
                            us.setToken(token);
                            // The login type is fixed at 1 for this phone-and-password path.
                            us.setLoginType(1);
                            Up2SkySDK.usCallback.onSuccess(us, msg.getInt("err_code"));
                            // The account-deletion check runs after the success callback has
                            // already been delivered.
                            Up2SkySDK.checkDeleteAccount();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any JSON parse or lookup failure becomes an ERR_CODE_INVALID_JSON
                            // error, and the screen stays open.
                            Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        // A transport failure shows a network-error toast and reports
                        // ERR_CODE_NETWORK_ANOMALY. The screen stays open so the user can retry.
                        Toast.makeText(P21FindPwdResult.this, "网络异常", Toast.LENGTH_SHORT).show();
                        Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_NETWORK_ANOMALY));
                    }
                });
            }
        });
    }

    @Override
    public void doOnKeyDown() {
        finish();
    }

    @Override
    public void doOnDestroy() {
    }
}
