/*
 * Holds string constants for result codes and their Chinese user messages for login, registration,
 * account binding, verification codes, account deletion, logout, JSON input and ad playback. Codes
 * are grouped by leading digits, as the section comments show. A description pairs with a code by
 * sharing the name after ERR_CODE_ or ERR_DESC_. Not every code has a description and not every
 * description has a code, so callers needing both must pick them separately.
 */
package com.calvonia.config;

/**
 * Every field is a compile-time String constant, so classes that use one get its value inlined;
 * changing a value means recompiling those users.
 */
public final class ErrcodeConfig {
    // 登录与注册错误码 3xxx
    public static final String ERR_CODE_LOGIN_PWD_SUCCESS = "3000";
    public static final String ERR_CODE_LOGIN_FAIL_ACC_NOT_EXISTS = "3001";
    public static final String ERR_CODE_LOGIN_FAIL_PWD_ERROR = "3002";
    public static final String ERR_CODE_LOGIN_FAIL_TOKEN_ERROR = "3003";
    public static final String ERR_CODE_REG_SUCCESS = "3100";
    public static final String ERR_CODE_ACCOUT_EXISTS = "3101";
    public static final String ERR_CODE_PWD_INVALID = "3102";
    public static final String ERR_CODE_ACC_INVALID = "3103";
    public static final String ERR_CODE_PHONE_FORMAT_INVALID = "3104";
    public static final String ERR_CODE_MODIFY_PWD_SUCCESS = "3106";
    public static final String ERR_CODE_PHONE_BINDED = "3110";
    public static final String ERR_CODE_ACC_BIND_SUCCESS = "3111";
    /**
     * Values here are not in numeric order (3108 follows 3111), so search by value before adding a
     * code to avoid a duplicate.
     */
    public static final String ERR_CODE_ACCOUT_NOT_EXISTS = "3108";
    public static final String ERR_CODE_SEND_VERIFYCODE_SUCCESS = "3200";
    public static final String ERR_CODE_PHONE_INVALID = "3201";
    public static final String ERR_CODE_PHONE_RESETPWD_SUCCESS = "3202";
    public static final String ERR_CODE_VERIFYCODE_INVALID = "3205";
    /**
     * 3206 marks a correct verification code and 3205 a wrong one. A bad format has only a message
     * (ERR_DESC_VERIFYCODE_FORMAT_INVALID) and no code.
     */
    public static final String ERR_CODE_VERIFYCODE_VALID = "3206";
    public static final String ERR_CODE_BANDAUTH_SUCCESS = "3114";
    public static final String ERR_CODE_LOGIN_SUCCESS = "3300";

    // 传入参数错误 20xx
    public static final String ERR_CODE_INVALID_JSON="2000";
    public static final String ERR_CODE_INVALID_JSONDATA="2001";

    // 删除账号
    public static final String ERR_CODE_DELETE_SUCCESS="5001";

    // 撤销删除
    public static final String ERR_CODE_CANCEL_DELETE_SUCCESS="5003";

    // 登出
    public static final String ERR_CODE_LOGOUT_SUCCESS="4000";

    // 登录与注册错误描述
    public static final String ERR_DESC_LOGIN_PWD_SUCCESS = "登录成功,密码正确";
    public static final String ERR_DESC_LOGIN_FAIL_ACC_NOT_EXISTS = "登录失败,账号不存在";
    public static final String ERR_DESC_LOGIN_FAIL_PWD_ERROR = "登录失败,密码不正确";
    public static final String ERR_DESC_LOGIN_FAIL_TOKEN_ERROR = "登录会话已过期，请重新登录";
    public static final String ERR_DESC_REG_SUCCESS = "注册成功";
    public static final String ERR_DESC_ACCOUT_EXISTS = "账号已存在";
    /**
     * The text states the password rule (6 to 18 characters, no Chinese), and 358 states the
     * account rule (6 to 11). Any check that enforces them must match these messages.
     */
    public static final String ERR_DESC_PWD_INVALID = "请输入正确的密码,长度为6-18位字符，不包含中文";
    public static final String ERR_DESC_ACC_INVALID = "请输入正确的账号,长度为6-11位字符，不包含中文";
    public static final String ERR_DESC_PHONE_FORMAT_INVALID = "手机号格式不对";
    public static final String ERR_DESC_MODIFY_PWD_SUCCESS = "修改密码成功";
    public static final String ERR_DESC_PHONE_BINDED = "该手机已绑定账号";
    public static final String ERR_DESC_ACCOUT_NOT_EXISTS = "账号不存在";
    public static final String ERR_DESC_ACC_BIND_SUCCESS = "账号绑定成功";
    public static final String ERR_DESC_VERIFYCODE_VALID = "验证码正确";
    public static final String ERR_DESC_PHONE_INVALID = "手机号不正确";
    public static final String ERR_DESC_VERIFYCODE_FORMAT_INVALID = "验证码格式不正确";
    public static final String ERR_DESC_VERIFYCODE_INVALID = "验证码错误";
    public static final String ERR_DESC_AGREEMENT_DOTCHK = "请先阅读并同意《用户服务协议》和《用户隐私协议》";
    public static final String ERR_DESC_LOGIN_SUCCESS = "登录成功";
    public static final String ERR_DESC_LOGOUT_SUCCESS = "登出成功";
    public static final String ERR_DESC_DIFF_PASSWORD = "两次密码不同！";
    public static final String ERR_DESC_REALNAME_INVALID = "身份信息不可以为空";
    public static final String ERR_DESC_ACC_BIND_AND_LOGIN_SUCCESS = "账号绑定并登录成功";

    /**
     * 404 is the only three-digit code and falls outside the grouped ranges above.
     */
    public static final String ERR_CODE_NETWORK_ANOMALY = "404";
    public static final String ERR_DESC_NETWORK_ANOMALY = "网络异常";
    public static final String ERR_DESC_INVALID_JSONDATA="json不包含这个key";
    public static final String ERR_DESC_INVALID_JSON="json解析失败";
    public static final String ERR_DESC_INIT_FAILED="请先初始化！";
    public static final String ERR_DESC_ONEKEY_FAILED="一键登录失败，将为您切换至其他登录方式";
    public static final String ERR_DESC_DELETE_AGREEMENT_DOTCHK = "请先阅读并同意《风之力账号注销须知》";


    /**
     * Its text tells the user a video is already queued to play and to try later. It has no
     * matching code constant.
     */
    public static final String ERR_DESC_CANT_PLAY_AD = "已有视讯在播放队列,请稍后再试";
}
