/*
 * Collects the SDK's server calls as stateless static helpers. Most methods pair a URL getter from
 * Up2SkyConfig with a parameter set that Up2SkySDK.getRequestParams builds for a string key. They
 * pass both to CommonOkHttpClient.postRequest together with the caller's DisposeDataListener, so
 * each result comes back through that listener, not as a return value. The two pay methods work
 * differently: they put the parameters into a URL query string and open it in P90PayWebActivity.
 * Each call stands alone, and none depends on another having run first.
 */
package com.calvonia.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calvonia.config.Up2SkyConfig;
import com.calvonia.netlibrary.okhttp.CommonOkHttpClient;
import com.calvonia.netlibrary.okhttp.listener.DisposeDataListener;
import com.calvonia.netlibrary.okhttp.request.RequestParams;
import com.calvonia.up2sky.P90PayWebActivity;
import com.calvonia.up2sky.Up2SkySDK;

import java.util.Map;

/**
 * Description:请求的发送类.
 */
public class RequestCenter {


    //根据参数发送所有post请求
    public static void P01InitGameRequest(DisposeDataListener listener) {
        // This uses the same P01AccountManage parameter key as P01AccountManageRequest but posts
        // to the init-game URL. Every postRequest call in this class passes null as its last
        // argument.
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP01InitGameInfoUrl(), Up2SkySDK.getRequestParams("P01AccountManage"), listener, null);
    }

    public static void GetFCMRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getFCMUrl(), Up2SkySDK.getRequestParams("GetFCM"), listener, null);
    }

    public static void logoutGameRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getLogoutUrl(), Up2SkySDK.getRequestParams("common_logout"), listener, null);
    }

    public static void P01AccountManageRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP01TouristLoginUrl(), Up2SkySDK.getRequestParams("P01AccountManage"), listener, null);
    }

    public static void p02LoginRequest(DisposeDataListener listener) {
        // The parameter key is the only thing that sets this call apart from
        // p03LoginResultRequest, which posts to the same getP02CheckLoginUrl address.
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP02CheckLoginUrl(), Up2SkySDK.getRequestParams("P02Login"), listener, null);
    }

    public static void p03LoginResultRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP02CheckLoginUrl(), Up2SkySDK.getRequestParams("P03LoginResult"), listener, null);
    }

    public static void p05CheckByPhonePwd(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP05CheckByPhonePwdUrl(), Up2SkySDK.getRequestParams("P05CheckByPhonePwd"), listener, null);
    }

    public static void p06CheckByPhoneVerifyCode(DisposeDataListener listener) {
        // This reuses the P05CheckByPhonePwd parameter key of p05CheckByPhonePwd, while the
        // address comes from the verify-code getter.
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP06CheckByPhoneVerifyCodeUrl(), Up2SkySDK.getRequestParams("P05CheckByPhonePwd"), listener, null);
    }

    public static void p07AutoLoginRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP07AutomaticLoginUrl(), Up2SkySDK.getRequestParams("P07AutoLogin"), listener, null);
    }

    public static void p09RegisterRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP09RegisterUrl(), Up2SkySDK.getRequestParams("P09Register"), listener, null);
    }

    public static void p09RegisterAuthRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP09RegisterAuthUrl(), Up2SkySDK.getRequestParams("P09RegisterAuth"), listener, null);
    }

    public static void p19RegisterByPhone(DisposeDataListener listener) {
        // The parameter key, p20registerphoneverifycodepwd, does not follow the method's p19 name,
        // so changing one does not change the other.
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP19RegisterByPhoneUrl(), Up2SkySDK.getRequestParams("p20registerphoneverifycodepwd"), listener, null);
    }

    public static void p15bandauthRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP15bandauthUrl(), Up2SkySDK.getRequestParams("P15BandAuth"), listener, null);
    }

    public static void p10CheckVerifyForFindPwd(DisposeDataListener listener) {
        // p10CheckVerifyForFindPwd and p11SavePwdPhone share the P11PhoneLoginFindPwd parameter
        // key and differ only in the URL they post to.
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP10CheckVerifyForFindPwdUrl(), Up2SkySDK.getRequestParams("P11PhoneLoginFindPwd"), listener, null);
    }

    public static void p11SavePwdPhone(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP11SavePwdPhoneUrl(), Up2SkySDK.getRequestParams("P11PhoneLoginFindPwd"), listener, null);
    }

    public static void p12BindPhoneRequest(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getP12CheckVerifyForBindphoneUrl(), Up2SkySDK.getRequestParams("P12BindAccountPhone"), listener, null);
    }

    public static void getVerifyCode(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getVerifyCodeUrl(), Up2SkySDK.getRequestParams("getverifycode"), listener, null);
    }

    public static void getAccountState(DisposeDataListener listener) {
        // DeleteConfirm calls this to read the deletion state and expects err_code "0" with an
        // ext_info string holding createtime and deletetime.
        CommonOkHttpClient.postRequest(Up2SkyConfig.p24querydeleteaccount(), Up2SkySDK.getRequestParams("p24querydeleteaccount"), listener, null);
    }

    /**
     * This does not post anything. It builds the pay URL from the P90PayDialog parameters and
     * passes it to P90PayWebActivity under the extra "cpPayUrl", so no result comes back to the
     * caller from this method.
     */
    public static void p90AliPayRequest(Activity activity) {
        String payUrl = Up2SkyConfig.getP90PayDialogAlipayUrl();
        RequestParams pay_params = Up2SkySDK.getRequestParams("P90PayDialog");
        // A null parameter set skips the loop and leaves the base URL unchanged before the
        // trimming below.
        if (pay_params != null) {
            // Parameters are appended as a query string in map iteration order, each value
            // URL-encoded. For example, base "u?" with {a=1, b=x&y} becomes "u?a=1&b=x%26y&".
            for (Map.Entry<String, String> entry : pay_params.urlParams.entrySet()) {
                payUrl += entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&";
            }
        }
        // This drops the last character, which is the trailing "&" when any parameter was
        // appended: "u?a=1&b=x%26y&" becomes "u?a=1&b=x%26y". With no parameters, it cuts the last
        // character of the base URL itself.
        payUrl = payUrl.substring(0, payUrl.length() - 1);
        Intent intent = new Intent(activity, P90PayWebActivity.class);
        intent.putExtra("cpPayUrl", payUrl);
        activity.startActivity(intent);
    }
    /**
     * The construction matches p90AliPayRequest, with the same P90PayDialog parameters and the
     * same trimming; only the base URL, from getP90PayDialogWXUrl, differs.
     */
    public static void p90WXPayRequest(Activity activity) {
        String payUrl = Up2SkyConfig.getP90PayDialogWXUrl();
        RequestParams pay_params = Up2SkySDK.getRequestParams("P90PayDialog");
        if (pay_params != null) {
            for (Map.Entry<String, String> entry : pay_params.urlParams.entrySet()) {
                payUrl += entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&";
            }
        }
        payUrl = payUrl.substring(0, payUrl.length() - 1);
        Intent intent = new Intent(activity, P90PayWebActivity.class);
        intent.putExtra("cpPayUrl", payUrl);
        activity.startActivity(intent);
    }

    public static void getCheckPay(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getCheckPayUrl(), Up2SkySDK.getRequestParams("bs_checkpay"), listener, null);
    }

    public static void checkByJiGuangPhone(DisposeDataListener listener) {
        CommonOkHttpClient.postRequest(Up2SkyConfig.getChkByJiGuangPhoneUrl(), Up2SkySDK.getRequestParams("p16checkbyjiguangphone"), listener, null);

    }

    public static void p17wxrealnameauth(DisposeDataListener listener){
        String url = Up2SkyConfig.getp17wxrealnameauth();
        // The resolved URL is logged under the tag "Unity" before posting, and every helper from
        // here to the end of the class does the same.
        Log.i("Unity","url:"+url);
        CommonOkHttpClient.postRequest(url,Up2SkySDK.getRequestParams("p17wxrealnameauth"),listener,null);
    }

    public static void p18querywxrealnameauth(DisposeDataListener listener){
        String url = Up2SkyConfig.getp18querywxrealnameauth();
        Log.i("Unity","url:"+url);
        CommonOkHttpClient.postRequest(url,Up2SkySDK.getRequestParams("p18querywxrealnameauth"),listener,null);
    }

    public static void p21resetphonepwd(DisposeDataListener listener){
        String url = Up2SkyConfig.getp21resetphonepwd();
        Log.i("Unity","url:"+url);
        CommonOkHttpClient.postRequest(url,Up2SkySDK.getRequestParams("p21resetphonepwd"),listener,null);
    }

    public static void p22deleteaccount(DisposeDataListener listener){
        String url = Up2SkyConfig.p22deleteaccountapply();
        Log.i("Unity","url:"+url);
        // DeleteConfirm sends this only after its agreement checkbox is ticked, and it treats
        // ErrcodeConfig.ERR_CODE_DELETE_SUCCESS in err_code as success.
        CommonOkHttpClient.postRequest(url,Up2SkySDK.getRequestParams("p22deleteaccountapply"),listener,null);
    }

    public static void p23canceldeleteaccount(DisposeDataListener listener){
        String url = Up2SkyConfig.p23cancaldeleteaccountapply();
        Log.i("Unity","url:"+url);
        // The getter and the key are both spelled cancaldeleteaccountapply, while the method name
        // uses "cancel".
        CommonOkHttpClient.postRequest(url,Up2SkySDK.getRequestParams("p23cancaldeleteaccountapply"),listener,null);
    }

    public static void checkPhone(DisposeDataListener listener){
        String url = Up2SkyConfig.checkPhone();
        Log.i("Unity","url:"+url);
        // checkPhone and changePhone each use their own name both for the config getter and for
        // the parameter key.
        CommonOkHttpClient.postRequest(url,Up2SkySDK.getRequestParams("checkPhone"),listener,null);
    }
    public static void changePhone(DisposeDataListener listener){
        String url = Up2SkyConfig.changePhone();
        Log.i("Unity","url:"+url);
        CommonOkHttpClient.postRequest(url,Up2SkySDK.getRequestParams("changePhone"),listener,null);
    }
}
