/*
 * Sends a WeChat authorization request for user-info scope through the API object AppActivity
 * holds statically.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXlogin {
    public static AppActivity mActivity;

    public WXlogin(Activity activity) {
        // Throws ClassCastException unless given an AppActivity; the field is static, so each new
        // instance overwrites it.
        mActivity = (AppActivity) activity;
    }

    public void login() {
        Log.d("mylog", "WXlogin login");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        AppActivity.wxapi.sendReq(req);
    }
}
