/*
 * Shows a login screen for accounts saved on the device and logs in with the chosen one. initView
 * first loads the default account from the stored account JSON into the shared user data. It then
 * builds the spinner from that same JSON string, so both parsers must agree on its '#' format.
 * Choosing a row copies that account's fields into the user data, and the login and account-state
 * requests run after that. Login starts by itself only when the auto-login flag is set and a
 * device id is already stored or can be read without asking for permission.
 */
package com.calvonia.up2sky;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.config.permissionCodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyUser;
import com.calvonia.utils.Up2SkyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class P13LoginSelect extends Up2SkyBaseActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Taken from the SDK in initData; every account field this screen picks is written into this
	 * object, and the delete-account and login paths read it back.
	 */
	private Up2SkyData userData;

	private Spinner spinner;
	/**
	 * Spinner labels, one per saved account, in the same order as the ids in account_id, so a
	 * label's index is its spinner position.
	 */
	private ArrayList<String> list; 
	private Map<Integer, String> map_userId;//spinner中序号对应账号id
	private Map<String, Integer> map_index;//账号id对应spinner中序号
	/**
	 * The value is the entry already split on '#': index 0 is the account name, 1 the password, 2
	 * the login model, then the optional phone and token.
	 */
	private Map<String,String[]> map_accountInfo;//账号id和信息对应

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 初始化布局
	public int initLayout() {
		// The layout id is looked up by name at run time, so renaming the resource breaks this
		// lookup rather than the build.
		return MResource.getIdByName(this, "layout", "p13loginselect");
	}

	public void initData() {
		userData = Up2SkySDK.getUserData();
	}

	/**
	 * initDefaultAccount runs before the spinner is filled, so oldUserId is already set when
	 * initSpinner picks the default row.
	 */
	public void initView() {
		// 查找是否使用账号登录过
		initDefaultAccount();
		
		spinner = (Spinner) findViewById(MResource.getIdByName(P13LoginSelect.this, "id", "spinner_p13_account"));
		
		ImageButton return_button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p13_return"));
		return_button.setOnTouchListener(this);
		return_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				P13LoginSelect.this.finish();
			}
		});
		
		ImageButton login_help_button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p13_help"));
		login_help_button.setOnTouchListener(this);
		login_help_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				Intent p22HelpIntent = new Intent(P13LoginSelect.this, P22Help.class);
				P13LoginSelect.this.startActivityForResult(p22HelpIntent, 0);
			}
		});
		
		ImageButton login_button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p13_login"));
		login_button.setOnTouchListener(this);
		login_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				doLogin();
			}
		});
		
		TextView otherLogin_txt = (TextView) findViewById(MResource.getIdByName(this, "id", "btn_p13_otherLogin"));
		otherLogin_txt.setOnTouchListener(this);
		otherLogin_txt.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				Intent p04CheckByPhoneIntent = new Intent(P13LoginSelect.this, P04CheckByPhone.class);
				P13LoginSelect.this.startActivity(p04CheckByPhoneIntent);
				P13LoginSelect.this.finish();
			}
		});
		
		ImageView show_account_img = (ImageView) findViewById(MResource.getIdByName(this, "id", "btn_p13_xiala"));
		show_account_img.setOnTouchListener(this);
		show_account_img.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
			}
		});

		//注销账号
		TextView delAccount = (TextView) findViewById(MResource.getIdByName(this, "id", "btn_p13_deleteaccount"));
		delAccount.setOnTouchListener(this);
		delAccount.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				// The phone is read when the button is clicked, so it follows the account most
				// recently chosen in the spinner rather than the one loaded at start.
				final String phone_number = userData.getPhone_no();
				RequestAccountState(phone_number);
			}
		});
		// initSpinnerData uses the spinner found above, so it must run after that lookup; the
		// selection listener is attached only after the default row is set.
		this.initSpinnerData();
		this.initListener();

		boolean autoLogin = Up2SkySDK.getUserGameInfo().isAutoLogin();
		String imei = userData.getImei();
		// When no device id is stored and the phone-state permission is missing, this path only
		// requests the permission and does not start a login here.
		if (imei.isEmpty()) {
			if (ActivityCompat.checkSelfPermission(P13LoginSelect.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// 动态申请权限
				ActivityCompat.requestPermissions(P13LoginSelect.this,new String[]{Manifest.permission.READ_PHONE_STATE}, permissionCodeConfig.REQUEST_PHONE_STATE);
			} else {
				// The device id is stored before any auto login so the login runs with it already
				// set.
				saveIMEI();
				//判断是否自动登录
				if (autoLogin) {
					doLogin();
				}
			}
		} else if (autoLogin) {
			//判断是否自动登录
			doLogin();
		}
	}

	/**
	 * 查找是否使用账号登录过
	 */
	private void initDefaultAccount() {
		// Account info is JSON. "account_id" lists ids joined by '#', and each id is also a key
		// whose value is account#password#login model[#phone[#last login token]]. For example "101#202"
		// with no oldUserId makes 101 the default. Entries need at least three fields, and only
		// JSONException is caught here.
		String accountInfo = userData.getAccountInfo();
		try {
			JSONObject accountJson = new JSONObject(accountInfo);
			if (!accountJson.has("account_id")) {
				return;
			}

			String account_ids = accountJson.getString("account_id");
			String[] account_idArr = account_ids.split("#");
			// optString returns an empty string when oldUserId is absent, which falls back to the
			// first listed id; with "101#202" and oldUserId "202", account 202 is used instead.
			String userId = accountJson.optString("oldUserId");
			if (userId.isEmpty()) {
				userId = account_idArr[0];
			}
			// The chosen id is written back even when it came from the list, so initSpinner can
			// find its row by this value.
			userData.setOldUserId(userId);

			// If the chosen id has no entry of its own, getString throws and the catch below
			// leaves the name, password and other fields unchanged.
			String accountOuter = accountJson.getString(userId);
			String[] accountArr = accountOuter.split("#");
			String user_name = accountArr[0];
			String phone_no = "";
			String user_password = accountArr[1];
			String login_model = accountArr[2];
			// Phone and token stay empty when the entry has only three fields, e.g. "acc#pw#1".
			if (accountArr.length > 3) {
				phone_no = accountArr[3];
			}
			String last_login_token = "";
			if (accountArr.length > 4) {
				last_login_token = accountArr[4];
			}

			userData.setUser_name(user_name);
			userData.setPassword(user_password);
			userData.setPhone_no(phone_no);
			userData.setLogin_model(login_model);
			userData.setLast_login_token(last_login_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveIMEI() {
		String imei = Up2SkyUtil.getDeviceId(this);
		userData.setImei(imei);
	}

	// 下拉框数据
	class ViewHolder {
		public TextView itemText;//显示内容
	}

	/**
	 * Only list feeds this adapter; getItem and getItemId carry no data, so selection handling
	 * works from the position through map_userId.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * BaseAdapter's default getDropDownView calls this method too, so the closed spinner and
		 * its drop-down rows share this layout. A recycled row keeps its TextView in the tag, so
		 * the lookup happens once per row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(P13LoginSelect.this).inflate(MResource.getIdByName(P13LoginSelect.this, "layout", "p13_spinner_itemtext"), parent, false);
				viewHolder = new ViewHolder();
				viewHolder.itemText = (TextView) convertView.findViewById(MResource.getIdByName(P13LoginSelect.this, "id", "txt_p13_username"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemText.setText(list.get(position));
			return convertView;
		}
	}

	/**
	 * The collections are rebuilt on each call, so entries from an earlier call are not kept. With
	 * account_id "101#202", positions 0 and 1 map to ids 101 and 202, and map_index maps them
	 * back.
	 */
	private void initSpinnerData() {
		list = new ArrayList<String>();
		map_userId = new HashMap<Integer, String>();
		map_index = new HashMap<String, Integer>();
		map_accountInfo = new HashMap<String, String[]>();

		String accountInfo = userData.getAccountInfo();
		Log.i("initSpinnerData------", "load account info");
		try {
			JSONObject accountJson = new JSONObject(accountInfo);
			// Returning here skips setting the adapter and initSpinner, so the spinner stays empty
			// when no accounts are saved.
			if (!accountJson.has("account_id")) {
				return;
			}

			String account_ids = accountJson.getString("account_id");
			String[] account_idArr = account_ids.split("#");
			for (int i = 0; i < account_idArr.length; i++) {
				String accountOuter = accountJson.getString(account_idArr[i]);
				String[] accountArr = accountOuter.split("#");
				String user_name = accountArr[0];
				String phone_no = "";
				if (accountArr.length > 3) {
					phone_no = accountArr[3];
				}
				// The label is the phone number when present, else the account name. The map keys
				// always use the id.
				if (phone_no.isEmpty()) {
					list.add(user_name);
				} else {
					list.add(phone_no);
				}
				// If an id appears twice, list gets two rows, but map_index keeps only the later
				// position.
				map_userId.put(i, account_idArr[i]);
				map_index.put(account_idArr[i], i);
				map_accountInfo.put(account_idArr[i],accountArr);
			}
		} catch (JSONException e) {
			// A failure partway through keeps the rows added so far, and the adapter is still set
			// below.
			e.printStackTrace();
		}

		MyAdapter adapter = new MyAdapter();
		spinner.setAdapter(adapter);
		//设置Spinner下拉面板距Spinner顶部的距离
		spinner.setDropDownVerticalOffset(0);
		this.initSpinner();
	}

	/**
	 * 初始化时设置下拉框默认值
	 */
	private void initSpinner() {
		String oldUserId = userData.getOldUserId();
		Log.i("initSpinner------", oldUserId + " " + map_index.size());
		// If oldUserId is null or not among the saved ids, no row is set here and the spinner
		// keeps its first row.
		Integer selectIndex = map_index.get(oldUserId);
		if (selectIndex != null) {
			spinner.setSelection(selectIndex);
		}
	}

	private void initListener() {
		spinner.setOnItemSelectedListener(this);
	}

	/**
	 * 选择其它账户，则设置登录信息
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
							   int position, long id) {
		// Only events from the account spinner are handled.
		if (parent.getId() == R.id.spinner_p13_account) {
			// Parses the entry the same way initDefaultAccount does, so changing the entry format
			// means changing both places.
			String userId = map_userId.get(position);
			String[] accountArr = map_accountInfo.get(userId);
			String user_name = accountArr[0];
			String phone_no = "";
			String user_password = accountArr[1];
			String login_model = accountArr[2];
			if (accountArr.length > 3) {
				phone_no = accountArr[3];
			}
			String last_login_token = "";
			if (accountArr.length > 4) {
				last_login_token = accountArr[4];
			}

			userData.setUser_name(user_name);
			userData.setPassword(user_password);
			userData.setPhone_no(phone_no);
			userData.setLogin_model(login_model);
			userData.setLast_login_token(last_login_token);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	private void doLogin() {
		RequestCenter.p07AutoLoginRequest(new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				try {
					JSONObject loginObj = new JSONObject(responseObj.toString());
					// The server's message is shown as a toast whatever the error code, including
					// on success.
					if (loginObj.has("err_desc")) {
						Toast toast = Toast.makeText(P13LoginSelect.this,loginObj.getString("err_desc"), Toast.LENGTH_SHORT);
						toast.show();
					}
					// Either of two codes counts as success, but the login only completes when
					// both uid and token are present.
					if (loginObj.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_PWD_SUCCESS) || loginObj.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_SUCCESS)) {
						if (loginObj.has("uid") && loginObj.has("token")) {
							if (loginObj.has("age")) {
								userData.setAge(loginObj.getString("age"));
							}
							if (loginObj.has("realname_flag")) {
								userData.setRealname_flag(loginObj.getString("realname_flag"));
								Up2SkySDK.doBandAuth();
							}

							// getLong accepts a number or a numeric string, so a uid of 101
							// becomes "101"; a non-numeric uid throws and is reported through the
							// catch as invalid JSON.
							String uid = String.valueOf(loginObj.getLong("uid"));
							userData.setOldUserId(uid);

							String token = loginObj.getString("token");
							// If ext_info is missing, getString throws after age, realname flag
							// and oldUserId have already been set, and the catch reports
							// ERR_CODE_INVALID_JSON.
							String ext_info = loginObj.getString("ext_info");
							/**
							 * 登录成功，保存登录信息信息
							 * 并且返回用户信息并finish
							 */
							Up2SkyUtil.doSaveUserDataToFile(P13LoginSelect.this,uid,token,ext_info);
							Up2SkyUser user = new Up2SkyUser();
							user.setUid(uid);
							// The user name handed to the callback is the uid, not the saved
							// account name.
							user.setUserName(uid);
							user.setToken(token);
							user.setLoginType(1);
							// err_code was compared as a string above but is passed to the
							// callback as an int.
							Up2SkySDK.usCallback.onSuccess(user,loginObj.getInt("err_code"));
							Up2SkySDK.checkDeleteAccount();
							P13LoginSelect.this.finish();
						}else {
							Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSONDATA));
						}
					}else if (loginObj	.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_FAIL_TOKEN_ERROR)) {
						/**
						 * 看原有账号是否有手机
						 * 有则进入手机验证登陆界面
						 * 无则进入账号密码填写界面
						 */
						Up2SkySDK.usCallback.onError(loginObj.getInt("err_code"));
						// The caller's callback gets the error first, then the screen picks the
						// next page from the phone stored in the user data and closes.
						String phoneNum = userData.getPhone_no();
						if (phoneNum == null || phoneNum.isEmpty()) {
							Intent p02Intent= new Intent(P13LoginSelect.this,P02Login.class);
							P13LoginSelect.this.startActivity(p02Intent);
						} else {
							Intent p04Intent = new Intent(P13LoginSelect.this,P04CheckByPhone.class);
							P13LoginSelect.this.startActivity(p04Intent);
						}
						P13LoginSelect.this.finish();
					} else {
						// Any other code goes to the error callback, and this screen stays open
						// for another try.
						Up2SkySDK.usCallback.onError(loginObj.getInt("err_code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
				}
			}
			@Override
			public void onFailure(Object reasonObj) {
				// A network failure only shows a toast; the callback is not notified and the
				// screen stays open.
				Toast toast = Toast.makeText(P13LoginSelect.this, "网络异常", Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	private void RequestAccountState(String phone){
		// The phone is stored in the user data before the request starts.
		userData.setPhone_no(phone);
		RequestCenter.getAccountState(new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				try {
					JSONObject object = new JSONObject(responseObj.toString());
					String err_code = object.getString("err_code");
					// The code is compared with the literal "0" here, not with an ErrcodeConfig
					// constant.
					if(err_code.equals("0")){
						String ext_info = object.getString("ext_info");

						// The text "null", an empty value or a single character all count as no
						// deletion request. A value such as "{}" is parsed, but
						// getString("createtime") then throws, and the exception is caught with no
						// message shown.
						if(ext_info.equals("null")||ext_info.isEmpty() || ext_info.length() <= 1){
							//没申请注销，进入注销界面
							Intent p22DeleteIntent = new Intent(P13LoginSelect.this,P22DeleteAccount.class);
							P13LoginSelect.this.startActivity(p22DeleteIntent);
							P13LoginSelect.this.finish();

						}else{
							//申请过注销，进入取消注销界面
							JSONObject ext_info_obj = new JSONObject(ext_info);
							String createtime = ext_info_obj.getString("createtime");
							String deletetime = ext_info_obj.getString("deletetime");
							// The request and deletion times are stored in the shared user data
							// before the cancel screen opens.
							userData.setApplytime(createtime);
							userData.setDeletetime(deletetime);
							Intent p23DeleteIntent = new Intent(P13LoginSelect.this,P23CancelDeleteAccount.class);
							P13LoginSelect.this.startActivity(p23DeleteIntent);
							P13LoginSelect.this.finish();
						}
					}else{
						if (object.has("err_desc")) {
							Toast toast = Toast.makeText(P13LoginSelect.this, object.getString("err_desc"), Toast.LENGTH_SHORT);
							toast.show();
						}
					}

				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Object reasonObj) {

			}
		});
	}

	/**
	 * The back key closes the screen without reporting anything to the login callback.
	 */
	@Override
	public void doOnKeyDown() {
		finish();
	}

	@Override
	public void doOnDestroy() {

	}
}
