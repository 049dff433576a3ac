/*
 * Lazily created singleton over the private SharedPreferences file "HiAdWjxtSharedPreferences". It
 * holds four boolean flags, each reading false until written. Every setter writes with commit,
 * which blocks until the value is stored.
 */
package com.calvonia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Up2SkySharedInfoService {
    private static Up2SkySharedInfoService util;
    private SharedPreferences mPreferences;
    private static final String PHONEINFO = "phoneInfo";
    private static final String PROTOCL = "protocl";
    private static final String Record = "Record";
    private static final String ApplyPermission = "ApplyPermission";
    /**
     * The context from the first call opens the preferences; contexts passed on later calls are
     * ignored.
     */
    public static synchronized  Up2SkySharedInfoService getInstance(Context context) {
        if (util == null) {
            util = new Up2SkySharedInfoService(context);
        }
        return util;
    }

    private Up2SkySharedInfoService(Context context){
        mPreferences = context.getSharedPreferences("HiAdWjxtSharedPreferences", Context.MODE_PRIVATE);
    }


    /**
     * The only setter that can write false. The other three only ever store true, so those flags
     * cannot be cleared through this class.
     */
    public void setIsAgreeProtocl(boolean isAgreeProtocl) {
        mPreferences.edit().putBoolean(PROTOCL, isAgreeProtocl).commit();
    }
    public void SetClickProtocol(){
        mPreferences.edit().putBoolean(Record, true).commit();
    }
    public boolean GetClickProtocol(){
        return mPreferences.getBoolean(Record, false);
    }
    public boolean getIsAgreeProtocol(){
        return   mPreferences.getBoolean(PROTOCL, false);
    }

    public void SetFirstPhoneInfo(){
        mPreferences.edit().putBoolean(PHONEINFO,true).commit();
    }
    public boolean getFirstPhoneInfo(){
        return   mPreferences.getBoolean(PHONEINFO,false);
    }
    public boolean GetIsApply(){
        return mPreferences.getBoolean(ApplyPermission, false);
    }
    public void SetIsApply(){
        mPreferences.edit().putBoolean(ApplyPermission, true).commit();
    }
}
