/*
 * Shows the stored user name and password from the shared Up2SkyData, and offers help,
 * find-password and login actions. The login button first saves a screenshot of the whole window
 * as a JPEG under external storage and registers it with the media store, then sends the
 * phone/password login request. If write permission is missing, both steps are deferred to
 * onRequestPermissionsResult. There, login always proceeds and the screenshot happens only when
 * the permission was granted. A successful reply updates the user data, persists it and reports to
 * Up2SkySDK.usCallback.
 */
package com.calvonia.up2sky;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvonia.config.ErrcodeConfig;
import com.calvonia.config.permissionCodeConfig;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyUser;
import com.calvonia.utils.Up2SkyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class P03LoginResult extends Up2SkyBaseActivity {
    /**
     * Source of the displayed name and password; a successful login writes age, realname_flag and
     * the old user id back into it.
     */
    private Up2SkyData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p03loginresult");
    }

    @Override
    public void initData() {
        userData = Up2SkySDK.getUserData();
    }

    @Override
    public void initView() {
        ImageButton btnReturn = findViewById(MResource.getIdByName(this, "id", "btn_p03_return"));
        btnReturn.setOnTouchListener(this);
        btnReturn.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });

        ImageButton btnHelp = findViewById(MResource.getIdByName(this, "id", "btn_p03_help"));
        btnHelp.setOnTouchListener(this);
        btnHelp.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P03LoginResult.this, P22Help.class);
                startActivityForResult(intent,0);
            }
        });

        TextView  showUserName = findViewById(MResource.getIdByName(this,"id","txt_p03_userName"));
        // These text views are part of the window the screenshot captures.
        showUserName.setText(userData.getUser_name());

        TextView showPassword = findViewById(MResource.getIdByName(this,"id","txt_p03_password"));
        showPassword.setText(userData.getPassword());

        ImageButton btnLogin = findViewById(MResource.getIdByName(this, "id", "btn_p03_login"));
        btnLogin.setOnTouchListener(this);
        btnLogin.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Without write permission, the request is made and both screenshot and login wait
                // for the permission result; with it, the screenshot is taken before the login
                // request.
                if(ContextCompat.checkSelfPermission(P03LoginResult.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(P03LoginResult.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCodeConfig.REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    screenshot();
                    doLogin();
                }
            }
        });

        ImageButton btnFindPassword = findViewById(MResource.getIdByName(this, "id", "btn_p03_findpassword"));
        btnFindPassword.setOnTouchListener(this);
        btnFindPassword.setOnClickListener(new OnSdkMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(P03LoginResult.this, P10FindPwd.class);
                intent.putExtra("oldActivityName", "P03LoginResult");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array, as a cancelled request reports, still counts as this
        // request. Login proceeds either way, and only the screenshot depends on a grant; other
        // request codes go to the superclass.
        if (requestCode == permissionCodeConfig.REQUEST_WRITE_EXTERNAL_STORAGE
                && (permissions.length == 0 || permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                screenshot();
            }
            doLogin();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //截屏
    private void screenshot(){
        // The decor view covers the whole window, title and inputs included.
        View dView = getWindow().getDecorView();
        Bitmap bitmap = getViewBitmap(dView);
        if (bitmap == null) {
            return;
        }
        saveImageToGallery(this, bitmap);
    }

    /**
     * Renders the view through its drawing cache with a transparent background. It restores the
     * view's own cache flag and background colour on both the null and success paths. It returns
     * null when no cache bitmap could be built.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        //能够生成这个view视图
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache built earlier with another background colour is thrown away so the rebuild uses
        // the transparent one.
        if (color != Color.TRANSPARENT) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // A copy is taken because the cache is destroyed on the next line.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * 保存图片二进制数据到本地相册
     */
    private void saveImageToGallery(Context context, Bitmap bitmap) {
        // Images go to a "uPic" folder at the root of external storage, created on first use.
        File path = new File(Environment.getExternalStorageDirectory() ,"uPic");
        if (!path.exists()){
            path.mkdir();
        }

        // The current time in milliseconds gives each screenshot its own file name.
        String fileName = System.currentTimeMillis() + ".jpg";

        File file = new File(path, fileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // The stream is closed by try-with-resources; write errors are only logged and the
            // media-store insert is still attempted.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Adds the saved file to the media store under the file name as title; a missing file
            // is only logged.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    /**
     * Sends the phone/password request with only a listener. The success path matches P02Login's,
     * except that phone_no is not updated from ext_info.
     */
    private void doLogin(){
        //为请求设置回调监听
        RequestCenter.p05CheckByPhonePwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    JSONObject obj = new JSONObject(responseObj.toString());
                    if (obj.has("err_desc")) {
                        Toast.makeText(P03LoginResult.this, obj.getString("err_desc"), Toast.LENGTH_SHORT).show();
                    }
                    if (obj.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_PWD_SUCCESS) || obj.getString("err_code").equals(ErrcodeConfig.ERR_CODE_LOGIN_SUCCESS)) {
                        // Missing uid or token after a success code reports
                        // ERR_CODE_INVALID_JSONDATA and leaves the screen open.
                        if (!obj.has("uid") || !obj.has("token")) {
                            Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSONDATA));
                            return;
                        }
                        if (obj.has("age")) {
                            userData.setAge(obj.getString("age"));
                        }
                        if(obj.has("realname_flag")){
                            userData.setRealname_flag(obj.getString("realname_flag"));
                            Up2SkySDK.doBandAuth();
                        }
                        String uid = String.valueOf(obj.getLong("uid"));
                        userData.setOldUserId(uid);
                        String token = obj.getString("token");
                        // ext_info is required, since getString throws without it and the catch
                        // reports ERR_CODE_INVALID_JSON; it is saved as-is.
                        String ext_info = obj.getString("ext_info");
                        Up2SkyUtil.doSaveUserDataToFile(P03LoginResult.this, uid, token, ext_info);
                        Up2SkyUser user = new Up2SkyUser();
                        user.setUid(uid);
                        user.setUserName(uid);
                        user.setToken(token);
                        user.setLoginType(1);
                        Up2SkySDK.usCallback.onSuccess(user, obj.getInt("err_code"));
                        Up2SkySDK.checkDeleteAccount();
                        finish();
                    } else {
                        Up2SkySDK.usCallback.onError(obj.getInt("err_code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Up2SkySDK.usCallback.onError(Integer.parseInt(ErrcodeConfig.ERR_CODE_INVALID_JSON));
                }
            }
            @Override
            public void onFailure(Object reasonObj) {
                // A network failure here only shows a toast; usCallback is not called.
                Toast.makeText(P03LoginResult.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void doOnDestroy() {

    }

    @Override
    public void doOnKeyDown() {
        // The back key just closes this screen without starting another.
        finish();
    }
}
