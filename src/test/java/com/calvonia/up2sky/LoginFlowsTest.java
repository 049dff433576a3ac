/*
 * Robolectric tests that drive the SDK's login screens the way a user would. Each test starts the
 * demo MainActivity or calls an Up2SkySDK entry point, then finds widgets by resource name through
 * MResource, types into them, taps buttons and takes the next started screen with follow. The
 * shared Login callback records either the logged-in user and code or an error code, and
 * awaitLogin waits for one of them. Accounts and SMS codes come from the SdkTestBase server.
 * replyRoot and closedRoot point the SDK's roots at a canned answer or an unreachable host, and
 * post runs single RequestCenter calls so their JSON can be checked directly.
 */
package com.calvonia.up2sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.request.RequestCenter;
import com.calvonia.testsupport.SdkTestBase;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyCallBack;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyFCMCallBack;
import com.calvonia.utils.Up2SkyLogoutCallBack;
import com.calvonia.utils.Up2SkyUser;
import com.calvonia.utils.Up2SkyUtil;
import com.calvonia.verifycode.VerifyCodeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/**
 * One test per login flow and the demo's buttons, each run from where the flow starts, then the rules they rest on.
 * The account file round trip is the remembered accounts' test; server down is in the server roots' test.
 */
public class LoginFlowsTest extends SdkTestBase {
    /**
     * JUnit builds a new test object for each test, so each test starts with an empty callback.
     * Tests that open a second login in the same method use a fresh Login, so the first error
     * can't satisfy the second wait.
     */
    private final Login cb = new Login();

    @Test
    public void demoButtonsLogInPayAndLogOut() {
        // With READ_PHONE_STATE already granted, the login entry skips the permission screen and
        // goes straight to P04.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.button).performClick();
        P04CheckByPhone p04 = follow(P04CheckByPhone.class);
        ((CheckBox) view(p04, "checkBox")).setChecked(true);
        type(p04, "editTxt_p04_phoneNo", "13700001001");
        tap(p04, "btn_p04_login");
        P20CheckByCode p20 = follow(P20CheckByCode.class);
        VerifyCodeView codeView = (VerifyCodeView) view(p20, "verify_code_view");
        ((EditText) codeView.getChildAt(0)).setText(server.lastCode("13700001001"));
        // The demo logs "onSuccess:" followed by the user id and a space. Seeing that prefix
        // proves that the demo's own callback received the login.
        await(() -> demoLogged("onSuccess:" + Up2SkySDK.getUserData().getOldUserId() + " "));

        // the new account has no real name: Pay sends it to the binding screen, not to paying
        skipStarted();
        main.findViewById(R.id.button2).performClick();
        follow(P15BandAuth.class);

        // button3 logs out. 4000 is the logout success code, the same one logoutClearsSession
        // checks.
        main.findViewById(R.id.button3).performClick();
        await(() -> demoLogged("onSuccess:4000"));
    }

    private static boolean demoLogged(String text) {
        // The match is on the prefix because the logged message carries more text after the
        // expected part.
        return ShadowLog.getLogsForTag("MainActivity-->>").stream().anyMatch(item -> item.msg.startsWith(text));
    }

    @Test
    public void initFieldsGoOutWithRequests() {
        MainActivity main = start(MainActivity.class);
        // The third argument is called after a phone registration with the new user's uid, as
        // registerByPhone shows. This test ignores it.
        Up2SkySDK.InitUp2SkySDK(main, "7", phone -> { });
        Up2SkyData data = Up2SkySDK.getUserData();
        // Init fills the platform and device fields from android.os.Build before any request, so
        // they can go out with it.
        assertEquals("android", data.getPlatform());
        assertEquals(Build.MODEL, data.getDevice_type());
        assertEquals(Build.VERSION.RELEASE, data.getOs_version());

        Up2SkySDK.showUp2SkySDKLogin(main, false, cb);
        // The permission is not granted here, so the login entry stops at P27.
        follow(P27ApplyPermission.class);
        // the server builds app_id from the appid the init request carried
        assertEquals(7, Up2SkySDK.getUserGameInfo().getApp_id());
    }

    @Test
    public void loginEntryAsksPhoneStateOnceThenPhoneScreen() {
        MainActivity main = start(MainActivity.class);
        Up2SkySDK.showUp2SkySDKLogin(main, false, cb);
        P27ApplyPermission ask = follow(P27ApplyPermission.class);
        // The login entry's init answer turns on isBS and carries the QQ contact. qq_url ends with
        // "uin=" followed by that same number.
        assertTrue(Up2SkySDK.getUserData().isBS());
        assertEquals("123456", Up2SkySDK.getUserGameInfo().getQq());
        assertTrue(Up2SkySDK.getUserGameInfo().getQq_url().endsWith("uin=123456"));
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);

        // Even a denial finishes P27 and moves on to phone login, so the flow goes on without the
        // permission.
        ask.onRequestPermissionsResult(P27ApplyPermission.REQUEST_CODE_ASK_PERMISSIONS,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ask.isFinishing());
        follow(P04CheckByPhone.class);

        // asked once: the next login goes straight to the phone screen
        Up2SkySDK.showUp2SkySDKLogin(main, false, cb);
        follow(P04CheckByPhone.class);
    }

    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        P04CheckByPhone p04 = openP04();
        ((CheckBox) view(p04, "checkBox")).setChecked(true);
        type(p04, "editTxt_p04_phoneNo", "13700001004");
        tap(p04, "btn_p04_login");
        P20CheckByCode p20 = follow(P20CheckByCode.class);
        // The shown number keeps the first three and last four digits and masks the middle four,
        // so 13700001004 becomes 137****1004.
        assertEquals("137****1004", ((TextView) view(p20, "txt_p20_phoneno")).getText().toString());

        VerifyCodeView codeView = (VerifyCodeView) view(p20, "verify_code_view");
        ((EditText) codeView.getChildAt(0)).setText(server.lastCode("13700001004"));
        awaitLogin();
        // 3300 marks a login by SMS code. Password login gives 3000 and registration 3100, as the
        // other tests assert.
        assertEquals(3300, cb.code);
        // The account file is JSON. "oldUserId" holds the last uid, and each uid key holds a
        // '#'-separated record whose last two fields are the phone and the token.
        JSONObject file = new JSONObject(Up2SkyUtil.doLoadUserDataFromFile(p20));
        assertEquals(cb.user.getUid(), file.getString("oldUserId"));
        assertTrue(file.getString(cb.user.getUid()).endsWith("#13700001004#" + cb.user.getToken()));
    }

    @Test
    public void passwordLoginOnPhoneTab() {
        String uid = server.addAccount("pwdlogin1", "pass1234", "13700001005");
        P02Login p02 = openP02();
        type(p02, "editTxt_p02_phoneno", "13700001005");
        type(p02, "editTxt_p02_phone_password", "pass1234");
        // The eye button swaps in HideReturnsTransformationMethod, which shows the password as
        // plain text.
        tap(p02, "btn_p02_hide_phone_pwd");
        assertTrue(((EditText) view(p02, "editTxt_p02_phone_password")).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        tap(p02, "btn_p02_phone_login");
        awaitLogin();
        assertEquals(uid, cb.user.getUid());
        assertEquals(3000, cb.code);
        // A successful login closes P02.
        assertTrue(p02.isFinishing());
    }

    @Test
    public void registerByPhone() {
        String[] registered = new String[1];
        P02Login p02 = openP02();
        // Init runs again after P02 is open, so the registration callback below is the one the SDK
        // holds.
        Up2SkySDK.InitUp2SkySDK(Up2SkySDK.getMainAct(), "1", phone -> registered[0] = phone);
        tap(p02, "btn_p02_register");
        P19RegisterByPhone p19 = follow(P19RegisterByPhone.class);
        type(p19, "editTxt_p19_userName", "13700001006");
        tap(p19, "btn_p19_getverifycode");
        await(() -> server.lastCode("13700001006") != null);
        type(p19, "editTxt_p19_verifyCode", server.lastCode("13700001006"));
        type(p19, "editTxt_p19_pwd", "abc12345");
        // A repeat password that does not match is refused with a toast, before any register
        // request goes out.
        type(p19, "editTxt_p19_repeat_pwd", "abc12346");
        tap(p19, "btn_p19_register");
        assertEquals("两次密码不同！", ShadowToast.getTextOfLatestToast());

        type(p19, "editTxt_p19_repeat_pwd", "abc12345");
        idleOneSecond();
        tap(p19, "btn_p19_register");
        awaitLogin();
        assertEquals(3100, cb.code);
        // The registration callback gets the new uid, whatever its parameter is called.
        assertEquals(cb.user.getUid(), registered[0]);
    }

    @Test
    public void findPasswordThenLoginWithIt() {
        String uid = server.addAccount("findpwd1", "oldpass1", "13700001007");
        P02Login p02 = openP02();
        tap(p02, "btn_p02_phone_findPwd");
        P10FindPwd p10 = follow(P10FindPwd.class);
        type(p10, "editTxt_p10_phoneNo", "13700001007");
        tap(p10, "btn_p10_verifyCode");
        await(() -> server.lastCode("13700001007") != null);
        type(p10, "editTxt_p10_verifyCode", server.lastCode("13700001007"));
        type(p10, "editTxt_p10_pwd", "newpass1");
        type(p10, "editTxt_p10_repeatpwd", "newpass1");
        tap(p10, "btn_p10_findpwd");
        P21FindPwdResult p21 = follow(P21FindPwdResult.class);
        // Confirming on P21 logs in with the new password. That gives 3000, the password-login
        // code.
        tap(p21, "btn_p21_ok");
        awaitLogin();
        assertEquals(uid, cb.user.getUid());
        assertEquals(3000, cb.code);
    }

    @Test
    public void rememberedAccountsListedAndRememberedOneLogsIn() throws Exception {
        MainActivity main = start(MainActivity.class);
        server.addAccount("savedone", "pass1111", "13700001008");
        // The second account has no phone, so its spinner row falls back to the user name.
        String second = server.addAccount("savedtwo", "pass2222", "");
        remember(main, "savedone", "pass1111");
        remember(main, "savedtwo", "pass2222");

        Up2SkySDK.showUp2SkySDKLogin(main, false, cb);
        P13LoginSelect p13 = follow(P13LoginSelect.class);
        Spinner spinner = (Spinner) view(p13, "spinner_p13_account");
        // Both saved accounts are listed in the order they were saved. A row shows the phone when
        // there is one, and the account saved last is preselected.
        assertEquals(2, spinner.getCount());
        assertEquals("13700001008", label(spinner, 0));
        assertEquals("savedtwo", label(spinner, 1));
        assertEquals(1, spinner.getSelectedItemPosition());

        tap(p13, "btn_p13_login");
        awaitLogin();
        assertEquals(second, cb.user.getUid());
        // Logging in from a remembered account gives 3300, like SMS-code login, not 3000.
        assertEquals(3300, cb.code);
    }

    @Test
    public void logoutClearsSession() throws Exception {
        String uid = server.addAccount("logout1", "pass1515", "13700001015");
        P02Login p02 = openP02();
        type(p02, "editTxt_p02_phoneno", "13700001015");
        type(p02, "editTxt_p02_phone_password", "pass1515");
        tap(p02, "btn_p02_phone_login");
        awaitLogin();

        int[] code = new int[1];
        Up2SkyLogoutCallBack logout = new Up2SkyLogoutCallBack() {
            public void onSuccess(int c) { code[0] = c; }
            public void onError(int c) { code[0] = -c; }
            public void onCancel() { }
        };
        // a reply without err_code is a failure, and the session stays
        Up2SkySDK.setContextRoot(replyRoot("{\"ok\":1}") + "/gamesdk");
        Up2SkySDK.doUp2SkySDKLogout(Up2SkySDK.getMainAct(), logout);
        await(() -> code[0] != 0);
        // The canned reply without err_code ends in onError(404), and the logged-in uid stays.
        assertEquals(-404, code[0]);
        assertEquals(uid, Up2SkySDK.getUserData().getOldUserId());
        code[0] = 0;
        // The context root carries its path segment, so the real server is set back with
        // "/gamesdk" appended.
        Up2SkySDK.setContextRoot(server.root() + "/gamesdk");
        Up2SkySDK.doUp2SkySDKLogout(Up2SkySDK.getMainAct(), logout);
        await(() -> code[0] != 0);
        assertEquals(4000, code[0]);
        assertEquals("0", Up2SkySDK.getUserData().getOldUserId()); // an empty id reads "0"
        assertEquals("", Up2SkySDK.getUserData().getUser_name());
    }

    @Test
    public void rootsRedirectLaterRequests() throws Exception {
        MainActivity main = start(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // closedRoot gives a root that nothing answers, for the request-failure branches.
        String closed = closedRoot();
        // server down: the login call reports 404 and shows the network toast
        Up2SkySDK.setContextRoot(closed + "/gamesdk");
        Up2SkySDK.showUp2SkySDKLogin(main, false, cb);
        await(() -> cb.error != null);
        assertEquals(404, (int) cb.error);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // Later requests go to the root set last. Here the same server answers the login entry
        // under /other.
        Up2SkySDK.setContextRoot(server.root() + "/other");
        // A fresh callback is needed, because cb.error is already set from the failed call above.
        Up2SkySDK.showUp2SkySDKLogin(main, false, new Login());
        follow(P04CheckByPhone.class);

        int[] fcm = new int[1];
        Up2SkyFCMCallBack fcmCb = new Up2SkyFCMCallBack() {
            // Success is stored as 1000000 plus its code and errors as the bare code. One int then
            // tells the branch apart from the value, even when the code is 0.
            public void onSuccess(int c) { fcm[0] = 1000000 + c; }
            public void onError(int c) { fcm[0] = c; }
            public void onCancel() { }
        };
        Up2SkySDK.setAmsRoot(closed + "/ams");
        Up2SkySDK.ChkFcm(main, "1", fcmCb);
        await(() -> fcm[0] != 0);
        assertEquals(1000000, fcm[0]); // a failed request reports onSuccess(0)
        fcm[0] = 0;
        Up2SkySDK.setAmsRoot(server.root() + "/ams2");
        Up2SkySDK.ChkFcm(main, "1", fcmCb);
        await(() -> fcm[0] != 0);
        // The /ams2 root answers 1001, the error for a user without a real name.
        assertEquals(1001, fcm[0]);
    }

    @Test
    public void remainingRequestsReachTheirPaths() throws Exception {
        start(MainActivity.class);
        Up2SkyData data = Up2SkySDK.getUserData();
        // post sends each request with the session fields set just before it. The steps are
        // register (3100), password login (3000), verify check for find-password (3200), save a
        // new password (3106), then log in again.
        assertEquals(3300, post(RequestCenter::P01AccountManageRequest).getInt("err_code"));
        data.setUser_name("requests1");
        data.setPassword("pass2222");
        data.setPhone_no("13700001022");
        assertEquals(3100, post(RequestCenter::p09RegisterRequest).getInt("err_code"));
        assertEquals(3000, post(RequestCenter::p03LoginResultRequest).getInt("err_code"));
        assertEquals(3200, post(RequestCenter::p10CheckVerifyForFindPwd).getInt("err_code"));
        data.setPassword("pass3333");
        assertEquals(3106, post(RequestCenter::p11SavePwdPhone).getInt("err_code"));
        // A login with the changed password works, which proves the save reached the server.
        assertEquals(3000, post(RequestCenter::p03LoginResultRequest).getInt("err_code"));
        data.setUser_name("reqauth1");
        data.setPhone_no("13700001023");
        data.setRealname("张三");
        data.setIdno("110101199001011234");
        assertEquals(3100, post(RequestCenter::p09RegisterAuthRequest).getInt("err_code"));
    }

    // ---- rules the flows rest on ----

    @Test
    public void p13Code3003SendsToPhoneScreenOrPasswordScreen() {
        MainActivity main = start(MainActivity.class);
        // The saved record's token is stale, so logging in from P13 fails with 3003. Where the
        // record goes next depends on its phone field: a record with a phone leads to P04.
        Up2SkyUtil.doSaveUserDataToFile(main, "901", "t", "stalephone#pw#pwd#13700003003#stale");
        Up2SkySDK.showUp2SkySDKLogin(main, false, cb);
        tap(follow(P13LoginSelect.class), "btn_p13_login");
        await(() -> cb.error != null);
        assertEquals(3003, (int) cb.error);
        assertEquals("登录会话已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        follow(P04CheckByPhone.class);

        // Here the phone field is empty, so the same 3003 sends the user to P02 instead.
        Up2SkyUtil.doSaveUserDataToFile(main, "902", "t", "stalenone#pw#pwd##stale");
        Login second = new Login();
        Up2SkySDK.showUp2SkySDKLogin(main, false, second);
        tap(follow(P13LoginSelect.class), "btn_p13_login");
        await(() -> second.error != null);
        follow(P02Login.class);
    }

    @Test
    public void wrongPasswordRefusedWithToast() {
        server.addAccount("wrongpwd1", "right123", "");
        P02Login p02 = openP02();
        tap(p02, "tab_p02_account_login");
        type(p02, "editTxt_p02_account", "wrongpwd1");
        type(p02, "editTxt_p02_account_password", "wrong123");
        tap(p02, "btn_p02_account_login");
        await(() -> cb.error != null);
        // The account tab's wrong password gives 3002 and a toast, and P02 stays open for another
        // try.
        assertEquals(3002, (int) cb.error);
        assertEquals("登录失败,密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(p02.isFinishing());
    }

    @Test
    public void phoneScreenNeedsAgreementAndElevenDigits() {
        P04CheckByPhone p04 = openP04();
        type(p04, "editTxt_p04_phoneNo", "13700005005");
        tap(p04, "btn_p04_login");
        // The agreement check comes before the phone-number check.
        assertEquals("请先阅读并同意《用户服务协议》和《用户隐私协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(p04, "checkBox")).setChecked(true);
        // Ten digits fail the eleven-digit format check.
        type(p04, "editTxt_p04_phoneNo", "1370000500");
        idleOneSecond();
        tap(p04, "btn_p04_login");
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
        // Neither refused tap starts a screen.
        assertNull(peekStarted());
    }

    @Test
    public void emptyAppidRefused() {
        MainActivity main = start(MainActivity.class);
        Up2SkySDK.InitUp2SkySDK(main, "", phone -> { });
        // An empty appid is refused with a toast, and the stored appid stays "1" rather than
        // becoming empty.
        assertEquals("ERROR APPID IS NULL", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Up2SkySDK.getUserData().getAppid());
    }

    // ---- helpers ----

    static class Login implements Up2SkyCallBack {
        Up2SkyUser user;
        int code;
        /**
         * error is an Integer, so null means no error has come yet. Callers wait on it being
         * non-null.
         */
        Integer error;

        public void onSuccess(Up2SkyUser u, int c) { user = u; code = c; }
        public void onError(int c) { error = c; }
        public void onCancel() { }
    }

    /** The demo app logs in with phone-state granted and no saved account: the SDK opens P04. */
    P04CheckByPhone openP04() {
        MainActivity main = start(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Up2SkySDK.showUp2SkySDKLogin(main, false, cb);
        return follow(P04CheckByPhone.class);
    }

    P02Login openP02() {
        P04CheckByPhone p04 = openP04();
        ((CheckBox) view(p04, "checkBox")).setChecked(true);
        // The agreement box is ticked first, then the account-login link opens P02.
        tap(p04, "txt_p04_account_login");
        return follow(P02Login.class);
    }

    /** Logs in by password and saves the answer to the account file, as P02Login does. */
    void remember(Activity act, String user, String pwd) throws Exception {
        Up2SkySDK.getUserData().setUser_name(user);
        Up2SkySDK.getUserData().setPassword(pwd);
        // The user name and password go out through the session data. The answer's uid is a JSON
        // number, so it is read as a long and saved as text with the token and ext_info.
        JSONObject answer = post(RequestCenter::p02LoginRequest);
        Up2SkyUtil.doSaveUserDataToFile(act, String.valueOf(answer.getLong("uid")),
                answer.getString("token"), answer.getString("ext_info"));
    }

    void awaitLogin() {
        await(() -> cb.user != null || cb.error != null);
        // If onError came first, the test fails here, and the message names the login error.
        assertNull("login error", cb.error);
    }

    JSONObject post(Consumer<DisposeDataListener> request) throws Exception {
        Object[] answer = new Object[1];
        request.accept(new DisposeDataListener() {
            public void onSuccess(Object o) { answer[0] = o; }
            // A failure becomes {"err_code":-1}, so callers always get JSON to assert on instead
            // of waiting forever.
            public void onFailure(Object o) { answer[0] = "{\"err_code\":-1}"; }
        });
        await(() -> answer[0] != null);
        return new JSONObject(answer[0].toString());
    }

    static android.view.View view(Activity act, String id) {
        // SDK view ids are looked up by name at runtime through MResource, not through the R
        // class.
        return act.findViewById(MResource.getIdByName(act, "id", id));
    }

    static void tap(Activity act, String id) {
        view(act, id).performClick();
    }

    static void type(Activity act, String id, String text) {
        ((EditText) view(act, id)).setText(text);
    }

    static String label(Spinner spinner, int position) {
        // The row is built from the adapter with no recycled view, and its txt_p13_username text
        // is the shown label.
        android.view.View row = spinner.getAdapter().getView(position, null, spinner);
        return ((TextView) row.findViewById(R.id.txt_p13_username)).getText().toString();
    }

    static void idleOneSecond() {
        // Runs main-looper work that falls due within the next second.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
