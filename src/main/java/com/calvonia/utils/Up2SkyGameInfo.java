/*
 * Plain holder of the game information returned by initialization. Fields start as 0, empty
 * strings and false, so a field that was never set does not read as null.
 */
package com.calvonia.utils;

/*****************
 * 初始化返回的游戏信息
 ***************/
public class Up2SkyGameInfo {

    private int app_id = 0;
    private String qq = "";
    private String qq_url = "";
    /**
     * Defaults to false, so automatic login stays off unless it is set.
     */
    private boolean autoLogin = false;

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQq_url() {
        return qq_url;
    }

    public void setQq_url(String qq_url) {
        this.qq_url = qq_url;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
