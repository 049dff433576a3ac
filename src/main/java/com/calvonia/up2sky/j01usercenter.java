/*
 * User center: shows the current account and offers help, phone management, account switching and
 * the service agreement, reading and updating the SDK's shared user data. initView both fills the
 * text and wires every listener, and isInit makes onResume run it again, so the account line is
 * re-read on return from screens launched here. Several actions start the next screen and finish
 * this one, so j02showphone recreates this screen when going back.
 */
package com.calvonia.up2sky;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyUtil;

public class j01usercenter extends Up2SkyBaseActivity {

    private Up2SkyData userData;
    //解决OnResume时调用initView
    private Boolean isInit = false;

    public int initLayout() {
        return MResource.getIdByName(this, "layout", "j01usercenter");
    }

    @Override
    public void onResume() {
        super.onResume();
       // The first initView inside onCreate already sets isInit, so the onResume that follows
       // creation runs initView a second time, re-reading the account and replacing the listeners.
       if (isInit){
           initView();
       }

    }

    public void initView() {
        this.isInit = true;
        TextView textview = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_phone_numer"));
        String userAccount = userData.getUser_name();
        // The user name wins. The phone number is used only when the name is empty, giving "账号ID:"
        // followed by the phone.
        if (userAccount.isEmpty())
            userAccount = userData.getPhone_no();
        textview.setText(String.format("账号ID:%s", userAccount));

        ImageButton button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_return"));
        if (button != null) {
            button.setOnTouchListener(this);
            button.setOnClickListener(new OnSdkMultiClickListener() {
                public void onMultiClick(View v) {
                    j01usercenter.this.finish();
                }
            });
        }

        button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_help"));
        if (button != null) {
            button.setOnTouchListener(this);
            button.setOnClickListener(new OnSdkMultiClickListener() {
                public void onMultiClick(View v) {
                    // btn_help and img_j01_custom both open P22Help the same way.
                    Intent intent = new Intent(j01usercenter.this, P22Help.class);
                    j01usercenter.this.startActivityForResult(intent, 0);
                }
            });
        }


        TextView txt =  (TextView) findViewById(MResource.getIdByName(this, "id", "txt_change_phone"));
        txt.setOnTouchListener(this);
        txt.setOnClickListener(new OnSdkMultiClickListener(){
            @Override
            public void onMultiClick(View v) {

                // With a phone bound, control moves to j02showphone and this screen closes.
                // Otherwise a dialog offers binding, and this screen stays open.
                if (!userData.getPhone_no().isEmpty()) {
                    Intent intent = new Intent(j01usercenter.this, j02showphone.class);
                    j01usercenter.this.startActivityForResult(intent, 0);
                    j01usercenter.this.finish();
                }
                else {
                    new AlertDialog.Builder(j01usercenter.this)
                            .setTitle("确认")
                            .setMessage("您尚未绑定手机号，是否前往绑定")
                            .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //点击Positive按钮后的动作
                                    Intent intent = new Intent(j01usercenter.this, P12OldBindPhone.class);
                                    j01usercenter.this.startActivityForResult(intent, 0);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        });

        ImageView imgView = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_j01_switch"));
        if (imgView != null) {
            imgView.setOnTouchListener(this);
            imgView.setOnClickListener(new OnSdkMultiClickListener() {
               @Override
               public void onMultiClick(View v) {

                   // Auto-login is cleared on the shared game info, and the saved account text is
                   // reloaded from file into userData. Then the login selection screen opens and
                   // this screen finishes.
                   Up2SkySDK.getUserGameInfo().setAutoLogin(false);
                   String uinfo = Up2SkyUtil.doLoadUserDataFromFile(Up2SkySDK.getMainAct());
                   userData.setAccountInfo(uinfo);
                   Intent intent = new Intent(j01usercenter.this, P13LoginSelect.class);
                   j01usercenter.this.startActivityForResult(intent, 0);
                   j01usercenter.this.finish();
               }
               });
        }

        imgView = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_j01_custom"));
        if (imgView != null) {
            imgView.setOnTouchListener(this);
            imgView.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(j01usercenter.this, P22Help.class);
                    j01usercenter.this.startActivityForResult(intent, 0);
                }
            });
        }

        imgView = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_j01_protocol"));
        if (imgView != null) {
            imgView.setOnTouchListener(this);
            imgView.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // The guest and privacy-agreement flags are reset before the agreement screen
                    // opens, and that screen gets the extra "fromusercenter" set to "1".
                    userData.setGuest(false);
                    userData.setIsPriAgree(false);
                    Intent intent = new Intent(j01usercenter.this,P17SerAgree.class);
                    intent.putExtra("fromusercenter","1");
                    j01usercenter.this.startActivityForResult(intent,0);
                }
            });
        }
    }

    public void initData() {
        // Runs before initView, following the base onCreate order, and initView reads userData
        // immediately.
        userData = Up2SkySDK.getUserData();
    }


    public void doOnDestroy() {

    }

    public void doOnKeyDown() {
        this.finish();
    }

}
