/*
 * Shows an order summary before payment: the amount, the goods name and the paying account, all
 * read from the SDK's shared pay and user data. Tapping img_p90_aliPay or img_p90_wx hands off to
 * p90AliPayRequest or p90WXPayRequest and closes the dialog at once. The help button flags the
 * shared user data before it opens the help screen.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyPayData;

public class P90PayDialog extends Up2SkyBaseActivity {
    private Up2SkyPayData userPayData;
    private Up2SkyData userData;

    // region override方法
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p90paydialog");
    }

    public void initData() {
        // Filled here because the base onCreate runs initData before initView, and initView
        // dereferences both objects at once.
        userPayData = Up2SkySDK.getUserPayData();
        userData = Up2SkySDK.getUserData();

    }

    public void initView() {

        ImageButton button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p90_return"));
        button.setOnTouchListener(this);
        button.setOnClickListener(new OnSdkMultiClickListener() {
            public void onMultiClick(View v) {
                P90PayDialog.this.finish();
            }
        });

        button = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_p90_help"));
        button.setOnTouchListener(this);
        button.setOnClickListener(new OnSdkMultiClickListener() {
            public void onMultiClick(View v) {
                // The flag goes on the shared user data object before P22Help starts.
                userData.setIsPayHelp(true);
                Intent intent = new Intent(P90PayDialog.this,P22Help.class);
                P90PayDialog.this.startActivityForResult(intent,0);
            }
        });

        TextView txtpayCnt = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_p90_payCnt"));
        // total_fee is divided by 100 before the 元 suffix: "1999" gives 19.99 and shows "19.99元",
        // while "100" shows "1.0元" because float concatenation keeps one decimal. A non-numeric
        // fee makes parseFloat throw.
        txtpayCnt.setText(Float.parseFloat(userPayData.getTotal_fee()) / 100 + "元");

        TextView txtGoodsName = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_p90_goodsName"));
        txtGoodsName.setText(userPayData.getGoodsName());

        TextView txtpayAccount = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_p90_payAccount"));
        // Shows the bound phone number when there is one, otherwise the user name.
        if(userData.getPhone_no().isEmpty())
            txtpayAccount.setText(userData.getUser_name());
        else
            txtpayAccount.setText(userData.getPhone_no());


        TextView txtrealPayCnt = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_p90_realPayCnt"));
        txtrealPayCnt.setText(Float.parseFloat(userPayData.getTotal_fee()) / 100 + "元");

        ImageView imgView = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_p90_aliPay"));
        imgView.setOnClickListener(new OnSdkMultiClickListener(){
            @Override
            public void onMultiClick(View v) {
                // The dialog finishes right after the request call returns, without waiting for a
                // payment result.
                RequestCenter.p90AliPayRequest(P90PayDialog.this);
                P90PayDialog.this.finish();
            }
        });

        imgView = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_p90_wx"));
        imgView.setOnClickListener(new OnSdkMultiClickListener(){
            @Override
            public void onMultiClick(View v) {
                RequestCenter.p90WXPayRequest(P90PayDialog.this);
                P90PayDialog.this.finish();
            }
        });
    }

    public void doOnKeyDown() {

        this.finish();
    }



    public void doOnDestroy() {
    }

    // endregion

}
