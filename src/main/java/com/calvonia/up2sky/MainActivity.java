/*
 * A demo activity that shows how a game drives the SDK. onCreate loads the layout, calls
 * Up2SkySDK.InitUp2SkySDK with the argument "1" and an empty registration callback, and then wires
 * three buttons. The first button opens login, the second builds an Up2SkyPayData and opens
 * payment, and the third logs out. Each button passes an anonymous callback; most of these only
 * log the outcome under the "MainActivity-->>" tag.
 */
package com.calvonia.up2sky;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calvonia.utils.SDKInitCallBack;
import com.calvonia.utils.Up2SkyCallBack;
import com.calvonia.utils.Up2SkyLogoutCallBack;
import com.calvonia.utils.Up2SkyPayCallBack;
import com.calvonia.utils.Up2SkyPayData;
import com.calvonia.utils.Up2SkyUser;

public class MainActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_main);

        // Initialisation is called before any button listener is attached; the onRegister callback
        // does nothing with the uid it receives.
        Up2SkySDK.InitUp2SkySDK(this, "1", new SDKInitCallBack() {
            @Override
            public void onRegister(String uid) {

            }


        });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Up2SkySDK.showUp2SkySDKLogin(MainActivity.this, false, new Up2SkyCallBack() {
                    @Override
                    public void onSuccess(Up2SkyUser user, int code) {
                        String userId = user.getUid();
                        String name = user.getUserName();
                        // On success, the uid and token are logged.
                        Log.e("MainActivity-->>","onSuccess:"+userId+" "+user.getToken());
                    }

                    @Override
                    public void onError(int code) {
                        Log.e("MainActivity-->>","onError:"+code);
                    }

                    @Override
                    public void onCancel() {
                        Log.e("MainActivity-->>","onCancel");
                    }
                });
            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integer price is converted with String.valueOf for setTotal_fee, so 1 is
                // sent as "1".
                int price = 1;

                String aid = "1";
                String itemId = "1";
                String serverId = "1";
                // extInfo joins aid, itemId and serverId with dashes, here "1-1-1", and is then
                // passed on as ext_info.
                String extInfo = String.format("%s-%s-%s", aid, itemId, serverId);

                Up2SkyPayData data = new Up2SkyPayData();
                data.setAid("1"); // 设置aid
                data.setPid("1"); // 设置联运商ID
                data.setServerId("1"); // 设置服务器ID
                data.setTotal_fee(String.valueOf(price)); // 充值金额
                data.setGoodsName("元宝"); // 道具名
                data.setExt_info(extInfo);

                // Only a successful payment is logged; the error and cancel outcomes do nothing.
                Up2SkySDK.showUp2SkySDKPay(MainActivity.this, data,new Up2SkyPayCallBack() {
                    @Override
                    public void onSuccess(int code) {
                        Log.e("MainActivity-->>","onSuccess:"+code);
                    }

                    @Override
                    public void onError(int code) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });


        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout reports through its own callback type, and all three outcomes are logged.
                Up2SkySDK.doUp2SkySDKLogout(MainActivity.this, new Up2SkyLogoutCallBack() {
                    @Override
                    public void onSuccess(int code) {
                        Log.e("MainActivity-->>","onSuccess:"+code);
                    }

                    @Override
                    public void onError(int code) {
                        Log.e("MainActivity-->>","onError:"+code);
                    }

                    @Override
                    public void onCancel() {
                        Log.e("MainActivity-->>","onCancel");
                    }
                });
            }
        });


    }
}
