/*
 * Phone-number login screen: a text watcher regroups the typed number as 3-4-4 digits, and the
 * submit button strips the spaces, requires exactly 11 digits and asks the server for a
 * verification code, moving to P20CheckByCode when the reply's err_code equals the send-success
 * constant. Submitting and switching to account login both require the agreement checkbox to be
 * ticked. The return button and the key hook share doReturn, which hands over to the one-tap login
 * of Up2SkySDK.jverificationWrap only when that service reports the network usable and
 * READ_PHONE_STATE is granted. The shared Up2SkyData object supplies the checkbox state and
 * receives the phone number.
 */
package com.calvonia.up2sky;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class P04CheckByPhone extends Up2SkyBaseActivity{
    private EditText phoneEditText;
    private CheckBox chkXY;
    /**
     * Shared user state from Up2SkySDK; initView reads it right away, so initData has to have set
     * it before initView runs.
     */
    private Up2SkyData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p04checkbyphone");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        //检查同意协议
        chkXY = findViewById(MResource.getIdByName(this, "id", "checkBox"));
        // Only ever ticks the box; when the stored flag is false the box keeps whatever state the
        // layout gives it.
        if (userData.isAgreeXY()){
            chkXY.setChecked(true);
        }

        phoneEditText = this.findViewById(MResource.getIdByName(this, "id", "editTxt_p04_phoneNo"));

        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        // 13 characters is 11 digits plus the two separators the watcher puts at index 3 and 8.
        phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the whole text on every change, e.g. typing the fourth digit of "1381":
                // digits "138" are copied, the fourth makes length 4, a space is inserted before
                // it, giving "138 1", which differs from the input and is written back.
                if (s != null && s.length() != 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        //处理前删除空格，避免重复添加
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            //在输入框添加文本
                            stringBuilder.append(s.charAt(i));
                            //处理要标点的逻辑
                            if (stringBuilder.length() == 4 || stringBuilder.length() == 9) {
                                //当最后一个字符不是空格的时候则添加，避免添加两次空格
                                if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                                    // Inserting before the just-appended character pushes it to
                                    // index 4 or 9, so separators land at index 3 and 8 (e.g.
                                    // "1381234" becomes "138 1234", and a ninth character gives
                                    // "138 1234 5").
                                    stringBuilder.insert(stringBuilder.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    //当字符串没有发生变化的时候不进行覆盖，避免死循环
                    if (!stringBuilder.toString().equals(s.toString())) {
                        //记录当前光标位置
                        int index = start + 1;
                        // When the rebuilt text is shorter than the change position, charAt(start)
                        // would fail, so the text is left as typed.
                        if (start >= stringBuilder.length()) {//复制了字符串
                            return;
                        }
                        //当前光标所处位置为分隔符的时候进行处理
                        if (stringBuilder.charAt(start) == ' ') {
                            if (before == 0) {//添加操作
                                // When typing lands on a new separator, the cursor skips past both
                                // the space and the new digit, e.g. "138 1" puts it at 5, the end.
                                index++;
                            } else {//删除操作
                                index--;
                            }
                        } else if (before == 1) {//删除了一个字符
                            index--;
                        }
                        phoneEditText.setText(stringBuilder.toString());
                        //重置光标位置
                        phoneEditText.setSelection(index);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //返回
        ImageView imageView = this.findViewById(MResource.getIdByName(this, "id", "btn_p04_return"));
        imageView.setOnTouchListener(this);
        imageView.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                doReturn();
            }
        });

        //帮助
        imageView = this.findViewById(MResource.getIdByName(this, "id", "btn_p04_help"));
        imageView.setOnTouchListener(this);
        imageView.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Log.e("-->>>", "btn_p04_help ");
                Intent intent = new Intent(P04CheckByPhone.this, P22Help.class);
                startActivityForResult(intent, 0);
            }
        });

        //提交
        ImageButton imageButton = this.findViewById(MResource.getIdByName(this, "id", "btn_p04_login"));
        imageButton.setOnTouchListener(this);
        imageButton.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!chkXY.isChecked()){
                    Toast.makeText(P04CheckByPhone.this, "请先阅读并同意《用户服务协议》和《用户隐私协议》", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Resets every paint flag of the input field's text paint to 0 before the number
                // is read.
                phoneEditText.getPaint().setFlags(0);
                // Removes the grouping spaces so only the digits are validated and sent.
                String phone_no_string = phoneEditText.getText().toString().trim().replace(" ", "");
                Log.e("-->>>", "btn_p04_login " + phone_no_string);
                if (phone_no_string.isEmpty() || !isChinaPhoneLegal(phone_no_string)) {
                    Toast.makeText(P04CheckByPhone.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestVerifyCode(phone_no_string);
            }
        });

        //账号密码登录
        TextView textView = this.findViewById(MResource.getIdByName(this, "id", "txt_p04_account_login"));
        textView.setOnTouchListener(this);
        textView.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!chkXY.isChecked()){
                    Toast.makeText(P04CheckByPhone.this, "请先阅读并同意《用户服务协议》和《用户隐私协议》", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(P04CheckByPhone.this, P02Login.class);
                startActivity(intent);
                finish();
            }
        });

        //用户协议
        textView = this.findViewById(R.id.txt_p04_xieyi);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnTouchListener(this);
        textView.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The flag set before opening P16SerAgree is the only difference between the two
                // agreement links: false here, true on the privacy link below.
                userData.setGuest(false);
                userData.setIsPriAgree(false);
                Intent intent = new Intent(P04CheckByPhone.this, P16SerAgree.class);
                startActivityForResult(intent, 0);
                // This screen is finished right after, so leaving P16SerAgree does not come back
                // here.
                finish();
            }
        });

        //隐私协议
        textView = this.findViewById(R.id.txt_p04_xieyi1);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnTouchListener(this);
        textView.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                userData.setGuest(false);
                userData.setIsPriAgree(true);
                Intent intent = new Intent(P04CheckByPhone.this, P16SerAgree.class);
                startActivityForResult(intent, 0);
                finish();
            }
        });
    }

    //检查是否是电话号码
    public static boolean isChinaPhoneLegal(String str) {
        // matches() must consume the whole string, so the input has to be exactly 11 ASCII digits:
        // "13812345678" passes, "1381234567" or "138 1234 5678" fail.
        String regExp = "^\\d{11}";

        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    @Override
    public void doOnKeyDown() {
        // Base-class key hook, routed through the same path as the return button.
        doReturn();
    }

    @Override
    public void doOnDestroy() {
    }


    private void doReturn() {
        Log.e("-->>>", "btn_p04_return ");
        // Checked first: without a usable network for the verification service the user is told to
        // pick another login method and stays on this screen.
        if (!JVerificationInterface.checkVerifyEnable(Up2SkySDK.getMainAct())) {
            Toast.makeText(Up2SkySDK.getMainAct(), "当前网络不支持认证，请切换其他登录方式", Toast.LENGTH_SHORT).show();
            return;
        }
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // Without the phone-state permission the method returns with no message and no request for
        // it, so the screen stays open.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The one-tap login flow takes over and this screen closes; the order means finish only
        // happens once the launch call returns.
        Up2SkySDK.jverificationWrap.launchLogin();
        finish();
    }

    private void RequestVerifyCode(String phoneno) {
        // The number is put into the shared user data before the request; getVerifyCode itself
        // receives only the listener.
        userData.setPhone_no(phoneno);
        RequestCenter.getVerifyCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Any failure here, a non-JSON body or a missing err_code included, is caught and
                // ignored, leaving the user on this screen with at most the err_desc toast.
                try {
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    if (jsonObject.has("err_desc")) {
                        // Shown whenever the server sends a description, on success and failure
                        // alike.
                        Toast.makeText(P04CheckByPhone.this, jsonObject.getString("err_desc"), Toast.LENGTH_SHORT).show();
                    }
                    String err_code = jsonObject.getString("err_code");
                    // Only the send-success code moves on; any other code ends here after the
                    // optional err_desc toast.
                    if (!err_code.equals(ErrcodeConfig.ERR_CODE_SEND_VERIFYCODE_SUCCESS)) {
                        return;
                    }
                    Intent intent = new Intent(P04CheckByPhone.this, P20CheckByCode.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                Toast.makeText(P04CheckByPhone.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
