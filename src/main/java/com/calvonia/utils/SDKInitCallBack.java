/*
 * Lets the game hear, with the new uid, that an account was registered.
 */
package com.calvonia.utils;

/**
 * 初始化回调：账号首次注册时通知游戏
 */
public interface SDKInitCallBack {
    void onRegister(String uid);
}
