/*
 * Runs the login screen, which has two modes: phone number with password, and account name with
 * password. Tab clicks swap which input area is visible and flip isPhoneLogin. A login click
 * strips the formatting from the input, checks the password pattern and copies the credentials
 * into the shared Up2SkyData. It then sends a RequestCenter request chosen by mode, passing only a
 * listener. The listener parses the JSON reply, updates and persists the user data, and reports to
 * Up2SkySDK.usCallback before closing the screen. Return, register and find-password each start
 * another activity and finish this one.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class P02Login extends Up2SkyBaseActivity {
    /**
     * Exactly one of these areas is VISIBLE at a time; the tab handlers swap them, and the other
     * is INVISIBLE, so it still takes layout space.
     */
    private RelativeLayout phoneArea, accountArea;
    private TextView txtTitle, tabPhoneLogin, tabAccountLogin;
    /**
     * Boxed Boolean that initView sets to true; the tab handlers unbox it, so they depend on
     * initView having run first.
     */
    private Boolean isPhoneLogin;
    /**
     * The shared user record from Up2SkySDK; login writes credentials into it before the request
     * and copies reply fields into it afterwards.
     */
    private Up2SkyData userData;

    private EditText editPhoneNo, editPhonePwd;
    private EditText editAccount, editPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        // Resources are looked up by name through MResource at runtime instead of through
        // generated R id constants.
        return  MResource.getIdByName(this, "layout", "p02login");
    }

    @Override
    public void initData() {
        // initView reads userData to prefill the phone field, so this must run before it.
        userData = Up2SkySDK.getUserData();
    }


    @Override
    public void initView() {

        editPhoneNo = findViewById(MResource.getIdByName(this, "id", "editTxt_p02_phoneno"));
        editPhoneNo.setInputType(InputType.TYPE_CLASS_PHONE);
        // 13 characters is 11 digits plus the two separator spaces the watcher inserts.
        editPhoneNo.setFilters(new InputFilter[] {new InputFilter.LengthFilter(13)});
        editPhoneNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Formats the phone number as "xxx xxxx xxxx" while typing
        editPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text in the "xxx xxxx xxxx" shape and, only if that differs, writes
                // it back and repositions the cursor.
                if (s != null && s.length() != 0){
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i=0;i<s.length();i++){
                        // Spaces are dropped unless they sit at index 3 or 8, the two separator
                        // slots, so stray spaces typed elsewhere disappear.
                        if (i != 3 && i != 8 && s.charAt(i) == ' '){
                            continue;
                        }else{
                            stringBuilder.append(s.charAt(i));
                            // When the builder reaches length 4 or 9 with a non-space last char, a
                            // space is pushed in before that char. For "13812345678": "1381"
                            // becomes "138 1", later "138 12345" becomes "138 1234 5", ending as
                            // "138 1234 5678".
                            if (stringBuilder.length() == 4 || stringBuilder.length() == 9){
                                if (stringBuilder.charAt(stringBuilder.length()-1) != ' '){
                                    stringBuilder.insert(stringBuilder.length()-1,' ');
                                }
                            }
                        }
                    }
                    // setText re-enters this watcher; the equality check is what stops the
                    // recursion once the text is already formatted.
                    if (!stringBuilder.toString().equals(s.toString())){
                        // Picks the cursor spot after the edit. By default it goes just after the
                        // one changed char. If a separator now sits at start, it skips past it on
                        // insert and steps back on delete. Example: typing '5' after "138 1234"
                        // gives start 8 and formatted "138 1234 5"; index 8 is a space and before
                        // is 0, so the cursor goes to 10.
                        int  index = start + 1;
                        if (start >= stringBuilder.length()){
                            return;
                        }
                        if (stringBuilder.charAt(start) == ' '){
                            if (before == 0){
                                index ++;
                            }else{
                                index --;
                            }
                        }else{
                            // A one-char deletion on a non-space position puts the cursor back at
                            // start.
                            if (before == 1){
                                index --;
                            }
                        }

                        editPhoneNo.setText(stringBuilder.toString());
                        editPhoneNo.setSelection(index);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editPhonePwd = findViewById(MResource.getIdByName(this, "id", "editTxt_p02_phone_password"));

        editAccount = findViewById(MResource.getIdByName(this, "id", "editTxt_p02_account"));
        editPwd = findViewById(MResource.getIdByName(this, "id", "editTxt_p02_account_password"));

        phoneArea = findViewById(MResource.getIdByName(this, "id", "layout_input"));
        accountArea = findViewById(MResource.getIdByName(this, "id", "layout_input_account"));

        txtTitle = findViewById(MResource.getIdByName(this, "id", "txt_p02_title"));
        tabPhoneLogin = findViewById(MResource.getIdByName(this, "id", "tab_p02_phone_login"));
        tabAccountLogin = findViewById(MResource.getIdByName(this, "id", "tab_p02_account_login"));

        // Prefilling goes through the watcher, so a stored 11-digit number shows up already
        // spaced.
        editPhoneNo.setText(userData.getPhone_no());
        isPhoneLogin = true;

        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p02_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                doReturn();
                }
        });

        TextView btnPhoneLogin = findViewById(MResource.getIdByName(this, "id", "btn_p02_phone_login"));
        btnPhoneLogin.setOnTouchListener(this);
        btnPhoneLogin.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                String phoneNo = editPhoneNo.getText().toString().trim();
                // Removes the separators the watcher added, so the 11-digit check in Login sees
                // bare digits.
                phoneNo = phoneNo.replace(" ","");
                String password = editPhonePwd.getText().toString();
                Login(phoneNo, password, true);
            }
        });


        TextView btnAccountLogin = findViewById(MResource.getIdByName(this, "id", "btn_p02_account_login"));
        btnAccountLogin.setOnTouchListener(this);
        btnAccountLogin.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                String account = editAccount.getText().toString();
                String password = editPwd.getText().toString();
                Login(account, password, false);
            }
        });

        tabPhoneLogin.setOnTouchListener(this);
        tabPhoneLogin.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A tap on the tab that is already active does nothing, so styles are not
                // reapplied.
                if(isPhoneLogin){return;}
                isPhoneLogin = true;

                phoneArea.setVisibility(View.VISIBLE);
                accountArea.setVisibility(View.INVISIBLE);

                txtTitle.setText(R.string.phone_login);

                tabPhoneLogin.setBackground(getResources().getDrawable(R.drawable.v3_left_tab_select));
                tabPhoneLogin.setTextColor(Color.WHITE);
                tabAccountLogin.setBackground(getResources().getDrawable(R.drawable.v3_right_tab_bg));
                tabAccountLogin.setTextColor(Color.parseColor("#8b8b8b"));
            }
        });

        tabAccountLogin.setOnTouchListener(this);
        tabAccountLogin.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if(!isPhoneLogin){return;}
                isPhoneLogin = false;

                phoneArea.setVisibility(View.INVISIBLE);
                accountArea.setVisibility(View.VISIBLE);

                txtTitle.setText(R.string.account_login);

                tabAccountLogin.setBackground(getResources().getDrawable(R.drawable.v3_right_tab_select));
                tabAccountLogin.setTextColor(Color.WHITE);
                tabPhoneLogin.setBackground(getResources().getDrawable(R.drawable.v3_left_tab_bg));
                tabPhoneLogin.setTextColor(Color.parseColor("#8b8b8b"));
            }
        });

        TextView btnPhoneFindPwd = findViewById(MResource.getIdByName(this, "id", "btn_p02_phone_findPwd"));
        btnPhoneFindPwd.setOnTouchListener(this);
        btnPhoneFindPwd.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                FindPassword();
            }
        });

        TextView btnAccountFindPwd = findViewById(MResource.getIdByName(this, "id", "btn_p02_account_findPwd"));
        btnAccountFindPwd.setOnTouchListener(this);
        btnAccountFindPwd.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                FindPassword();
            }
        });

        TextView btnRegister = findViewById(MResource.getIdByName(this, "id", "btn_p02_register"));
        btnRegister.setOnTouchListener(this);
        btnRegister.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P02Login.this, P19RegisterByPhone.class);
                startActivity(intent);
                finish();
            }
        });

        ImageView btnHidePwd = findViewById(MResource.getIdByName(this, "id", "btn_p02_hide_phone_pwd"));
        btnHidePwd.setOnTouchListener(this);
        btnHidePwd.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                TransformationMethod method = editPhonePwd.getTransformationMethod();
                // Only the exact password singleton counts as masked; any other transformation,
                // this one included, is treated as shown and switches back to masked.
                if(PasswordTransformationMethod.getInstance().equals(method)){
                    editPhonePwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.v3_btn_eye_open));
                }else{
                    editPhonePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.v3_btn_eye_close));
                }
            }
        });

        ImageView btnAccountHidePwd = findViewById(MResource.getIdByName(this, "id", "btn_p02_hide_account_pwd"));
        btnAccountHidePwd.setOnTouchListener(this);
        btnAccountHidePwd.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                TransformationMethod method = editPwd.getTransformationMethod();
                if(PasswordTransformationMethod.getInstance().equals(method)){
                    editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnAccountHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.v3_btn_eye_open));
                }else{
                    editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnAccountHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.v3_btn_eye_close));
                }
            }
        });

        ImageButton btnHelp = findViewById(MResource.getIdByName(this, "id", "btn_p02_help"));
        btnHelp.setOnTouchListener(this);
        btnHelp.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P02Login.this, P22Help.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Used by both the return button and the back key; the check-by-phone screen replaces this one
     * rather than stacking on it.
     */
    private void doReturn(){
        Intent intent = new Intent(P02Login.this, P04CheckByPhone.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void doOnDestroy() {

    }

    @Override
    public void doOnKeyDown() {
        doReturn();
    }

    /**
     * The order matters. First the password pattern, then the credentials are written into
     * userData, then the listener is built, and only then the mode-specific check and request.
     * isPhone picks both the user-name check and the request.
     */
    private void Login(String userName, String pwd, Boolean isPhone){
        Log.e("登录：", userName);

        // Accepts 6 to 18 characters drawn only from the listed ASCII letters, digits and symbols;
        // anything else shows a toast and stops here.
        if (!pwd.matches("[a-zA-Z0-9,./<>?；+-_*‘：“\"']{6,18}")) {
            Toast.makeText(P02Login.this, "请输入正确的密码,长度为6-18位字符，不包含中文", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isPhone){
            // In phone mode the number is stored both as phone_no and as user_name.
            userData.setPhone_no(userName);//用手机号作为user_name登录
            userData.setUser_name(userName);
        }else{
            userData.setUser_name(userName);
        }
        userData.setPassword(pwd);

        //为请求设置回调监听
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Log.e("-->>>", "P12Login onSuccess");
                try {
                    JSONObject obj = new JSONObject(responseObj.toString());
                    if(obj.has("err_desc")){
                        Toast.makeText(P02Login.this, obj.getString("err_desc"), Toast.LENGTH_SHORT).show();
                    }
                    // Two distinct err_code values both count as a successful login; any other
                    // code is passed as an int to usCallback.onError.
                    if(obj.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_PWD_SUCCESS) || obj.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_SUCCESS)) {

                        // A success code without uid or token is reported as
                        // ERR_CODE_INVALID_JSONDATA and the screen stays open.
                        if(!obj.has("uid") || !obj.has("token")){
                            Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSONDATA));
                            return;
                        }

                        if(obj.has("age")){
                            userData.setAge(obj.getString("age"));
                        }

                        if(obj.has("realname_flag")){
                            userData.setRealname_flag(obj.getString("realname_flag"));
                            // doBandAuth is called only when the reply carries realname_flag.
                            Up2SkySDK.doBandAuth();
                        }

                        // uid must be numeric because it is read with getLong, then kept as a
                        // string.
                        String uid = String.valueOf(obj.getLong("uid"));
                        String token = obj.getString("token");
                        userData.setOldUserId(uid);


                        String ext_info = obj.getString("ext_info");
                        String phone_no = "";
                        // ext_info is '#'-separated and its fourth field is the phone number. For
                        // "a#b#c#13800000000", split has length 4 and phone_no becomes
                        // "13800000000". With three or fewer fields, phone_no is cleared to "".
                        String[] split = ext_info.split("#");
                        if (split.length > 3){
                            phone_no = split[3];
                        }
                        if(!phone_no.isEmpty()){
                            userData.setPhone_no(phone_no);
                        }else{
                            userData.setPhone_no("");
                        }

                        Up2SkyUtil.doSaveUserDataToFile(P02Login.this, uid, token, ext_info);

                        Up2SkyUser user = new Up2SkyUser();
                        user.setUid(uid);
                        user.setUserName(uid);
                        user.setToken(token);
                        // Both the uid and user-name fields of the reported user hold the uid, and
                        // the login type is always 1 here.
                        user.setLoginType(1);
                        // getInt also accepts a numeric string, so the err_code compared as a
                        // string above is passed on as its int value.
                        Up2SkySDK.usCallback.onSuccess(user, obj.getInt("err_code"));
                        Up2SkySDK.checkDeleteAccount();
                        // The callbacks run before finish, so the screen closes only after success
                        // has been reported.
                        finish();
                    }else {
                        Up2SkySDK.usCallback.onError(obj.getInt("err_code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
                }
            }
            @Override
            public void onFailure(Object reasonObj) {
                Toast.makeText(P02Login.this, "网络异常", Toast.LENGTH_SHORT).show();
                // Network failure both shows a toast and reports ERR_CODE_NETWORK_ANOMALY to the
                // SDK callback.
                Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_NETWORK_ANOMALY));
            }
        };
        if (isPhone){
            // The phone check runs only after userData was updated. It needs exactly 11 digits,
            // which the formatter and length filter allow at most.
            if (!userName.matches("[0-9]{11}")) {
                Toast.makeText(P02Login.this, "请输入正确的账号,长度为6-11位字符，不包含中文", Toast.LENGTH_SHORT).show();
                return;
            }
            RequestCenter.p05CheckByPhonePwd(listener);
        }else{
            RequestCenter.p02LoginRequest(listener);
        }
    }

    private void FindPassword(){
        Intent intent = new Intent(this, P10FindPwd.class);
        Bundle mBundle = new Bundle();
        // Tells P10FindPwd which screen it came from under the key "oldActivityName".
        mBundle.putString("oldActivityName", "P02Login");
        intent.putExtras(mBundle);
        startActivity(intent);
        finish();
    }
}
