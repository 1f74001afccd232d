/*
 * Handles WeChat open SDK payment replies and reports them to Lua through AppActivity.payCallback.
 * onCreate builds its own IWXAPI from APP_ID rather than using the shared one. onNewIntent stores
 * a newer intent and dispatches it through that same object, so a reused instance still gets its
 * results. onResp reacts only to pay replies: any code other than ERR_OK is a failure, success
 * sends a fixed message, and both close the activity.
 */
package com.fensaria.fish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.cpp.AppActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
    private static final String TAG = "mylog";
    private IWXAPI wxAPI;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "WXPayEntryActivity onCreate");
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this, APP_ID);
        wxAPI.handleIntent(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	Log.d(TAG, "WXPayEntryActivity onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // started the activity.
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp = " + "type = " + resp.getType() + ", errCode = " + resp.errCode + ", err = " + resp.errStr);
        // Replies of any other type are only logged, and the activity stays open for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        	Log.d(TAG, "onPayFinish, errCode=" + resp.errCode);

    		if (resp.errCode != BaseResp.ErrCode.ERR_OK)
    		{
    			// The error code is sent as decimal text, so errCode -1 arrives in Lua as "-1".
    			AppActivity.luaCallbackFail(AppActivity.payCallback, Integer.toString(resp.errCode), "pay failed");
    			finish();
    		}
    		else
    		{
    			AppActivity.luaCallbackSuccess(AppActivity.payCallback, "pay succeed");
    			finish();
    		}
        }
    }

}
