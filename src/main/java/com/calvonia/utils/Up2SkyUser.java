/*
 * Plain holder of the logged-in user's uid, user name, token and login type handed to the game;
 * strings start empty and loginType at 0.
 */
package com.calvonia.utils;

/*****************
 * 登录成功后返回给游戏的用户信息
 ***************/
public class Up2SkyUser {

    private String uid = "";
    private String userName = "";
    private String token = "";
    /**
     * Its values are not interpreted here; 0 is only the unset default.
     */
    private int loginType = 0;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
