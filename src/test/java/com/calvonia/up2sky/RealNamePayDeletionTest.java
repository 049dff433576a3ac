/*
 * Robolectric tests for real-name binding, the FCM and pay age checks, WeChat real name, the pay
 * screens and account deletion. Most tests seed a new phone account on the SdkTestBase server and
 * run checksOn, so the init answer turns the checks on. They then log in on P02 and drive screens
 * through MResource name lookups. The callback fields all write into the shared result string, and
 * the login callback also sets user, so helpers such as fcm set result to null, call the SDK and
 * wait until it is filled. Views are read and clicked by resource name, as in the login tests.
 */
package com.calvonia.up2sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.testsupport.SdkTestBase;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyCallBack;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyFCMCallBack;
import com.calvonia.utils.Up2SkyPayCallBack;
import com.calvonia.utils.Up2SkyPayData;
import com.calvonia.utils.Up2SkyUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Real-name binding, anti-addiction checks, WeChat real name, pay and account deletion. */
public class RealNamePayDeletionTest extends SdkTestBase {
    private static final String PWD = "abc123";
    private String phone;
    private Up2SkyUser user;
    private String result;

    /**
     * Success sets user. An error goes into result, which logInSeededAccount uses as its failure
     * message.
     */
    private final Up2SkyCallBack loginCallback = new Up2SkyCallBack() {
        public void onSuccess(Up2SkyUser u, int code) { user = u; }
        public void onError(int code) { result = "login error " + code; }
        public void onCancel() { }
    };
    private final Up2SkyFCMCallBack fcmCallback = new Up2SkyFCMCallBack() {
        public void onSuccess(int code) { result = "success " + code; }
        public void onError(int code) { result = "error " + code; }
        public void onCancel() { result = "cancel"; }
    };
    private final DisposeDataListener wxListener = new DisposeDataListener() {
        public void onSuccess(Object obj) { result = "success " + obj; }
        public void onFailure(Object obj) { result = "failure " + obj; }
    };
    private final Up2SkyPayCallBack payCallback = new Up2SkyPayCallBack() {
        public void onSuccess(int code) { result = "pay success " + code; }
        public void onError(int code) { result = "pay error " + code; }
        public void onCancel() { result = "pay cancel"; }
    };

    @Test
    public void bandAuthMarksSessionRealName() {
        logInNewAccount();
        // A freshly registered account has no real name, so the flag reads "0".
        assertEquals("0", data().getRealname_flag());
        bind(idOfAge(30));
        // Binding with an id that makes the holder 30 sets the flag to "1". The age "30" comes
        // from the birth date inside the id.
        assertEquals("1", data().getRealname_flag());
        assertEquals("30", data().getAge());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // Once the user is bound, doBandAuth starts no screen.
        Up2SkySDK.doBandAuth();
        assertNull(peekStarted());
    }

    @Test
    public void chkFcmSendsUnverifiedUserToBinding() {
        MainActivity main = logInNewAccount();
        // A user without a real name gets error 1001, and P15 opens for binding.
        assertEquals("error 1001", fcm(main));
        follow(P15BandAuth.class);
    }

    @Test
    public void chkFcmBranches() throws IOException {
        MainActivity main = start(MainActivity.class);
        assertEquals("cancel", fcm(main)); // checks are off until the init answer turns them on
        checksOn(main);
        data().setRealname_flag("1");
        data().setAge("30");
        // A bound adult passes with success 0.
        assertEquals("success 0", fcm(main));
        data().setAge("12");
        // A bound 12-year-old gets 1002 and a minor's alert dialog, but no screen.
        assertEquals("error 1002", fcm(main));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("您为未成年用户"));
        assertNull(peekStarted());
        // unverified and no logged-in user (OldUserId "0"): error only, no dialog, no screen
        data().setRealname_flag("0");
        assertEquals("error 1001", fcm(main));
        // The same dialog is still the latest, so no new one was shown.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(peekStarted());
        // an err_code that is no number is the FCM check's own error 2000
        Up2SkySDK.setAmsRoot(replyRoot("{\"err_code\":\"busy\"}"));
        assertEquals("error 2000", fcm(main));
    }

    @Test
    public void chkPayWarnsByAgeBounds() {
        MainActivity main = start(MainActivity.class);
        checksOn(main);
        data().setRealname_flag("1");
        // The ages sit on both sides of each bound: 7 is under 8; 8 and 15 fall in the 8-to-16
        // band; 16 and 17 fall in the 16-to-18 band.
        int[] ages = {7, 8, 15, 16, 17};
        String[] warnings = {"不为未满8周岁", "8周岁以上未满16周岁", "8周岁以上未满16周岁",
                "16周岁以上未满18周岁", "16周岁以上未满18周岁"};
        for (int i = 0; i < ages.length; i++) {
            data().setAge(String.valueOf(ages[i]));
            Up2SkySDK.ChkPay(main);
            String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(ages[i] + ": " + message, message.contains(warnings[i]));
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        data().setAge("18");
        Up2SkySDK.ChkPay(main);
        // At 18 no new dialog appears.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void wxCheckRealNameBindsUnverifiedWeChatUser() {
        start(MainActivity.class);
        // A unionid built from nanoTime is new to the server, so the first query finds it unbound
        // and opens P18.
        String unionid = "wx" + System.nanoTime();
        Up2SkySDK.WxCheckRealName(unionid, wxListener);
        P18WxBandAuth p18 = follow(P18WxBandAuth.class);
        type(p18, "editTxt_p18_zsxm", "李四");
        type(p18, "editTxt_p18_sfzh", idOfAge(20));
        click(p18, "btn_p18_agree");
        await(() -> result != null);
        // Binding answers success with 3114 and updates the session: the flag becomes "1" and the
        // age "20".
        assertTrue(result, result.startsWith("success") && result.contains("3114"));
        assertEquals("1", data().getRealname_flag());
        assertEquals("20", data().getAge());
        // once bound, the query hands the server's answer straight back
        result = null;
        Up2SkySDK.WxCheckRealName(unionid, wxListener);
        await(() -> result != null);
        // A bound unionid gets the server's 4002 answer passed to the listener, with no screen.
        assertTrue(result, result.startsWith("success") && result.contains("4002"));
        assertNull(peekStarted());
    }

    @Test
    public void wxCheckRealNameWithoutUnionidFails() {
        start(MainActivity.class);
        Up2SkySDK.WxCheckRealName("", wxListener);
        await(() -> result != null);
        // An empty unionid fails with 4003 and a toast, and nothing opens.
        assertTrue(result, result.startsWith("failure") && result.contains("4003"));
        assertEquals("微信账号信息缺失", ShadowToast.getTextOfLatestToast());
        assertNull(peekStarted());
    }

    @Test
    public void payShowsOrderAndLoadsUnpaidPayPage() throws IOException {
        MainActivity main = logInNewAccount();
        bind(idOfAge(30));
        // total_fee is in hundredths: "600" shows as 6.0元 in the dialog and as 6.00 on the page.
        Up2SkyPayData pay = payData("600");
        // The ampersand checks that the pay page HTML-escapes the player name.
        pay.setPlayerName("Tom & Jerry");
        Up2SkySDK.showUp2SkySDKPay(main, pay, payCallback);
        P90PayDialog dialog = follow(P90PayDialog.class);
        assertEquals("6.0元", text(dialog, "txt_p90_payCnt"));
        assertEquals("元宝 x10", text(dialog, "txt_p90_goodsName"));
        // The pay account line shows the logged-in phone.
        assertEquals(phone, text(dialog, "txt_p90_payAccount"));
        click(dialog, "img_p90_aliPay");
        P90PayWebActivity web = follow(P90PayWebActivity.class);
        String url = shadowOf((WebView) view(web, "webView_p90_pay")).getLastLoadedUrl();
        // Choosing Alipay loads the preorder page under the server root plus /gamesdk.
        assertTrue(url, url.startsWith(server.root() + "/gamesdk/alipaypreorder/preorder.do?"));
        // The URL is fetched again with OkHttp outside the WebView, so the page text can be read.
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains("元宝 x10") && page.contains("6.00") && page.contains("未支付"));
        assertTrue(page, page.contains("角色：Tom &amp; Jerry"));
        // No pay callback fires while the order is unpaid.
        assertNull(result);
        // the checkout's own https pages stay in the pay screen
        WebView webView = (WebView) view(web, "webView_p90_pay");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example/cashier"));
        assertFalse(web.isFinishing());
        assertNull(peekStarted());
    }

    @Test
    public void payRefusedByCheckpayShowsServerMessage() {
        MainActivity main = start(MainActivity.class);
        checksOn(main);
        data().setRealname_flag("1");
        // A bound 12-year-old asks for fee "6000", which is 60元. That is above the 50元 limit in
        // the server's checkpay message.
        data().setAge("12");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Up2SkySDK.showUp2SkySDKPay(main, payData("6000"), payCallback);
        // The check is asynchronous, so the test waits for a dialog other than the one that was
        // latest before.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("每次充值金额不得超过50元"));
        assertNull(peekStarted());
    }

    @Test
    public void deleteAccountAppliesThenCancels() {
        MainActivity main = logInNewAccount();
        // phone state granted, so P13 reads the device id instead of asking for the permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Up2SkySDK.showUp2SkySDKLogin(main, false, loginCallback); // the saved account opens P13
        P13LoginSelect p13 = follow(P13LoginSelect.class);
        click(p13, "btn_p13_deleteaccount");
        P22DeleteAccount p22 = follow(P22DeleteAccount.class);
        assertEquals(phone, text(p22, "editTxt_p22_userName"));
        click(p22, "btn_p22_getverifycode");
        // The countdown text shows that a code was sent, so lastCode can be read.
        await(() -> text(p22, "txt_p22_timeTip").contains("秒后重新获取"));
        type(p22, "editTxt_p22_verifyCode", server.lastCode(phone));
        type(p22, "editTxt_p22_zsxm", "王五");
        type(p22, "editTxt_p22_sfzh", idOfAge(30));
        click(p22, "btn_p22_apply");

        DeleteConfirm confirm = follow(DeleteConfirm.class);
        // DeleteConfirm counts down from 15 seconds, and its OK button stays hidden until the
        // count ends.
        await(() -> text(confirm, "text_confirm_time").contains("15秒"));
        assertEquals(View.GONE, view(confirm, "text_confirm_ok").getVisibility());
        ((CheckBox) view(confirm, "checkBox")).setChecked(true);
        // the confirm button comes back after the 15 s countdown (await waits 10 s at a time)
        long startedAt = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - startedAt > 8000);
        await(() -> view(confirm, "text_confirm_ok").getVisibility() == View.VISIBLE);
        click(confirm, "text_confirm_ok");

        P23CancelDeleteAccount p23 = follow(P23CancelDeleteAccount.class);
        assertEquals(phone, text(p23, "text_p23_apply_name"));
        // The application time starts with the current year.
        assertTrue(text(p23, "text_p23_apply_time").startsWith(String.valueOf(LocalDate.now().getYear())));
        click(p23, "btn_p23_cancel");
        // Cancelling the deletion goes back to the account list.
        follow(P13LoginSelect.class);
    }

    @Test
    public void loginWithPendingDeletionOpensDeleteTips() throws IOException {
        seedAccount();
        // The deletion is applied with direct HTTP calls, without the screens: first the SMS code
        // is requested, then the application is sent with it.
        post("/sdkv2/getverifycode.do", new FormBody.Builder().add("phone_no", phone));
        post("/sdkv3/p22deleteaccountapply.do", new FormBody.Builder().add("phone_no", phone)
                .add("verifycode", server.lastCode(phone)).add("realname", "赵六").add("idno", idOfAge(30)));
        logInSeededAccount();
        DeleteTips tips = follow(DeleteTips.class);
        // A login with a pending deletion fills applytime and opens DeleteTips.
        assertNotEquals("", data().getApplytime());
        click(tips, "btn_goto_cancel");
        follow(P23CancelDeleteAccount.class);
    }

    // --- session helpers ---

    private static Up2SkyData data() {
        return Up2SkySDK.getUserData();
    }

    /** An id number whose birth date makes its holder exactly `years` old today. */
    private static String idOfAge(int years) {
        // Six digits, then the yyyyMMdd birth date from BASIC_ISO_DATE, then four digits, giving
        // 18 characters.
        return "110101" + LocalDate.now().minusYears(years).format(DateTimeFormatter.BASIC_ISO_DATE) + "0012";
    }

    /** The login entry's init request (P01) turns the realname/FCM checks on (isBS). */
    private void checksOn(MainActivity main) {
        Up2SkySDK.showUp2SkySDKLogin(main, false, loginCallback);
        // The login call returns before its init request ends, so the test waits on mIsInit before
        // reading isBS.
        await(() -> Up2SkySDK.mIsInit);
        assertTrue(data().isBS());
        // Drops the screen the login entry started, so that later follow and peekStarted calls see
        // only new screens.
        skipStarted();
    }

    private void seedAccount() {
        // "139" plus nanoTime mod 10^8, zero-padded to eight digits, gives an eleven-digit number.
        // That makes each test's account new; floorMod keeps the remainder non-negative.
        phone = String.format("139%08d", Math.floorMod(System.nanoTime(), 100000000L));
        server.addAccount("u" + phone, PWD, phone);
    }

    private MainActivity logInNewAccount() {
        seedAccount();
        return logInSeededAccount();
    }

    /** Logs the seeded account in on P02Login's phone tab; drops the P15BandAuth it opens. */
    private MainActivity logInSeededAccount() {
        MainActivity main = start(MainActivity.class);
        checksOn(main);
        // P02 is started directly, without going through P04.
        P02Login p02 = start(P02Login.class);
        type(p02, "editTxt_p02_phoneno", phone);
        type(p02, "editTxt_p02_phone_password", PWD);
        click(p02, "btn_p02_phone_login");
        await(() -> user != null || result != null);
        // result is the message here, so a failed login shows its error code.
        assertNotNull(result, user);
        skipStarted();
        return main;
    }

    private void bind(String idno) {
        // doBandAuth opens P15 for an unbound user. The wait below ends when binding finishes that
        // screen.
        Up2SkySDK.doBandAuth();
        P15BandAuth p15 = follow(P15BandAuth.class);
        type(p15, "editTxt_p15_zsxm", "张三");
        type(p15, "editTxt_p15_sfzh", idno);
        click(p15, "btn_p15_agree");
        await(p15::isFinishing);
    }

    private String fcm(Activity act) {
        // result is cleared first, so the wait only ends on this call's answer.
        result = null;
        Up2SkySDK.ChkFcm(act, "9", fcmCallback);
        await(() -> result != null);
        return result;
    }

    private static Up2SkyPayData payData(String fee) {
        Up2SkyPayData pay = new Up2SkyPayData();
        pay.setAid("1");
        pay.setPid("1");
        pay.setServerId("1");
        pay.setTotal_fee(fee);
        pay.setGoodsName("元宝 x10");
        pay.setExt_info("1-1-1");
        return pay;
    }

    private void post(String path, FormBody.Builder form) throws IOException {
        // The form goes to server.root plus /gamesdk plus the path. The response is closed unread.
        Request request = new Request.Builder().url(server.root() + "/gamesdk" + path).post(form.build()).build();
        new OkHttpClient().newCall(request).execute().close();
    }

    private static View view(Activity act, String id) {
        return act.findViewById(MResource.getIdByName(act, "id", id));
    }

    private static String text(Activity act, String id) {
        return ((TextView) view(act, id)).getText().toString();
    }

    private static void type(Activity act, String id, String text) {
        ((EditText) view(act, id)).setText(text);
    }

    private static void click(Activity act, String id) {
        view(act, id).performClick();
    }
}
