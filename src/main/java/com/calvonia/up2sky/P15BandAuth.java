/*
 * Collects a real name and an ID number, sends them for real-name verification, and closes once
 * the server accepts them. The typed values are stored in the shared user data before the request,
 * which takes only a listener. On the success code it stores any returned age and marks the
 * realname flag as "1". Any other code shows the server's message in a dialog and keeps the form
 * open.
 */
package com.calvonia.up2sky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

import org.json.JSONException;
import org.json.JSONObject;

public class P15BandAuth extends Up2SkyBaseActivity {
	private EditText editRealname;
	private EditText editIdno;
	private Up2SkyData userData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 初始化布局
	public int initLayout() {
		return MResource.getIdByName(this, "layout", "p15bandauth");
	}

	public void initData() {
		this.userData = Up2SkySDK.getUserData();
	}

	public void initView() {
		editRealname = (EditText) findViewById(MResource.getIdByName(P15BandAuth.this, "id", "editTxt_p15_zsxm"));
		editIdno = (EditText) findViewById(MResource.getIdByName(P15BandAuth.this, "id", "editTxt_p15_sfzh"));

		ImageButton return_button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p15_return"));
		return_button.setOnTouchListener(this);
		return_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				finish();
			}
		});

		ImageButton login_help_button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p15_help"));
		login_help_button.setOnTouchListener(this);
		login_help_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				Intent p22HelpIntent = new Intent(P15BandAuth.this, P22Help.class);
				P15BandAuth.this.startActivityForResult(p22HelpIntent, 0);
			}
		});

		Button agree_button = (Button) findViewById(MResource.getIdByName(this, "id", "btn_p15_agree"));
		agree_button.setOnTouchListener(this);
		agree_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				// Both values are stored as typed, even if empty, and they stay stored whether or
				// not the request later succeeds.
				String realname = editRealname.getText().toString();
				String idno = editIdno.getText().toString();

				userData.setRealname(realname);
				userData.setIdno(idno);

				RequestCenter.p15bandauthRequest(new DisposeDataListener() {
					@Override
					public void onSuccess(Object responseObj) {
						try{
							JSONObject authObj = new JSONObject(responseObj.toString());
							String err_code = authObj.getString("err_code");
							if(err_code.equals(ErrcodeConfig.ERR_CODE_BANDAUTH_SUCCESS)){// 认证成功
								// On success the server's message is shown as a toast when
								// present, before the screen closes.
								if (authObj.has("err_desc")) {
									Toast toast = Toast.makeText(P15BandAuth.this, authObj.getString("err_desc"), Toast.LENGTH_SHORT);
									toast.show();
								}

								if (authObj.has("age")) {
									userData.setAge(authObj.getString("age"));
								}

								// The flag is set to "1" locally without reading it from the
								// response, and the screen then closes.
								userData.setRealname_flag("1");
								finish();
							}
							else{
								// A failure without err_desc shows nothing and leaves the form
								// open.
								if (authObj.has("err_desc")) {
									final String err_msg = authObj.getString("err_desc");
									// The dialog is posted through runOnUiThread, so it is shown
									// on the main thread whichever thread delivers the callback.
									P15BandAuth.this.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											new AlertDialog.Builder(P15BandAuth.this).
													setTitle("提示").
													setMessage(err_msg).
													setPositiveButton("确定", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) { }
													}).create().show();
										}
									});
								}
							}
						}catch (JSONException e){
							// A response that is not valid JSON is only logged; the user sees no
							// message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Object reasonObj) {
						// On a network failure the typed name and ID number stay in the user data,
						// and the form stays open for another try.
						Toast toast = Toast.makeText(P15BandAuth.this, "网络异常", Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
		});
	}

	@Override
	public void doOnKeyDown() {
		// The back key closes the form without sending anything.
		finish();
	}

	@Override
	public void doOnDestroy() {

	}
}
