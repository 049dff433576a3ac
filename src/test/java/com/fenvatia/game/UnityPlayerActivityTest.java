/*
 * Calls the game activity's bridge methods the way the engine does and checks what comes back by
 * reading Robolectric's captured log. Messages under the "Unity" tag that start with the bridge
 * prefix are parsed as JSON and picked by eventName. The tests cover splash and lifecycle, login
 * through the SDK, user center, logout, exit and pay, then device, battery and version queries,
 * photos, shares, clipboard, install and reports. Rule tests at the end check missing keys,
 * missing share targets and refused storage. Share targets are registered with the shadow package
 * manager before a share, and the logo raw resource supplies image bytes both as Base64 and as a
 * cache file.
 */
package com.fenvatia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonia.config.Up2SkyConfig;
import com.calvonia.testsupport.SdkTestBase;
import com.calvonia.up2sky.P04CheckByPhone;
import com.calvonia.up2sky.P20CheckByCode;
import com.calvonia.up2sky.P90PayDialog;
import com.calvonia.up2sky.R;
import com.calvonia.up2sky.Up2SkySDK;
import com.calvonia.up2sky.j01usercenter;
import com.calvonia.utils.ImageToGallery;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyUtil;
import com.calvonia.verifycode.VerifyCodeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The game's bridge, called as Unity calls it, read back from what reaches Unity. */
public class UnityPlayerActivityTest extends SdkTestBase {
    /**
     * Prefix of every bridge message in the log; message and count strip it before reading the
     * JSON.
     */
    private static final String TO_UNITY = "SDKManager.OnSDKMessage: ";
    /**
     * The %s slot takes an extra key: with playerlvl the pay screen opens, and with nothing the
     * request pays nothing; ext_info joins aid, productId and serverid, giving "5-p60-2".
     */
    private static final String PAY = "{\"aid\":\"5\",\"serverid\":\"2\",\"pid\":\"9\",\"productId\":\"p60\","
            + "\"productName\":\"元宝 x60\",\"yuan\":6,\"playername\":\"hero\"%s}";
    /**
     * The application is the one whose permissions, settings, packages and content resolver the
     * tests change and read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashUntilLoadedAndLifecycleReachesUnityAndSdk() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity act = controller.get();
        // While loading, a single splash child drawn from fzl covers the player view;
        // LoadingComple removes it.
        assertEquals(1, act.mUnityPlayer.getChildCount());
        assertEquals(R.drawable.fzl, shadowOf(act.mUnityPlayer.getChildAt(0).getBackground()).getCreatedFromResId());
        assertTrue(unityLog().contains("resume"));
        assertEquals(act, Up2SkySDK.getMainAct()); // WfSdk.InitSDK
        // Starting the activity caches two ads on its own.
        await(() -> count("adCached") == 2);

        UnityPlayerActivity.LoadingComple("");
        assertEquals(0, act.mUnityPlayer.getChildCount());
        assertNotNull(message("loadingComplete"));
        act.onShowSplash();
        act.CloseSplash();
        // Showing and closing the splash after loading leaves the player view empty.
        assertEquals(0, act.mUnityPlayer.getChildCount());

        controller.pause().stop().destroy();
        List<String> log = unityLog();
        assertTrue(log.contains("pause"));
        // Destroying ends with quit as the very last message.
        assertEquals("quit", log.get(log.size() - 1));
    }

    @Test
    public void loginUserCenterLogoutAndExit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        act.LoginRequest();
        P04CheckByPhone p04 = follow(P04CheckByPhone.class);
        ((CheckBox) view(p04, "checkBox")).setChecked(true);
        ((EditText) view(p04, "editTxt_p04_phoneNo")).setText("13600000002");
        view(p04, "btn_p04_login").performClick();
        P20CheckByCode p20 = follow(P20CheckByCode.class);
        ((EditText) ((VerifyCodeView) view(p20, "verify_code_view")).getChildAt(0)).setText(server.lastCode("13600000002"));
        await(() -> message("loginSuccess") != null);
        JSONObject login = message("loginSuccess");
        assertEquals(3300, login.getInt("code"));
        // The uid sent to the engine equals oldUserId in the user file the login saved.
        assertEquals(new JSONObject(Up2SkyUtil.doLoadUserDataFromFile(act)).getString("oldUserId"), login.getString("uid"));
        assertFalse(login.getString("token").isEmpty());

        act.OpenAdminCenter();
        assertEquals(j01usercenter.class.getName(), peekStarted().getComponent().getClassName());
        assertNotNull(message("openAdminCenter"));

        act.LogoutRequest();
        await(() -> message("logoutSuccess") != null);
        assertEquals(4000, message("logoutSuccess").getInt("code"));

        act.ExitRequest();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is run so the exit posted after the confirm button can happen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(message("exit"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void handRequestOpensSdkPay() {
        start(UnityPlayerActivity.class);
        UnityPlayerActivity.HandRequest(String.format(PAY, ",\"playerlvl\":12"));
        P90PayDialog dialog = follow(P90PayDialog.class);
        // The yuan amount of 6 is shown as "6.0元".
        assertEquals("6.0元", ((TextView) view(dialog, "txt_p90_payCnt")).getText().toString());
        assertEquals("元宝 x60", ((TextView) view(dialog, "txt_p90_goodsName")).getText().toString());
        assertEquals("5-p60-2", Up2SkySDK.getUserPayData().getExt_info());
    }

    @Test
    public void channelIdToUnity() throws Exception {
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        act.OnChannelId();
        JSONObject channel = message("channel");
        // channelId is sent as a JSON number, so get rather than getString is compared with 4106.
        assertEquals(4106, channel.get("channelId"));
        assertEquals("android", channel.getString("channelSign"));
        assertEquals(app.getPackageName(), channel.getString("fullChannelId"));
        assertEquals(act.OnGetDeviceID(), channel.getString("deviceId"));
    }

    @Test
    public void deviceIdBatteryVersionAndPermission() throws Exception {
        // A fixed ANDROID_ID makes the device id known in advance.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 37;
        // A sticky battery broadcast of level 40 on a scale of 200 while charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        UnityPlayerActivity act = start(UnityPlayerActivity.class);

        assertEquals("a1b2c3d4", act.OnGetDeviceID());
        JSONObject battery = new JSONObject(act.OnMonitorBatteryState());
        // The level is scaled to a percentage: 40 * 100 / 200 = 20.
        assertEquals(20, battery.getInt("level"));
        assertTrue(battery.getBoolean("charging"));
        assertEquals("37", act.GetVersionCode());
        // The custom query is split on '|' and its first part picks the answer, so the "x" after
        // GetVersionCode is ignored.
        assertEquals("37", act.GetCustomCommand("GetVersionCode|x"));
        assertFalse(act.CheckHasPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(act.CheckHasPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void photos() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        act.TakePhotoImage();
        Intent pick = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = logoFile(act);
        // The picked file's path is sent back as the takePhoto path.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), message("takePhoto").getString("path"));

        act.RefreshPhoto(picked.getPath());
        assertEquals(Set.of(picked.getPath()), ShadowMediaScannerConnection.getSavedPaths());

        act.SaveImageByBitMap("{\"byte\":\"" + logoBase64(act) + "\"}");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.InsertStatement saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        // The Base64 bytes are saved through MediaStore into Pictures/fzl, with the toast
        // reporting success.
        assertEquals("Pictures/fzl", saved.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // a view not laid out yet has no image to save, and nothing is stored
        ImageToGallery.saveImageToGalleryByView(act, new View(act));
        // The insert list still holds only the earlier image.
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());

        try (InputStream raw = act.getResources().openRawResource(R.raw.logo)) {
            // GetLogoByte returns exactly the bytes of the raw logo resource.
            assertArrayEquals(raw.readAllBytes(), act.GetLogoByte());
        }
    }

    @Test
    public void sharesGoToTheirApps() throws Exception {
        // Only WBShare's package is registered; the other two shares below start their intents
        // without one, while a missing WBShare target only toasts, as a rule test below shows.
        installShareTarget("com.sina.weibo");
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        act.WBShare("{\"byte\":\"" + logoBase64(act) + "\",\"mess\":\"wb text\"}");
        assertShared("com.sina.weibo", "wb text");
        // QQShare reads the image from a file path, where the other two take Base64 bytes.
        act.QQShare("{\"filepath\":\"" + logoFile(act) + "\",\"type\":\"1\",\"mess\":\"qq text\"}");
        assertShared("com.tencent.mobileqq", "qq text");
        act.WXShare("{\"byte\":\"" + logoBase64(act) + "\",\"type\":\"0\",\"mess\":\"wx text\"}");
        assertShared("com.tencent.mm", "wx text");
    }

    @Test
    public void copyToClipboard() {
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        act.CopyTextToClipboard("角色 hero 区 2");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("角色 hero 区 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制角色信息成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installApkOpensInstaller() {
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        // The path becomes a file URI with the package-archive MIME type.
        act.OnInstallApk("/sdcard/Download/game.apk");
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file:///sdcard/Download/game.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void reportsCustomCommandAdsAndAmsRoot() throws Exception {
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        act.ReportRoleInfo("{\"aid\":\"5\",\"serverId\":\"2\",\"serverName\":\"s2\",\"roleId\":\"r7\",\"roleName\":\"hero\","
                + "\"roleLevel\":12,\"remainCoin\":30,\"roleCtiem\":\"1700000000\",\"reportType\":\"levelUp\"}");
        act.setRegisterWithAccountID();
        act.setLoginSuccessBusiness();
        List<String> log = gameLog();
        // With no login, reports log uid=0 and an empty user name under the game tag, with the
        // role fields in the order shown.
        assertTrue(log.toString(), log.contains("ReportRoleInfo uid=0, user_name=: aid=5, serverId=2, serverName=s2, roleId=r7, "
                + "roleName=hero, roleLevel=12, remainCoin=30, roleCtiem=1700000000, reportType=levelUp"));
        assertTrue(log.contains("setRegisterWithAccountID uid=0, user_name="));
        assertTrue(log.contains("setLoginSuccessBusiness uid=0, user_name="));

        // Ads and the FCM check wait for the SDK's init answer, which the login request brings.
        act.LoginRequest(); // the SDK's init answer lets ads play and turns the FCM check on
        await(() -> Up2SkySDK.mIsInit && count("adCached") == 2);
        // An ad loaded for the "shop" placement ends in an adReward message.
        UnityPlayerActivity.loadAdEx("shop");
        await(() -> message("adReward") != null);

        // The AMS root set through the bridge is the one Up2SkyConfig hands out afterwards.
        act.SetAmsRoot(server.root() + "/game-ams");
        assertEquals(server.root() + "/game-ams", Up2SkyConfig.getAmsRoot());
        // The check goes through CustomCommand and answers with an fcmError message carrying code
        // 1001.
        UnityPlayerActivity.CustomCommand("ChkFcm|9");
        await(() -> message("fcmError") != null);
        assertEquals(1001, message("fcmError").getInt("code"));
    }

    // ---- rules ----

    @Test
    public void handRequestMissingKeyPaysNothing() {
        start(UnityPlayerActivity.class);
        // Without playerlvl no screen starts and ext_info stays empty.
        UnityPlayerActivity.HandRequest(String.format(PAY, ""));
        assertNull(peekStarted());
        assertEquals("", Up2SkySDK.getUserPayData().getExt_info());
    }

    @Test
    public void qqShareOtherTypeGoesToQzoneAndWeiboMissingOnlyToasts() throws Exception {
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        // Type 2 sends the QQ share to the qzone package instead.
        act.QQShare("{\"filepath\":\"" + logoFile(act) + "\",\"type\":\"2\",\"mess\":\"zone text\"}");
        assertShared("com.qzone", "zone text");
        act.WBShare("{\"byte\":\"" + logoBase64(act) + "\",\"mess\":\"wb text\"}");
        assertEquals("未安装微博，无法分享", ShadowToast.getTextOfLatestToast());
        assertNull(peekStarted());
    }

    @Test
    public void unknownCustomQueryAnswersEmpty() {
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        // An unknown query and an empty command both answer an empty string.
        assertEquals("", act.GetCustomCommand("GetChannel|x"));
        assertEquals("", act.GetCustomCommand(""));
    }

    @Test
    public void saveImageWithoutPermissionAsksWith110() throws Exception {
        UnityPlayerActivity act = start(UnityPlayerActivity.class);
        act.SaveImageByBitMap("{\"byte\":\"" + logoBase64(act) + "\"}");
        // Without storage permission, saving asks for it with ImageManage's request code, toasts
        // the failure and inserts nothing.
        assertEquals(ImageManage.REQUEST_WRITE_STORAGE, shadowOf(act).getLastRequestedPermission().requestCode);
        assertEquals("保存失败，前往设置打开无极仙途存储权限", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    // ---- helpers ----

    /** The JSON messages that reached Unity with this eventName: the last one, or null. */
    private static JSONObject message(String eventName) {
        // Scans every Unity log item; a later match overwrites an earlier one, so the last is
        // returned.
        JSONObject last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(TO_UNITY)) {
                try {
                    JSONObject json = new JSONObject(item.msg.substring(TO_UNITY.length()));
                    if (eventName.equals(json.getString("eventName"))) {
                        last = json;
                    }
                } catch (Exception e) {
                    // A prefixed message that is not JSON or has no eventName fails the test,
                    // showing the raw text.
                    throw new AssertionError(item.msg, e);
                }
            }
        }
        return last;
    }

    private static long count(String eventName) {
        // Matches by raw text rather than parsing, so a message counts only when eventName is the
        // first key in its JSON.
        return ShadowLog.getLogsForTag("Unity").stream()
                .filter(item -> item.msg.startsWith(TO_UNITY + "{\"eventName\":\"" + eventName + "\"")).count();
    }

    private static List<String> unityLog() {
        return messages("Unity");
    }

    private static List<String> gameLog() {
        // The game's own reports are logged under this tag rather than under Unity.
        return messages("ceaponFire3D");
    }

    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        // Keeps every message under the tag in log order, prefixed ones included.
        ShadowLog.getLogsForTag(tag).forEach(i -> out.add(i.msg));
        return out;
    }

    private void assertShared(String pkg, String text) {
        // Takes the next started activity off the queue, so each share is checked against its own
        // intent.
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pkg, send.getPackage());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    private void installShareTarget(String pkg) throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(pm).installPackage(info);
        ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // Registering a SEND activity for image types lets the share intent resolve to this
        // package.
        shadowOf(pm).addActivityIfNotPresent(share);
        shadowOf(pm).addIntentFilterForActivity(share, filter);
    }

    private static String logoBase64(UnityPlayerActivity act) {
        // NO_WRAP keeps the Base64 on one line, so it can sit inside the JSON string without
        // escaped newlines.
        return Base64.encodeToString(act.GetLogoByte(), Base64.NO_WRAP);
    }

    private static File logoFile(UnityPlayerActivity act) throws Exception {
        // Every call rewrites the same cache file with the logo bytes.
        File file = new File(act.getCacheDir(), "picked.png");
        Files.write(file.toPath(), act.GetLogoByte());
        return file;
    }

    private static View view(Activity act, String id) {
        return act.findViewById(MResource.getIdByName(act, "id", id));
    }
}
