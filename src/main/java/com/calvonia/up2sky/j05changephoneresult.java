/*
 * Last step of changing the bound phone: shows the result and offers three ways out. The return
 * button just closes this screen, while the close and OK buttons both open j01usercenter and then
 * finish, so going back from the user center does not land here. onResume repeats initView after
 * its first run, and since this screen starts no timer or request, doOnDestroy has nothing to
 * stop.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;

//更换中心-绑定手机-更换结果
public class j05changephoneresult extends Up2SkyBaseActivity
{
    private Up2SkyData userData;

    /**
     * Set by the first initView, so that later onResume calls rebuild the button listeners.
     */
    private Boolean  isInit = false;


    @Override
    public int  initLayout()
    {
        return MResource.getIdByName(this,"layout","j05changephoneresult");
    }

    @Override
    public void  initView()
    {
        isInit = true;

        //返回
        ImageButton btnReturn = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_return"));
        // Each button is wired only if the layout contains it.
        if (btnReturn != null)
        {
            btnReturn.setOnTouchListener(this);
            btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    finish();
                }
            });
        }

        //返回用户中心
        ImageButton btnClose = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_close"));
        if (btnClose != null)
        {
            btnClose.setOnTouchListener(this);
            btnClose.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // The user center starts before this screen finishes, so back from it skips
                    // the result.
                    Intent intent = new Intent(j05changephoneresult.this, j01usercenter.class);
                    startActivityForResult(intent, 0);
                    finish();
                }
            });
        }

        //返回用户中心
        ImageButton btnOk = (ImageButton)findViewById(MResource.getIdByName(this,"id","btn_ok"));
        if (btnOk != null)
        {
            btnOk.setOnTouchListener(this);
            btnOk.setOnClickListener(new OnSdkMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(j05changephoneresult.this, j01usercenter.class);
                    startActivityForResult(intent, 0);
                    finish();
                }
            });
        }
    }

    @Override
    public void  initData()
    {
        userData = Up2SkySDK.getUserData();

    }

    @Override
    public void  doOnKeyDown()
    {
        finish();
    }

    @Override
    public  void  onResume()
    {
        super.onResume();
        if ( isInit )
            initView();
    }

    @Override
    public  void  doOnDestroy()
    {

    }
}
