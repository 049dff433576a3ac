/*
 * Builds the full endpoint URLs for an account and payment backend by joining one of two mutable
 * static roots with a fixed path. Callers may first replace either root through its setter, and
 * every getter reads the root at call time, so a change affects only URLs built after it. The FCM
 * and check-pay URLs use the account-backend root through getAmsRoot(); every other URL uses the
 * context root directly.
 */
package com.calvonia.config;

public class Up2SkyConfig {
	//登入账户后台ams的域名和端口
	private static String AmsRoot = "https://ams-backend.example:843/account-ams";
	//登入帐号中心的域名和端口
	private static String CONTEXT_ROOT = "https://sdk-center.example/gamesdk";
	

	/**
	 * Relative paths, each starting with "/", that the getters further down append to
	 * CONTEXT_ROOT.
	 */
	private static final String changephone_URL = "/sdkv3/changePhone.do";
	private static final String checkphone_URL = "/sdkv3/checkPhone.do";
	private static final String p17wxrealnameauth_URL = "/sdkv2/p17wxrealnameauth.do";
	private static final String p18querywxrealnameauth_URL = "/sdkv2/p18querywxrealnameauth.do";

	private static final String p21resetphonepwd_URL = "/sdkv3/p21resetphonepwd.do";
	private static final String p22deleteaccountapply_URL = "/sdkv3/p22deleteaccountapply.do";
	private static final String p23cancaldeleteaccountapply_URL = "/sdkv3/p23cancaldeleteaccountapply.do";
	private static final String p24querydeleteaccount_URL = "/sdkv3/p24querydeleteaccount.do";

	
	/**
	 * An empty string falls back to the default root, so setAmsRoot("") restores the default for
	 * the FCM and check-pay URLs; CONTEXT_ROOT has no such fallback.
	 */
	public static String getAmsRoot() {
		if (AmsRoot.isEmpty()) return "https://ams-backend.example:843/account-ams";
		return AmsRoot;
	}
	public static void setAmsRoot(String amsRoot) {
		AmsRoot = amsRoot;
	}
	public static void setContextRoot(String contextRoot){
		CONTEXT_ROOT = contextRoot;
	}

	public static String getVerifyCodeUrl() {
		return CONTEXT_ROOT+"/sdkv2/getverifycode.do";
	}

	public static String getP01InitGameInfoUrl() {
		return CONTEXT_ROOT+"/sdkv2/p01initgameinfo.do";
	}

	public static String getFCMUrl() {
		return getAmsRoot()+"/fangcm/getfcm";
	}

	public static String getP01TouristLoginUrl() {
		return CONTEXT_ROOT+"/sdkv2/p01touristlogin.do";
	}

	public static String getP02CheckLoginUrl() {
		return CONTEXT_ROOT+"/sdkv2/p02checklogin.do";
	}
	
	public static String getP05CheckByPhonePwdUrl() {
		return CONTEXT_ROOT+"/sdkv2/p05checkbyphonepwd.do";
	}

	public static String getP06CheckByPhoneVerifyCodeUrl() {
		return CONTEXT_ROOT+"/sdkv2/p06checkbyphoneverifycode.do";
	}

	public static String getP07AutomaticLoginUrl() {
		return CONTEXT_ROOT+"/sdkv2/p07automaticlogin.do";
	}

	public static String getP09RegisterUrl() {
		return CONTEXT_ROOT+"/sdkv2/p09register.do";
	}

	public static String getP09RegisterAuthUrl() {
		return CONTEXT_ROOT+"/sdkv2/p09registerauth.do";
	}

	/**
	 * Resolves to the sdkv3 p20registerphoneverifycodepwd path, not an sdkv2 or p19 one.
	 */
	public static String getP19RegisterByPhoneUrl() {
		return CONTEXT_ROOT+"/sdkv3/p20registerphoneverifycodepwd.do";
	}

	public static String getP15bandauthUrl() {
		return CONTEXT_ROOT+"/sdkv2/p15bandauth.do";
	}

	public static String getP10CheckVerifyForFindPwdUrl() {
		return CONTEXT_ROOT+"/sdkv2/p10checkverifyforfindpwd.do";
	}

	public static String getP11SavePwdPhoneUrl() {
		return CONTEXT_ROOT+"/sdkv2/p11savepwdphone.do";
	}

	/**
	 * Resolves to the p11checkverifyforbindphone path.
	 */
	public static String getP12CheckVerifyForBindphoneUrl() {
		return CONTEXT_ROOT+"/sdkv2/p11checkverifyforbindphone.do";
	}

	/**
	 * The URL ends in "?" so that callers can append query parameters directly; the WeChat
	 * preorder URL below does the same.
	 */
	public static String getP90PayDialogAlipayUrl() {
		return CONTEXT_ROOT+"/alipaypreorder/preorder.do?";
	}

	public static String getP90PayDialogWXUrl() {
		return CONTEXT_ROOT+"/wxpaypreorder/preorder.do?";
	}

	public static String getLogoutUrl() {
		return CONTEXT_ROOT+"/sdkv2/logout.do";
	}

	/**
	 * Built from getAmsRoot(), so the empty-root fallback applies here just as it does in
	 * getFCMUrl().
	 */
	public static String getCheckPayUrl() {
		return getAmsRoot()+"/fangcm/checkpay";
	}

	public static String getChkByJiGuangPhoneUrl() {
		return CONTEXT_ROOT+"/sdkv2/p16checkbyjiguangphone.do";
	}

	public static String getp17wxrealnameauth() {
		return CONTEXT_ROOT+ p17wxrealnameauth_URL;
	}

	public static String getp18querywxrealnameauth() {
		return CONTEXT_ROOT+ p18querywxrealnameauth_URL;
	}

	public static String getp21resetphonepwd() {
		return CONTEXT_ROOT+ p21resetphonepwd_URL;
	}

	public static String p22deleteaccountapply() {
		return CONTEXT_ROOT + p22deleteaccountapply_URL;
	}

	public static String p23cancaldeleteaccountapply() {
		return CONTEXT_ROOT + p23cancaldeleteaccountapply_URL;
	}
	public static String p24querydeleteaccount() {
		return CONTEXT_ROOT + p24querydeleteaccount_URL;
	}
	public static String checkPhone() {
		return CONTEXT_ROOT + checkphone_URL;
	}
	public static String changePhone() {
		return CONTEXT_ROOT + changephone_URL;
	}
}
