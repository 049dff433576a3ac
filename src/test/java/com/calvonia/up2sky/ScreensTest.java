/*
 * Drives the SDK's consent, agreement, user-center, help and intent-started screens under
 * Robolectric by tapping views looked up by resource name and reading back their text, toasts and
 * dialogs. Each test starts from MainActivity or from the login helper and follows every screen
 * the previous tap started. It then checks what the stub server recorded or what the SDK stored in
 * its user file. The field user is filled by the login callback and awaited as the sign that a
 * login finished. Accounts made by the helper always use the password pass123, which the later
 * steps type.
 */
package com.calvonia.up2sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonia.config.permissionCodeConfig;
import com.calvonia.testsupport.SdkTestBase;
import com.calvonia.utils.MResource;
import com.calvonia.utils.Up2SkyCallBack;
import com.calvonia.utils.Up2SkyPayCallBack;
import com.calvonia.utils.Up2SkyPayData;
import com.calvonia.utils.Up2SkyPermissionUtil;
import com.calvonia.utils.Up2SkyUser;
import com.calvonia.utils.Up2SkyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Consent, agreements, user center, help and the screens started by intent. */
public class ScreensTest extends SdkTestBase {
    /**
     * Texts the agreement screens must show verbatim; P16, P17 and P25 are all compared against
     * these two, so a change to the SDK's agreement texts has to be made here too.
     */
    private static final String USER_TEXT = "用户服务协议（占位文本 / placeholder）：这里是本游戏的用户服务协议全文。";
    private static final String PRIVACY_TEXT = "用户隐私协议（占位文本 / placeholder）：这里是本游戏的用户隐私协议（隐私政策）全文。";

    /**
     * Host activity for the SDK calls; set by tests that start MainActivity directly and by
     * openP04, and read when loading the stored user file.
     */
    private MainActivity main;
    /**
     * Filled only by the callback's onSuccess; tests await it turning non-null and clear it before
     * a second login they want to observe.
     */
    private Up2SkyUser user;

    @Test
    public void consentAskedUntilAgreed() throws Exception {
        main = start(MainActivity.class);
        List<Boolean> results = new ArrayList<>();
        Up2SkySDK.DoApplyPermission(main, results::add);
        click(follow(P24ApplyForPermission.class), "btn_p24_bty");
        // The tapped button is the one that refuses, since the only result recorded is false.
        assertEquals(List.of(false), results);

        // Disagreeing stored nothing: asked again, and the links show each text and come back.
        Up2SkySDK.DoApplyPermission(main, results::add);
        // The span is matched by its exact covered words, so renaming the link text in P24 breaks
        // this lookup.
        link(follow(P24ApplyForPermission.class), "《用户协议》");
        P25ShowPermissions p25 = follow(P25ShowPermissions.class);
        assertEquals("用户服务协议", text(p25, "txt_p25_title"));
        assertEquals(USER_TEXT, text(p25, "txt_p25_content"));
        click(p25, "btn_p25_return");
        link(follow(P24ApplyForPermission.class), "《隐私政策》");
        p25 = follow(P25ShowPermissions.class);
        assertEquals(PRIVACY_TEXT, text(p25, "txt_p25_content"));
        // The back key must return to P24 the same way the return button does, since P24 is
        // followed again next.
        p25.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(follow(P24ApplyForPermission.class), "btn_p24_ty");
        assertEquals(List.of(false, true), results);

        Up2SkySDK.DoApplyPermission(main, results::add);
        assertEquals(List.of(false, true, true), results);
        // Waiting over a second and running the main looper lets any delayed start posted by the
        // third call happen, so the null check proves nothing was started at all.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        assertNull(peekStarted());
    }

    @Test
    public void agreementsFromPhoneLoginAndUserCenter() {
        // P04's two links each open P16 with its own title; the user center's protocol button
        // opens P17, whose tabs swap the content in place.
        click(openP04(), "txt_p04_xieyi");
        P16SerAgree p16 = follow(P16SerAgree.class);
        assertEquals("用户服务协议", text(p16, "txt_p16_title"));
        assertEquals(USER_TEXT, text(p16, "txt_p16_content"));
        click(p16, "btn_p16_return");
        click(follow(P04CheckByPhone.class), "txt_p04_xieyi1");
        p16 = follow(P16SerAgree.class);
        assertEquals("用户隐私协议", text(p16, "txt_p16_title"));
        assertEquals(PRIVACY_TEXT, text(p16, "txt_p16_content"));

        Up2SkySDK.showUserCenter();
        click(follow(j01usercenter.class), "img_j01_protocol");
        P17SerAgree p17 = follow(P17SerAgree.class);
        assertEquals(USER_TEXT, text(p17, "txt_p17_content"));
        click(p17, "tab_p17_privacy");
        assertEquals(PRIVACY_TEXT, text(p17, "txt_p17_content"));
        click(p17, "tab_p17_user");
        assertEquals(USER_TEXT, text(p17, "txt_p17_content"));
        click(p17, "btn_p17_return");
        // Return finishes P17 rather than starting another screen.
        assertTrue(p17.isFinishing());
    }

    @Test
    public void userCenterChangesPhone() throws Exception {
        // The phone change verifies the old number by code on j03, the new one by code on j04, and
        // ends on j05, after which the stored user line carries the new phone.
        login("centeruser", "15500017001");
        Up2SkySDK.showUserCenter();
        j01usercenter j01 = follow(j01usercenter.class);
        assertEquals("账号ID:centeruser", text(j01, "txt_phone_numer"));
        click(j01, "txt_change_phone");
        j02showphone j02 = follow(j02showphone.class);
        // Masking keeps the first three and last four digits: 15500017001 becomes 155****7001.
        assertEquals("155****7001", text(j02, "txt_phone_numer"));
        click(j02, "btn_change_phone");

        j03changephone j03 = follow(j03changephone.class);
        click(j03, "btn_verifyCode");
        // Codes are sent asynchronously, so the test waits until the stub server has recorded one
        // for the number before typing it.
        await(() -> server.lastCode("15500017001") != null);
        type(j03, "txt_verifyCode", server.lastCode("15500017001"));
        click(j03, "btn_change_phone");

        j04changephonenew j04 = follow(j04changephonenew.class);
        type(j04, "editTxt_phone_number", "15500017002");
        click(j04, "btn_verifyCode");
        await(() -> server.lastCode("15500017002") != null);
        type(j04, "editTxt_verifyCode", server.lastCode("15500017002"));
        click(j04, "btn_change_phone");

        click(follow(j05changephoneresult.class), "btn_ok");
        // The stored line keeps the same password after the phone, so the new number followed by
        // pass123 proves the record was rewritten rather than a new one added.
        assertTrue(Up2SkyUtil.doLoadUserDataFromFile(main).contains("15500017002#pass123#"));
        // After the change, the user center shows the new phone where it showed the account name
        // before.
        assertEquals("账号ID:15500017002", text(follow(j01usercenter.class), "txt_phone_numer"));

        // a success answer without err_desc changes the phone all the same
        Up2SkySDK.setContextRoot(replyRoot("{\"err_code\":\"0\"}") + "/gamesdk");
        j04 = start(j04changephonenew.class);
        type(j04, "editTxt_phone_number", "15500017004");
        type(j04, "editTxt_verifyCode", "123456");
        click(j04, "btn_change_phone");
        follow(j05changephoneresult.class);
        assertTrue(Up2SkyUtil.doLoadUserDataFromFile(main).contains("15500017004#pass123#"));
    }

    @Test
    public void userCenterWithoutPhoneBindsSwitchesAndHelps() throws Exception {
        // An account with an empty phone makes the user center offer binding in a dialog instead
        // of opening j02.
        login("nophoneuser", "");
        Up2SkySDK.showUserCenter();
        j01usercenter j01 = follow(j01usercenter.class);
        click(j01, "txt_change_phone");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未绑定手机号，是否前往绑定", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        P12OldBindPhone p12 = follow(P12OldBindPhone.class);
        // P12 comes prefilled with the logged-in account name, so only password, phone and code
        // are typed.
        assertEquals("nophoneuser", text(p12, "editTxt_account"));
        type(p12, "editTxt_pwd", "pass123");
        type(p12, "editTxt_phoneNo", "15500017003");
        // tapped twice before the first answer: one countdown, a second a tick
        int toasts = ShadowToast.shownToastCount();
        click(p12, "btn_verifyCode");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(p12, "btn_verifyCode");
        await(() -> ShadowToast.shownToastCount() == toasts + 2);
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        String left = text(p12, "txt_timeTip");
        // All non-digits are stripped from the tip and the number must still be at least 56 after
        // the 3.5 second wait, which holds only if the count has not run down faster than once a
        // second.
        assertTrue(left, Integer.parseInt(left.replaceAll("\\D", "")) >= 56);
        type(p12, "editTxt_verifyCode", server.lastCode("15500017003"));
        click(p12, "btn_bindphone");
        // Binding answers asynchronously; P12 finishes on success, and only then is the toast
        // read.
        await(p12::isFinishing);
        assertEquals("账号绑定成功", ShadowToast.getTextOfLatestToast());

        // j01 is still alive under the finished P12, so its buttons can be tapped directly.
        click(j01, "img_j01_custom");
        follow(P22Help.class);
        click(j01, "img_j01_switch");
        follow(P13LoginSelect.class);
        // Switching account opens P13 and closes the user center.
        assertTrue(j01.isFinishing());
    }

    @Test
    public void helpShowsPayOrLoginTextAndServiceQq() {
        main = start(MainActivity.class);
        Up2SkyPayData pay = new Up2SkyPayData();
        pay.setTotal_fee("600");
        pay.setGoodsName("元宝");
        // The callbacks are left empty because only the dialog and its help button are under test.
        Up2SkySDK.showUp2SkySDKPay(main, pay, new Up2SkyPayCallBack() {
            public void onSuccess(int code) {
            }

            public void onError(int code) {
            }

            public void onCancel() {
            }
        });
        click(follow(P90PayDialog.class), "btn_p90_help");
        // This P22 is built from the intent the pay dialog started and then destroyed, so the
        // login path below opens a fresh one with its own text.
        ActivityController<P22Help> help = Robolectric.buildActivity(P22Help.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals("如果遇到充值问题", text(help.get(), "text_p22_resultmsg"));
        click(help.get(), "btn_p22_ok");
        help.pause().stop().destroy();

        click(openP04(), "btn_p04_help");
        P22Help p22 = follow(P22Help.class);
        assertEquals("如果遇到登录问题", text(p22, "text_p22_resultmsg"));
        assertEquals("123456", text(p22, "txt_p22_qqNo"));
    }

    @Test
    public void verifyCodeAndIntentStartedScreens() {
        main = start(MainActivity.class);
        Up2SkySDK.getUserData().setPhone_no("15500021001");
        // P20 shows the stored phone masked: 15500021001 becomes 155****1001.
        Up2SkySDK.checkVerifyCode();
        assertEquals("155****1001", text(follow(P20CheckByCode.class), "txt_p20_phoneno"));

        // P03 shows the account just made and logs in with it; a refused storage permission only
        // skips its screenshot (the host's MediaStore can't store one).
        String uid = server.addAccount("15500021002", "pass123", "15500021002");
        Up2SkySDK.getUserData().setUser_name("15500021002");
        Up2SkySDK.getUserData().setPhone_no("15500021002");
        Up2SkySDK.getUserData().setPassword("pass123");
        // P03 is started by intent rather than through the login call, so its result callback is
        // set on the static field directly.
        Up2SkySDK.usCallback = callback();
        // Its find-password opens P10, whose return just closes it for this caller.
        click(start(P03LoginResult.class), "btn_p03_findpassword");
        P10FindPwd p10 = follow(P10FindPwd.class);
        click(p10, "btn_p10_return");
        assertTrue(p10.isFinishing());
        // Nothing else was started after P10 closed.
        assertNull(peekStarted());
        P03LoginResult p03 = start(P03LoginResult.class);
        assertEquals("pass123", text(p03, "txt_p03_password"));
        click(p03, "btn_p03_login");
        // Login asks for storage first; refusing it still logs in, and the user reported has the
        // uid the stub server gave the account.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermission(p03, PackageManager.PERMISSION_DENIED));
        await(() -> user != null);
        assertEquals(uid, user.getUid());
        // an interrupted request (empty answers) logs in as a refused one does
        user = null;
        p03 = start(P03LoginResult.class);
        click(p03, "btn_p03_login");
        p03.onRequestPermissionsResult(permissionCodeConfig.REQUEST_WRITE_EXTERNAL_STORAGE, new String[0], new int[0]);
        await(() -> user != null);
        // and on P27 it goes on to the login as a refused one does
        skipStarted();
        P27ApplyPermission p27 = start(P27ApplyPermission.class);
        p27.onRequestPermissionsResult(P27ApplyPermission.REQUEST_CODE_ASK_PERMISSIONS, new String[0], new int[0]);
        assertTrue(p27.isFinishing());
        follow(P04CheckByPhone.class);

        // P26 explains and asks each permission in turn, then reports success.
        List<Boolean> results = new ArrayList<>();
        // Both P26 and the SDK's own permission walk report to this static callback, so results
        // collects every report in order.
        Up2SkySDK.mUp2SkyPermissionCallBack = results::add;
        P26ShowDetailPermission p26 = start(P26ShowDetailPermission.class);
        assertEquals("需要申请设备信息权限：", text(p26, "txt_p26_title"));
        // Phone state is asked first and storage second, with the title changing between them;
        // refusing phone state still moves on.
        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermission(p26, PackageManager.PERMISSION_DENIED));
        assertEquals("需要申请储存权限：", text(p26, "txt_p26_title"));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermission(p26, PackageManager.PERMISSION_GRANTED));
        // One success is reported after the last answer even though phone state was refused.
        assertEquals(List.of(true), results);
        assertTrue(p26.isFinishing());
        // with everything granted it reports success at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, P26 finishes during setup and reports a second success.
        assertTrue(start(P26ShowDetailPermission.class).isFinishing());
        assertEquals(List.of(true, true), results);

        // the SDK's own walk asks every entry in turn, then reports success and starts over
        Up2SkySDK sdk = new Up2SkySDK();
        // Each requestPremission call asks the next entry of PERMISSIONS, tracked by the static
        // mIndex; the call past the last entry reports success and resets the index.
        for (String permission : Up2SkyPermissionUtil.PERMISSIONS) {
            sdk.requestPremission(main);
            assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        }
        sdk.requestPremission(main);
        assertEquals(List.of(true, true, true), results);
        // mIndex is static, so it has to be back at 0 for a later walk to start from the first
        // entry.
        assertEquals(0, Up2SkySDK.mIndex);
    }

    @Test
    public void inputChecksRefuseBadEntries() {
        P04CheckByPhone p04 = openP04();
        click(p04, "btn_p04_login");
        // With the agreement box unchecked, login is refused before the phone number is looked at.
        assertEquals("请先阅读并同意《用户服务协议》和《用户隐私协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(p04, "checkBox")).setChecked(true);
        // Seven digits is too short and is refused by the format check, starting no screen.
        type(p04, "editTxt_p04_phoneNo", "1550000");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(p04, "btn_p04_login");
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
        assertNull(peekStarted());

        click(p04, "txt_p04_account_login");
        click(follow(P02Login.class), "btn_p02_register");
        P19RegisterByPhone p19 = follow(P19RegisterByPhone.class);
        type(p19, "editTxt_p19_userName", "15500019001");
        type(p19, "editTxt_p19_pwd", "pass123");
        type(p19, "editTxt_p19_repeat_pwd", "pass124");
        click(p19, "btn_p19_register");
        // The mismatch between the two password fields is reported before their content is
        // checked.
        assertEquals("两次密码不同！", ShadowToast.getTextOfLatestToast());
        // Six Chinese characters, matching in both fields, are refused by the password-content
        // rule.
        type(p19, "editTxt_p19_pwd", "密码密码密码");
        type(p19, "editTxt_p19_repeat_pwd", "密码密码密码");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(p19, "btn_p19_register");
        assertEquals("请输入正确的密码,长度为6-18位字符，不包含中文", ShadowToast.getTextOfLatestToast());
        assertNull(peekStarted());
    }

    @Test
    public void emptyRealNameRefused() {
        // The P15 intent returned by the login carries whatever extras the login gave it, so P15
        // starts as it would after a real login.
        P15BandAuth p15 = start(P15BandAuth.class, login("authuser1", ""));
        type(p15, "editTxt_p15_sfzh", "110101199001011234");
        click(p15, "btn_p15_agree");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("身份信息不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused real-name check leaves the flag at "0" and keeps P15 open for another try.
        assertEquals("0", Up2SkySDK.getUserData().getRealname_flag());
        assertFalse(p15.isFinishing());
    }

    /** Opens the SDK's login as a game does; with no line number it lands on the phone screen. */
    private P04CheckByPhone openP04() {
        main = start(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The callback routes a successful login into user; no login is made here, only the screen
        // opened.
        Up2SkySDK.showUp2SkySDKLogin(main, false, callback());
        return follow(P04CheckByPhone.class);
    }

    /** Logs a new account in on P02's account tab; returns the binding screen the login started. */
    private Intent login(String name, String phone) {
        // The account must exist on the stub server before P02 logs in with it.
        server.addAccount(name, "pass123", phone);
        P04CheckByPhone p04 = openP04();
        ((CheckBox) view(p04, "checkBox")).setChecked(true);
        click(p04, "txt_p04_account_login");
        P02Login p02 = follow(P02Login.class);
        click(p02, "tab_p02_account_login");
        type(p02, "editTxt_p02_account", name);
        type(p02, "editTxt_p02_account_password", "pass123");
        click(p02, "btn_p02_account_login");
        await(() -> user != null);
        // Every caller continues from a login that started P15; a login that goes anywhere else
        // fails here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(P15BandAuth.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Errors and cancels are ignored, so a failing login leaves user null and any test waiting on
     * it does not pass.
     */
    private Up2SkyCallBack callback() {
        return new Up2SkyCallBack() {
            public void onSuccess(Up2SkyUser u, int code) {
                user = u;
            }

            public void onError(int code) {
            }

            public void onCancel() {
            }
        };
    }

    /** Taps the clickable span covering exactly the given words of P24's description. */
    private static void link(P24ApplyForPermission p24, String words) {
        // Walks every clickable span in the whole text and clicks the first whose covered text
        // equals the words exactly.
        TextView desc = (TextView) view(p24, "txt_24_desc");
        Spanned text = (Spanned) desc.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(words)) {
                span.onClick(desc);
                return;
            }
        }
        throw new AssertionError("no link on " + words);
    }

    /** Answers the screen's pending permission request as the system's dialog does; returns what was asked. */
    private static String answerPermission(Activity act, int result) {
        // The request is taken off the queue of activities started for result, so the next answer
        // sees the next request.
        Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Replies RESULT_OK with the same names and a single result code, the form the platform's
        // permission dialog returns, so only the first asked permission gets the answer.
        shadowOf(act).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        return names[0];
    }

    private static View view(Activity act, String id) {
        // Ids are resolved by name at runtime; a misspelled name finds no view, and the caller's
        // cast or click then fails.
        return act.findViewById(MResource.getIdByName(act, "id", id));
    }

    private static void click(Activity act, String id) {
        // performClick returns true only when a click listener ran, so tapping a view with no
        // listener fails the test.
        assertTrue(view(act, id).performClick());
    }

    private static void type(Activity act, String id, String text) {
        ((EditText) view(act, id)).setText(text);
    }

    private static String text(Activity act, String id) {
        return ((TextView) view(act, id)).getText().toString();
    }
}
