/*
 * Hosts the Unity player as the game's Android activity and bridges it to the WfSdk platform SDK
 * and to local helper classes. onCreate builds the helpers, creates the UnityPlayer as the content
 * view, sets bolInit, initializes WfSdk and then lays a splash image over the player until
 * CloseSplash removes it. Lifecycle, input and result callbacks are forwarded to the Unity player,
 * guarded by bolInit, and to WfSdk. The remaining public methods are entry points that
 * OnChannelId's log names as called from the Unity side. Many of them parse a JSON string, pass
 * its fields to WfSdk, and log and swallow any parse failure.
 */
package com.fenvatia.game;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.fenvatia.wf.WfSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.calvonia.up2sky.Up2SkySDK;
import com.calvonia.utils.ImageToGallery;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Filled from the application info in onCreate and only logged afterwards.
     */
    private String packageName = "";

    /**
     * Static, so the static entry points and Toast calls can reach an activity; each onCreate
     * overwrites it with the newest instance.
     */
    private static Context mContext;
    ImageManage mImgManage = null;
    PhonePower mPower = null;
    /**
     * Static but rebuilt on every onCreate, so OnInstallApk uses the helper bound to the latest
     * activity.
     */
    private static InstallApk mApk;

    protected UnityPlayer mUnityPlayer;
    /**
     * Cached once in onCreate as a decimal string; it stays "0" before that and also when the
     * package lookup in getVersionCode fails.
     */
    private String VersionCode = "0";
    /**
     * Becomes true only after the UnityPlayer exists and is the content view, so the guarded
     * callbacks below never reach a player that has not been created.
     */
    boolean bolInit = false;
    /**
     * Splash overlay on top of the Unity view; null means none is shown, which onShowSplash and
     * CloseSplash both test.
     */
    private ImageView bgView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = this.getApplicationInfo().packageName;
        Log.i("ceaponFire3D", "sPackageName: " + packageName);
        // Window features must be requested before setContentView further down, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        // Assigned before the helpers are built so they and the static methods can reach this
        // activity.
        mContext = this;
        VersionCode = Integer.toString(getVersionCode(this));
        Log.i("ceaponFire3D", "VersionCode: " + VersionCode);


        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        mImgManage = new ImageManage(UnityPlayerActivity.this);
        mPower = new PhonePower(UnityPlayerActivity.this);
        mApk = new InstallApk(UnityPlayerActivity.this);
        // requestFocus below lets key events reach the Unity view, which dispatchKeyEvent and the
        // onKey handlers feed.
        mUnityPlayer = new UnityPlayer(this);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        bolInit = true;

        WfSdk.InitSDK(this);

        // Runs after setContentView because the splash is added as a child of mUnityPlayer.
        onShowSplash();

    }


    // The back key is ignored.
    @Override
    public void onBackPressed() {
    }

    /**
     * Shows the splash only once while bgView is set. The drawable is looked up by name at
     * runtime; if it is not found, getIdentifier returns 0 and setBackgroundResource(0) leaves the
     * view without a background. Any failure is only logged.
     */
    public void onShowSplash() {
        if (bgView != null) return;
        try {
            Resources resource = UnityPlayer.currentActivity.getResources();
            bgView = new ImageView(UnityPlayer.currentActivity);
            int splashID = resource.getIdentifier("fzl", "drawable", UnityPlayer.currentActivity.getPackageName());
            bgView.setBackgroundResource(splashID);
            //设置开屏图片显示效果为拉伸
            bgView.setScaleType(ImageView.ScaleType.FIT_XY);
            mUnityPlayer.addView(bgView);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ceaponFire3D", "onShowSplash Err : e=" + e.getMessage());
        }
    }


    /**
     * Checks bgView on the caller's thread but removes the view on the UI thread, where view
     * changes must happen. Clearing bgView afterwards lets onShowSplash show the splash again
     * later.
     */
    public void CloseSplash() {
        try {
            if (bgView == null) return;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUnityPlayer.removeView(bgView);
                    bgView = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ceaponFire3D", "CloseSplash Err e=" + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the latest intent available through getIntent().
        setIntent(intent);

        WfSdk.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The SDK is notified first, then super runs, then the Unity player is shut down if it was
        // created.
        WfSdk.onDestroy(this);
        super.onDestroy();
        if (bolInit) {
            if (mUnityPlayer != null) {
                mUnityPlayer.quit();
            }
        }
        setUserUniqueID(null);
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        if (bolInit) {
            if (mUnityPlayer != null) {
                mUnityPlayer.pause();
            }
        }
        // The Unity player is paused before the SDK hears of it; onResume below uses the same
        // order.
        WfSdk.onPause(this);
    }


    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        if (bolInit) {
            if (mUnityPlayer != null) {
                mUnityPlayer.resume();
            }
        }
        WfSdk.onResume(this);
    }

    // Forward configuration changes to Unity.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bolInit) {
            if (mUnityPlayer != null) {
                mUnityPlayer.configurationChanged(newConfig);
            }
        }
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (bolInit) {
            if (mUnityPlayer != null) {
                mUnityPlayer.windowFocusChanged(hasFocus);
            }
        }
    }

    // Inject ACTION_MULTIPLE key events directly into Unity.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (bolInit) {
            // Only ACTION_MULTIPLE events go straight to Unity. Other key actions take the normal
            // dispatch, which reaches onKeyDown and onKeyUp below when no view consumes them, and
            // those inject the event as well.
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null) {
                return mUnityPlayer.injectEvent(event);
            } else
                return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns whether Unity handled the event; super is not called, so the default key
        // handling of Activity is skipped.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch and generic motion events go to Unity unguarded, so they rely on onCreate having
        // created mUnityPlayer.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only logs; nothing is released on low memory.
        if (bolInit) {
            if (mUnityPlayer != null) {
                Log.i("ceaponFire3D", "mUnityPlayer to onLowMemory: ");
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (bolInit) {
            if (mUnityPlayer != null) {
                // Only TRIM_MEMORY_RUNNING_CRITICAL is logged; other trim levels pass silently.
                if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
                    Log.i("ceaponFire3D", "mUnityPlayer to onTrimMemory: ");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WfSdk.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WfSdk.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WfSdk.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImageManage sees every activity result first, including ones meant for the SDK, and
        // WfSdk then gets the same result.
        ImageManage.getRealPathFromUri(mContext, requestCode, resultCode, data);
        WfSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results, such as ImageManage.REQUEST_WRITE_STORAGE from SaveImageByBitMap, go
        // to the image helper.
        mImgManage.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Sends Unity a channel message, e.g.
     * {"eventName":"channel","channelId":4106,"channelSign":"android",...}. The id is parsed from
     * a literal so it is stored as a JSON number. The message is sent even if a put failed,
     * carrying whatever fields were added.
     */
    public void OnChannelId() {
        Log.i("ceaponFire3D", "u3d use java func OnOperate channelId ");

        //加入json参数
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("eventName", "channel");
            jsonBody.put("channelId", Integer.parseInt("4106"));
            jsonBody.put("channelSign","android");
            jsonBody.put("fullChannelId", getApplication().getPackageName());
            jsonBody.put("deviceId", WfSdk.GetDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonTools.onSendMsgToUnity(jsonBody.toString());
    }

    public void OnInstallApk(String path) {
        mApk.OnInstallApk(path);
    }

    public String OnMonitorBatteryState() {
        return mPower.MonitorBatteryState();
    }

    /**
     * Fetches the id from WfSdk on every call and logs it; nothing is cached.
     */
    public String OnGetDeviceID() {
        String mDeviceId = WfSdk.GetDeviceId();
        Log.d("ceaponFire3D", "=========mDeviceId========mDeviceId =" + mDeviceId);
        return mDeviceId;
    }


    public void TakePhotoImage() {
        mImgManage.TakePhotoImage();
    }


    public final void LoginRequest() {
        WfSdk.LoginRequest();
    }


    public final void LogoutRequest() {
        WfSdk.LogoutRequest();
    }

    //退出游戏
    public void ExitRequest() {
        Log.d("ceaponFire3D", "===ExitRequset====");
        WfSdk.SdkExitRequest();
    }


    /**
     * Payment entry point. Every key must be present, or getString/getInt throws and no payment is
     * requested. getInt also accepts numeric strings, so "yuan":"6" becomes 6. Note the argument
     * order WfSdk expects: role name and level come before product id, price and product name.
     */
    public static final void HandRequest(String argJson) {
        try {

            JSONObject jsonObject = new JSONObject(argJson);
            String accountId = jsonObject.getString("aid");
            String serverId = jsonObject.getString("serverid");
            String pid = jsonObject.getString("pid");
            String productId = jsonObject.getString("productId");
            String name = jsonObject.getString("productName");
            int yuan = jsonObject.getInt("yuan");
            String roleName = jsonObject.getString("playername");
            int lvl = jsonObject.getInt("playerlvl");

            Log.d("ceaponFire3D", "PayRequest========aid" + accountId + ";serverid" + serverId + ";pid" + pid + ":yuan" + yuan);
            WfSdk.PayRequest(accountId, serverId, pid, roleName, lvl, productId, yuan, name);

        } catch (Exception e) {
            Log.d("ceaponFire3D", "PayRequest=====errrrrr===" + e.getMessage());
            e.printStackTrace();
        }

    }

    public static final void setTouTiaoUseRegister(String argRegister) {

    }

    public static final void setTouTiaoPurchase(String param) {

    }


    public final void InitSDK() {

    }

    public void setUserUniqueID(String argString) {


    }

    public void setRegisterWithAccountID() {
        Log.d("ceaponFire3D", "=====setRegisterWithAccountID===");
        WfSdk.setRegisterWithAccountID();
    }

    public void setLoginSuccessBusiness() {
        Log.d("ceaponFire3D", "=====setLoginSuccessBusiness===");
        WfSdk.setLoginSuccessBusiness();
    }

    public static final void SetAccountInfo(String argAccountInfo) {

    }

    public static final void setUpLoadParam(String argUpLoadParam) {
        try {
            JSONObject jsonObject = new JSONObject(argUpLoadParam);
            jsonObject.getString("eventName");
            jsonObject.getString("pushData");

        } catch (Exception e) {
            Log.d("ceaponFire3D", "UpLoadParam=====errrrrr===" + e.getMessage());
            e.printStackTrace();
        }
    }

    public final void SetAmsRoot(String param) {
        Up2SkySDK.setAmsRoot(param);
    }


    public byte[] GetLogoByte() {
        return mImgManage.getFromRawLogo();
    }


    /**
     * Delegates to PermissionsRequest with the permission name passed in, e.g.
     * Manifest.permission.WRITE_EXTERNAL_STORAGE.
     */
    public boolean CheckHasPermission(String param) {

        return PermissionsRequest.hasPermission(UnityPlayerActivity.this, param);
    }

    /**
     * All nine keys are read with getString, which turns numbers into text, so "roleLevel":12 is
     * reported as "12". If any key is missing, the whole report is dropped and only the error is
     * logged.
     */
    public final void ReportRoleInfo(String param) {
        Log.d("ceaponFire3D", "ReportRoleInfo===start!!!");
        String aid;
        String serverId;

        String serverName;
        String roleId;
        String roleName;
        String roleLevel;

        String remainCoin;
        String roleCtiem;
        String reportType;
        try {

            JSONObject jsonObject = new JSONObject(param);
            aid = jsonObject.getString("aid");
            serverId = jsonObject.getString("serverId");


            serverName = jsonObject.getString("serverName");
            roleId = jsonObject.getString("roleId");
            roleName = jsonObject.getString("roleName");
            roleLevel = jsonObject.getString("roleLevel");

            remainCoin = jsonObject.getString("remainCoin");
            roleCtiem = jsonObject.getString("roleCtiem");
            reportType = jsonObject.getString("reportType");
            WfSdk.ReportRoleInfo(aid, serverId, serverName, roleId, roleName, roleLevel, remainCoin, roleCtiem, reportType);

        } catch (Exception e) {
            Log.d("ceaponFire3D", "ReportRoleInfo=====errrrrr===" + e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * The parameter is ignored; the call only tells WfSdk that loading finished.
     */
    public static final void LoadingComple(String param) {
        WfSdk.LoadingComple();

    }

    public static final void loadAdEx(final String type) {
        WfSdk.loadAds(type);
    }

    public final void RefreshPhoto(String param) {
        mImgManage.refreshPhotos(param);
    }

    /**
     * The "byte" field is Base64 without line breaks. Bad Base64 or a missing key throws and ends
     * in the catch. When WfSdk reports no authorization, the same image and message go to doAuth
     * instead of the share call.
     */
    public final void WBShare(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String imgbyte = jsonObject.getString("byte");
            String mess = jsonObject.getString("mess");
            byte[] bytes = Base64.decode(imgbyte.getBytes(), Base64.NO_WRAP);
            if(bytes != null && mess != null){
                Log.i("wb", "WBShare: do func");
                if(WfSdk.checkAuth()){
                    Log.i("wb", "WBShare: share");
                    WfSdk.doWBShare(bytes, mess);
                }else{
                    Log.i("wb", "WBShare: unity doAuth");
                    WfSdk.doAuth(bytes, mess);
                }
            }
        } catch (Exception exception) {
            Log.i("wb", "数据缺失");
        }
    }

    public final void QQShare(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String filepath = jsonObject.getString("filepath");
            String type = jsonObject.getString("type");
            String mess = jsonObject.getString("mess");
            Log.i("ceaponFire3D", "QQShare:filepath: " + filepath + ", type: " + type + ", mess:" + mess);
            // type "1" goes to doQQShare, and any other integer goes to doShareQzone. A
            // non-numeric type throws NumberFormatException, which is caught, so nothing is
            // shared.
            int ntype = Integer.parseInt(type);
            if(ntype == 1){
                WfSdk.doQQShare(filepath, mess);
            }else{
                WfSdk.doShareQzone(filepath, mess);
            }

        } catch (Exception exception) {
            Log.i("ceaponFire3D", "数据缺失"+ exception);
        }
    }

    public final void WXShare(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String imgbyte = jsonObject.getString("byte");
            String type = jsonObject.getString("type");
            String mess = jsonObject.getString("mess");
            // The type string is passed to the SDK unparsed; only the image is decoded here.
            WfSdk.doWXShare(Base64.decode(imgbyte.getBytes(), Base64.NO_WRAP), type, mess);
        } catch (Exception exception) {
            Log.i("ceaponFire3D", "数据缺失"+ exception);
        }
    }

    /**
     * Copies the text as a plain-text clip and confirms it with a short toast.
     */
    public final void CopyTextToClipboard(String text) {
        // 要复制的内容
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(mContext, "复制角色信息成功", Toast.LENGTH_SHORT).show();
    }

    public final static void CustomCommand(String param){
        Log.d("ceaponFire3D", "CustomCommand:  " + param);
        WfSdk.CustomCommand(param);
    }

    /**
     * Decodes a Base64 image and saves it to the gallery. Without write permission nothing is
     * saved. On MIUI the user only sees a toast; elsewhere the permission is requested. Both paths
     * then show the failure toast and return, so after a grant the game must call this method
     * again.
     */
    public final void SaveImageByBitMap(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String imgbyte = jsonObject.getString("byte");

            byte[] bytes = Base64.decode(imgbyte.getBytes(), Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            boolean hasWritePermission = PermissionsRequest.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!hasWritePermission) {
                Log.i("ceaponFire3D", "缺少相册权限");

                if (OSUtils.isMiui()) {
                    Toast.makeText(mContext, "获取不到相册读写权限，请修改设备权限", Toast.LENGTH_SHORT).show();
                } else {
                    // 请求获取存储空间读写权限
                    ActivityCompat.requestPermissions((Activity) UnityPlayerActivity.mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, ImageManage.REQUEST_WRITE_STORAGE);
                }

                Toast.makeText(mContext, "保存失败，前往设置打开无极仙途存储权限", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only when write permission is already held.
            ImageToGallery.saveImageToGalleryByBitmap(mContext, bitmap);
            Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception exception) {
            Log.i("wb", "数据缺失");
        }
    }


    public final void OpenAdminCenter() {
        WfSdk.OpenAdminCenter();
    }


    /**
     * Splits on a literal "|", which must be escaped because split takes a regex. For example,
     * "GetVersionCode|x" gives parts[0] = "GetVersionCode" and returns the cached version code;
     * any other command returns an empty string.
     */
    public String GetCustomCommand(String param){
        Log.d("ceaponFire3D", "---------->GetCustomCommand:" + param);

        String []parts= param.split("\\|");
        if(parts.length >0 && parts[0].equals("GetVersionCode")){
            return GetVersionCode();
        }
        return "";
    }


    /**
     * Reads the integer versionCode of this package. If the package cannot be found it returns 0,
     * which onCreate stores as "0".
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            return 0;
        }
    }


    /**
     * Returns the value cached in onCreate rather than querying the package manager again.
     */
    public final String GetVersionCode() {
        Log.d("ceaponFire3D", "GetVersionCode:" + VersionCode);
        return VersionCode;
    }

}
