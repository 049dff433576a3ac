/*
 * Runs the same real-name form flow as P15BandAuth, but sends it through p17wxrealnameauth. On
 * success it stores any returned age, marks the realname flag as "1", and passes the raw response
 * to the static onSuccessListener before closing. Other codes show the server's message in a
 * dialog, and a network failure shows a toast.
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

public class P18WxBandAuth extends Up2SkyBaseActivity {
	private EditText editRealname;
	private EditText editIdno;
	private Up2SkyData userData;
	/**
	 * Set from outside this class and called unguarded on success, so it must be assigned before
	 * an accepted reply arrives. Being static, it is shared by every instance, and the last
	 * assignment wins.
	 */
	public static DisposeDataListener onSuccessListener = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 初始化布局
	public int initLayout() {
		return MResource.getIdByName(this, "layout", "p18wxbandauth");
	}

	public void initData() {
		this.userData = Up2SkySDK.getUserData();
	}

	public void initView() {
		editRealname = (EditText) findViewById(MResource.getIdByName(P18WxBandAuth.this, "id", "editTxt_p18_zsxm"));
		editIdno = (EditText) findViewById(MResource.getIdByName(P18WxBandAuth.this, "id", "editTxt_p18_sfzh"));

		ImageButton login_help_button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p18_help"));
		login_help_button.setOnTouchListener(this);
		login_help_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				Intent p22HelpIntent = new Intent(P18WxBandAuth.this, P22Help.class);
				P18WxBandAuth.this.startActivityForResult(p22HelpIntent, 0);
			}
		});

		ImageButton return_button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p18_return"));
		return_button.setOnTouchListener(this);
		return_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				finish();
			}
		});

		Button agree_button = (Button) findViewById(MResource.getIdByName(this, "id", "btn_p18_agree"));
		agree_button.setOnTouchListener(this);
		agree_button.setOnClickListener(new OnSdkMultiClickListener() {
			public void onMultiClick(View v) {
				// Both values are stored as typed, even if empty, and they stay stored whether or
				// not the request later succeeds.
				String realname = editRealname.getText().toString();
				String idno = editIdno.getText().toString();

				userData.setRealname(realname);
				userData.setIdno(idno);

				RequestCenter.p17wxrealnameauth(new DisposeDataListener() {
					@Override
					public void onSuccess(Object responseObj) {
						try{
							JSONObject authObj = new JSONObject(responseObj.toString());
							String err_code = authObj.getString("err_code");
							if(err_code.equals(ErrcodeConfig.ERR_CODE_BANDAUTH_SUCCESS)){// 认证成功
								// On success the server's message is shown as a toast when
								// present, before the listener is notified.
								if (authObj.has("err_desc")) {
									Toast toast = Toast.makeText(P18WxBandAuth.this, authObj.getString("err_desc"), Toast.LENGTH_SHORT);
									toast.show();
								}

								if (authObj.has("age")) {
									userData.setAge(authObj.getString("age"));
								}

								// The flag is set before the listener runs, so the listener
								// already sees realname_flag as "1"; the screen closes only after
								// the listener returns.
								userData.setRealname_flag("1");
								onSuccessListener.onSuccess(responseObj);
								finish();
							}
							else{
								// A failure without err_desc shows nothing and leaves the form
								// open.
								if (authObj.has("err_desc")) {
									final String err_msg = authObj.getString("err_desc");
									// The dialog is posted through runOnUiThread, so it is shown
									// on the main thread whichever thread delivers the callback.
									P18WxBandAuth.this.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											new AlertDialog.Builder(P18WxBandAuth.this).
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
							// A response that is not valid JSON is only logged; neither the user
							// nor onSuccessListener is told.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Object reasonObj) {
						// On a network failure only a toast is shown; onSuccessListener is not
						// called, and the typed values stay in the user data.
						Toast toast = Toast.makeText(P18WxBandAuth.this, "网络异常", Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
		});
	}

	@Override
	public void doOnKeyDown() {
		// The back key closes the form without calling onSuccessListener.
		finish();
	}

	@Override
	public void doOnDestroy() {

	}
}
