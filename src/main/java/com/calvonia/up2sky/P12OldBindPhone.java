/*
 * Runs the screen where an existing account is bound to a phone number: it pre-fills the saved
 * account name, formats the typed number, requests an SMS code and then sends the bind request.
 * Both network calls first copy their inputs into the shared userData object; the request calls
 * themselves receive only a listener. A success reply for the code request starts a
 * java.util.Timer whose ticks go through mHandler on the main thread and drive a 60-second resend
 * countdown. doOnDestroy cancels that timer.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老账号绑定手机
 */
public class P12OldBindPhone extends Up2SkyBaseActivity {
	private EditText editTxtAccount;	//账号
	private EditText editTxtPwd;		//密码
	private EditText editPhoneNo;		//手机号码
	private EditText editVerifyCode;	//验证码
	private TextView timeTxt;
	private ImageButton timeBtn;
	private Up2SkyData userData;

	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Countdown length in milliseconds (60000); temp_duration holds what remains and is reset from
	 * this value on each start.
	 */
	private long duration = 60*1000;
	private long temp_duration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	//加载布局
	@Override
	public int initLayout() {
		return MResource.getIdByName(this,"layout","p12oldbindphone");
	}
	//初始化临时存储sdk内部数据
	@Override
	public void initData(){
		userData = Up2SkySDK.getUserData();
	}
	//初始化控件
	@Override
	public void initView(){
		editTxtAccount = (EditText)findViewById(MResource.getIdByName(this,"id","editTxt_account"));
		editTxtPwd = (EditText)findViewById(MResource.getIdByName(this,"id","editTxt_pwd"));
		editPhoneNo = (EditText)findViewById(MResource.getIdByName(this,"id","editTxt_phoneNo"));
		// 仅能输入数字和符号 -
		editPhoneNo.setInputType( EditorInfo.TYPE_CLASS_PHONE);
		//限制输入手机最大13位
		editPhoneNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
		//6 表示完成
		editPhoneNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editVerifyCode = (EditText)findViewById(MResource.getIdByName(this,"id","editTxt_verifyCode"));
		//获取已保存的账号并显示
		String account = userData.getUser_name();
		editTxtAccount.setText(account);
		final ImageView hidePwd = (ImageView) findViewById(MResource.getIdByName(this,"id","btn_hide_pwd"));
		hidePwd.setOnClickListener(new OnSdkMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				TransformationMethod method = editTxtPwd.getTransformationMethod();
				// PasswordTransformationMethod.getInstance() returns a shared instance, so this
				// test is true only while the field is masked; any other method, including none,
				// leads to the masked branch.
				if (PasswordTransformationMethod.getInstance().equals(method)) {
					// 切换为密码可见
					editTxtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					hidePwd.setImageDrawable(getResources().getDrawable(R.drawable.v3_btn_eye_open));
				} else {
					editTxtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					hidePwd.setImageDrawable(getResources().getDrawable(R.drawable.v3_btn_eye_close));
				}
			}
		});
		//返回按钮
		ImageButton btnRrturn = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_return"));
		btnRrturn.setOnTouchListener(this);
		btnRrturn.setOnClickListener(new OnSdkMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				finish();
			}
		});
		//帮助按钮
		ImageButton btnHelp = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_help"));
		btnHelp.setOnTouchListener(this);
		btnHelp.setOnClickListener(new OnSdkMultiClickListener() {
			@Override
			public void onMultiClick(View view) {
				Intent intent = new Intent(P12OldBindPhone.this,P22Help.class);
				startActivityForResult(intent,0);
			}
		});
		//给手机号码编辑框添加编辑框监听器
		editPhoneNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s !=null && s.length()!=0) {
					StringBuilder sb = new StringBuilder();//总的字符串
					for (int i = 0; i < s.length(); i++) {
						// Spaces are dropped except at indexes 3 and 8, where the formatted text
						// keeps them, so stray spaces typed elsewhere vanish.
						if(i!=3&&i!=8&&s.charAt(i)==' ')continue;
						sb.append(s.charAt(i));
						// When the builder reaches length 4 or 9 with a digit at the end, a space
						// goes in before that digit. Example: "1381" becomes "138 1".
						if(sb.length()==4||sb.length()==9){
							//前三个和前八个
							if(sb.charAt(sb.length()-1)!=' '){
								sb.insert(sb.length()-1,' ');//添加空格
							}
						}
					}
					// setText below fires this watcher again, but the text then already equals its
					// formatted form, so the second pass changes nothing and the recursion stops.
					if(!sb.toString().equals(s.toString())){//防止死循环
						if(sb.length()<= start)return;
						// Example: typing the fourth digit gives s="1381", start=3, before=0. Then
						// sb="138 1", and sb.charAt(3) is a space, so index becomes 5, just after
						// the new digit.
						int index=start+1;//下一次初始光标所在的位置
						if(sb.charAt(start)==' '){
							if(before==0){//向前
								index++;
							}else{
								index--;//回删了一个空格，所以要前移一位
							}
						}else{
							if(before==1){//表示回删不是空格的时候
								index--;
							}
						}
						editPhoneNo.setText(sb.toString());//设置字符
						editPhoneNo.setSelection(index);//设置光标所在的位置
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// A view keeps only one click listener, so this replaces the one set on btn_return
		// earlier; both end the activity.
		findViewById(MResource.getIdByName(this,"id","btn_return")).setOnClickListener(new OnSdkMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				doReturn();
			}
		});

		timeBtn = (ImageButton) findViewById(MResource.getIdByName(this,"id","btn_verifyCode"));
		timeBtn.setOnClickListener(new OnSdkMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				editPhoneNo.getPaint().setFlags(0);
				// Spaces inserted by the formatter are removed, so only the bare 11 digits are
				// checked and stored.
				final String phoneNo = editPhoneNo.getText().toString().trim().replace(" ","");
				if(phoneNo.isEmpty()|| !isChinaPhoneLegal(phoneNo)){
					Toast.makeText(P12OldBindPhone.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
					return;
				}
				userData.setPhone_no(phoneNo);

				RequestCenter.getVerifyCode(new DisposeDataListener() {
					@Override
					public void onSuccess(Object responseObj) {
						Log.e("获取验证码","onSuccess: "+responseObj.toString());
						try {
							JSONObject jo = new JSONObject(responseObj.toString());
							// The server's err_desc, when present, is shown whether or not the
							// request succeeded.
							if(jo.has("err_desc")){
								Toast.makeText(P12OldBindPhone.this, jo.getString("err_desc"), Toast.LENGTH_SHORT).show();
							}

							// The countdown starts only when err_code is the string "3200". Any
							// parse failure is swallowed here.
							if(jo.getString("err_code").equals(ErrcodeConfig.ERR_CODE_SEND_VERIFYCODE_SUCCESS)){
								startTimer();
							}
						}catch (Exception e){}
					}

					@Override
					public void onFailure(Object reasonObj) {
						Toast.makeText(P12OldBindPhone.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		timeTxt = (TextView) findViewById(MResource.getIdByName(this,"id","txt_timeTip"));

		ImageButton btnBindPhone = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_bindphone"));
		btnBindPhone.setOnTouchListener(this);
		btnBindPhone.setOnClickListener(new OnSdkMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				String phoneNo = editPhoneNo.getText().toString().trim().replace(" ","");
				if(phoneNo.isEmpty()|| !isChinaPhoneLegal(phoneNo)){
					Toast.makeText(P12OldBindPhone.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
					return;
				}
				String account = editTxtAccount.getText().toString();
				String pwd = editTxtPwd.getText().toString();
				String verifyCode = editVerifyCode.getText().toString();
				// Only emptiness is checked locally; the account and password are sent as typed,
				// even when empty.
				if(verifyCode.isEmpty()){
					Toast.makeText(P12OldBindPhone.this, "验证码错误", Toast.LENGTH_SHORT).show();
					return;
				}
				userData.setUser_name(account);
				userData.setPassword(pwd);
				userData.setVerify_code(verifyCode);
				userData.setPhone_no(phoneNo);
				RequestCenter.p12BindPhoneRequest(new DisposeDataListener() {
					@Override
					public void onSuccess(Object responseObj) {
						try {
							JSONObject jo = new JSONObject(responseObj.toString());
							if(jo.has("err_desc")){
								Toast.makeText(P12OldBindPhone.this, jo.getString("err_desc"), Toast.LENGTH_SHORT).show();
							}

							// The screen closes only on "3111". Any other code goes to
							// usCallback.onError. If err_code is not numeric, getInt throws and
							// the catch reports 2000 instead.
							if(jo.getString("err_code").equals(ErrcodeConfig.ERR_CODE_ACC_BIND_SUCCESS)){
								finish();
							}else{
								Up2SkySDK.usCallback.onError(jo.getInt("err_code"));
							}
						}catch (JSONException e){
							e.printStackTrace();
							Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
						}
					}

					@Override
					public void onFailure(Object reasonObj) {
						Toast.makeText(P12OldBindPhone.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}
	//验证手机号码是否是合法的
	public static boolean isChinaPhoneLegal(String str){
		//11数字
		String regExp = "^\\d{11}";
		// matches() must cover the whole input, so this accepts exactly 11 ASCII-range digits. A
		// '-' allowed by the phone input type makes it fail.
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		return m.matches();
	}
	//开始计时
	private void startTimer(){
		stopTimer();
		temp_duration = duration;
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's background thread, so each tick is posted as a
				// message and the views are only touched in handleMessage on the main thread.
				mHandler.sendEmptyMessage(1);
			}
		};
		// A delay of 0 makes the first tick immediate, showing 60 seconds at once; after that it
		// ticks every 1000 ms.
		mTimer.schedule(mTask, 0, 1000);
	}
	//停止计时
	private void stopTimer(){
		if(mTask != null){
			mTask.cancel();
			mTask = null;
		}
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	//计时器
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Trace: the ticks show 60 down to 1 while temp_duration falls from 60000 to 0. The
			// next tick, at 0, skips the display, drops the value to -1000 and restores the
			// button. That makes 61 ticks in all.
			if(temp_duration > 0){
				// The button is hidden during the countdown, which keeps a second request from
				// starting until it ends; startTimer also stops any earlier timer.
				if(timeBtn.getVisibility() == View.VISIBLE){
					timeBtn.setEnabled(false);
					timeBtn.setVisibility(View.GONE);
				}
				timeTxt.setText("重发(" +temp_duration/1000 + "秒)");
			}
			temp_duration -= 1000;
			if(temp_duration < 0){
				// Cancelling both the task and the timer ends the timer's thread; the fields are
				// nulled so that calling stopTimer again does nothing.
				stopTimer();
				timeTxt.setText("");
				timeBtn.setEnabled(true);
				timeBtn.setVisibility(View.VISIBLE);
			}
		}
	};


	//返回键事件
	private void doReturn() {
		finish();
	}
	//点击返回键
	@Override
	public  void doOnKeyDown (){
		doReturn();
	}
	@Override
	public void doOnDestroy() {
		// Stops the countdown so no further ticks are scheduled against the destroyed activity's
		// views.
		stopTimer();
	}
}
