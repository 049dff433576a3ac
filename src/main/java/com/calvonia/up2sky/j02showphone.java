/*
 * Shows the bound phone number from the shared user data, formatted by Up2SkyUtil.getPhoneString,
 * with buttons for help and for changing the phone. As in j01usercenter, isInit makes onResume
 * rebuild the view. Going back, by the button or the back key, starts a fresh j01usercenter,
 * because that screen finished itself when it opened this one.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyUtil;

public class j02showphone  extends Up2SkyBaseActivity{
    private Up2SkyData userData;
    //解决OnResume时调用initView
    private Boolean isInit = false;

    public int initLayout() {
        return MResource.getIdByName(this, "layout", "j02showphone");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after creation, because the first initView in onCreate has already set
        // isInit.
        if (isInit){
            initView();
        }

    }
    public void initView() {
        this.isInit = true;
        TextView textview = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_phone_numer"));
        String phone = userData.getPhone_no();
        // With an empty phone, the text view keeps whatever it already showed.
        if (!phone.isEmpty())
            textview.setText(Up2SkyUtil.getPhoneString(phone));
        
        ImageButton button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_return"));
        if (button != null) {
            button.setOnTouchListener(this);
            button.setOnClickListener(new OnSdkMultiClickListener() {
                public void onMultiClick(View v) {
                    j02showphone.this.doReturn();
                }
            });
        }


        button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_help"));
        if (button != null) {
            button.setOnTouchListener(this);
            button.setOnClickListener(new OnSdkMultiClickListener() {
                public void onMultiClick(View v) {
                    Intent intent = new Intent(j02showphone.this, P22Help.class);
                    j02showphone.this.startActivityForResult(intent, 0);
                }
            });
        }

        button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_change_phone"));
        if (button != null) {
            button.setOnTouchListener(this);
            button.setOnClickListener(new OnSdkMultiClickListener() {
                public void onMultiClick(View v) {
                    Intent intent = new Intent(j02showphone.this, j03changephone.class);
                    j02showphone.this.startActivityForResult(intent, 0);
                    // This screen finishes after starting j03changephone, so it is not below that
                    // screen in the back stack.
                    j02showphone.this.finish();
                }
            });
        }
    }

    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    private void doReturn(){
        // j01usercenter finished when it launched this screen, so it is started anew rather than
        // this screen just finishing.
        Intent intent = new Intent(this, j01usercenter.class);
        startActivityForResult(intent, 0);
        this.finish();
    }

    public void doOnKeyDown() {
        this.doReturn();
    }

    public void doOnDestroy() {
    }
}
