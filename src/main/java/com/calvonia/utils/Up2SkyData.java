/*
 * Serializable holder for account, device and login values, each kept in a private field behind a
 * getter and setter. String fields start as "" and boolean flags as false, except realname_flag,
 * which starts as "0". Apart from getOldUserId, which turns an empty value into "0", the accessors
 * store and return values unchanged with no validation.
 */
package com.calvonia.utils;

import java.io.Serializable;

/*****************
 * 数据传输
 ***************/
public class Up2SkyData implements Serializable {

    /**
     * With "" as the default, a getter returns null only after its setter was given null. Setters
     * accept null without checks.
     */
    private String appid = "";
    private String platform = "";
    private String imei = "";
    private String spbill_create_ip = "";
    private String device_type = "";
    private String network_type = "";
    private String os_version = "";
    private String address_mac = "";
    private String user_name = "";
    /**
     * Like every field here it is non-transient, so Java serialization writes it out with the rest
     * of the object.
     */
    private String password = "";
    private String phone_no = "";
    private String verify_code = "";
    private String accountInfo = "";
    private String login_model = "";
    private String last_login_token = "";
    private String oldUserId = "";
    private String age = "";
    /**
     * Booleans default to false, so a fresh object reports every flag unset.
     */
    private boolean isBS = false;
    private boolean isAgreeXY = false;
    private String realname = "";
    private String idno = "";
    private String aid = "";
    private boolean isGuest = false;
    /**
     * The only String field with a non-empty default: it reads "0" until set.
     */
    private String realname_flag = "0";
    private String lastOpenAct = "";
    private String wxunionid = "";
    /**
     * Exposed as getQQ and setQQ rather than by its own name.
     */
    private String kfqq = "";

    
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }

    public void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getAddress_mac() {
        return address_mac;
    }

    public void setAddress_mac(String address_mac) {
        this.address_mac = address_mac;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getLogin_model() {
        return login_model;
    }

    public void setLogin_model(String login_model) {
        this.login_model = login_model;
    }

    public String getLast_login_token() {
        return last_login_token;
    }

    public void setLast_login_token(String last_login_token) {
        this.last_login_token = last_login_token;
    }

    /**
     * An empty value reads as "0". A new object returns "0", and after setOldUserId("42") it
     * returns "42". Because isEmpty is called on the field, a null stored by the setter makes this
     * throw NullPointerException.
     */
    public String getOldUserId() {
        if (oldUserId.isEmpty())
            return "0";
        return oldUserId;
    }

    public void setOldUserId(String oldUserId) {
        this.oldUserId = oldUserId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * For the fields isBS, isAgreeXY and isGuest the accessors drop the field's prefix:
     * isBS/setBS, isAgreeXY/setAgreeXY, isGuest/setGuest.
     */
    public boolean isBS() {
        return isBS;
    }

    public void setBS(boolean bs) {
        isBS = bs;
    }

    public boolean isAgreeXY() {
        return isAgreeXY;
    }

    /**
     * The parameter ageeXY is stored in isAgreeXY.
     */
    public void setAgreeXY(boolean ageeXY) {
        isAgreeXY = ageeXY;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public String getRealname_flag() {
        return realname_flag;
    }

    public void setRealname_flag(String realname_flag) {
        this.realname_flag = realname_flag;
    }

    public String getLastOpenAct() {
        return lastOpenAct;
    }

    public void setLastOpenAct(String lastOpenAct) {
        this.lastOpenAct = lastOpenAct;
    }

    public String getWxunionid() {
        return wxunionid;
    }

    public void setWxunionid(String wxunionid) {
        this.wxunionid = wxunionid;
    }

    public String getQQ() {
        return kfqq;
    }

    public void setQQ(String kfqq) {
        this.kfqq = kfqq;
    }

    /**
     * Booleans declared from here on use a getIs/setIs prefix (getIsPriAgree, getIsPayHelp,
     * getIsNewPhone), unlike the isX form above, so code that refers to them by name must use
     * these exact names.
     */
    private boolean isPriAgree = false;
    public boolean getIsPriAgree() {
        return isPriAgree;
    }

    public void setIsPriAgree(boolean isPriAgree) {
        this.isPriAgree = isPriAgree;
    }

    private boolean isPayHelp = false;
    public boolean getIsPayHelp() {
        return isPayHelp;
    }

    public void setIsPayHelp(boolean ispayhelp) {
        this.isPayHelp = ispayhelp;
    }

    /**
     * applytime and deletetime are plain strings; no format is imposed or checked.
     */
    private String applytime = "";
    public String getApplytime() {
        return applytime;
    }
    public void setApplytime(String applytime) {
        this.applytime = applytime;
    }

    private String deletetime = "";
    public String getDeletetime() {
        return deletetime;
    }
    public void setDeletetime(String deletetime) {
        this.deletetime = deletetime;
    }


    /**
     * 新电话
     */
    private String phone_no_new = "";
    /**
     * phone_no_new, verify_code_new and isNewPhone are separate from phone_no and verify_code.
     * Setting one group leaves the other unchanged.
     */
    private String verify_code_new = "";
    private boolean isNewPhone = false;


    public String getPhone_no_new() {
        return phone_no_new;
    }

    public void setPhone_no_new(String phone_no_new) {
        this.phone_no_new = phone_no_new;
    }

    public String getVerify_code_new() {
        return verify_code_new;
    }

    public void setVerify_code_new(String verify_code_new) {
        this.verify_code_new = verify_code_new;
    }
    public boolean getIsNewPhone() {
        return isNewPhone;
    }
    public void setIsNewPhone(boolean isnewphone) {
        this.isNewPhone = isnewphone;
    }

}
