/*
 * Receives replies from the WeChat open SDK and passes them to the game's Lua layer through
 * AppActivity's static callbacks. onCreate gives the launching intent to the shared
 * AppActivity.wxapi with this activity as handler, so wxapi must already exist when this activity
 * starts. onResp turns a login success into a success callback carrying the auth code, turns each
 * error into a failure callback, and then closes the activity.
 */
package com.fensaria.fish.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.cpp.AppActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{    
	private static final String TAG = "mylog";
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		Log.v(TAG,"WXEntryActivity  onCreate ---------");
		AppActivity.wxapi.handleIntent(getIntent(), this);  		 
	}
 
    @Override  
    public void onReq(BaseReq req) {  
    	Log.v(TAG,"onReq++++++++++++");
    }  

    @Override  
    public void onResp(BaseResp resp) {  
		Log.v(TAG,"onResp-------------");
		int ret = resp.errCode;
		// failures of other requests than login reach no Lua callback (0 is dropped)
		int loginCallback = resp.getType() == ConstantsAPI.COMMAND_SENDAUTH ? AppActivity.wxLoginCallback : 0;
		// A successful reply of any type other than login reaches no callback, while every error
		// reaches luaCallbackFail.
		switch (ret) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG,"this is WXLogin callBack getType="  + resp.getType());
			
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				Log.v(TAG,"this is WXLogin callBack .... ");
				// The cast holds because the type was checked as a login reply just above. The
				// code becomes the success payload.
				String code = ((SendAuth.Resp) resp).code;
				Log.d(TAG, "WX code = " + code);
				AppActivity.luaCallbackSuccess(AppActivity.wxLoginCallback, code);   
			} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				Log.v(TAG,"this is share callBack .... ");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG,"login----ERR_USER_CANCEL-");
			AppActivity.luaCallbackFail(loginCallback, "ERR_USER_CANCEL", "ERR_USER_CANCEL");   
			
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG,"login----ERR_AUTH_DENIED-");
			AppActivity.luaCallbackFail(loginCallback, "ERR_AUTH_DENIED", "ERR_AUTH_DENIED");   
			break;
		// These named codes fall through to default together with any unlisted code, so all of
		// them give the same "unknown" failure.
		case BaseResp.ErrCode.ERR_COMM:
		case BaseResp.ErrCode.ERR_SENT_FAILED:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
		default:
			Log.v(TAG,"login--unknown---");
			AppActivity.luaCallbackFail(loginCallback, "unknown", "unknown");   
			break;
		}
		// finish runs after every branch, so the activity closes once its single reply is handled.
		finish();
	}
	
	
    
}
