/*
 * Robolectric tests for WeChat login and payment through the Lua bridge. The game calls
 * WechatLogin or WechatPay from Lua. The test then plays the WeChat app's reply by starting the
 * app's wxapi entry activity with a serialized response, and reads what that activity passed back
 * to the Lua callback. The tests check the success data and how each error code is reported.
 */
package com.fensaria.fish.wxapi;

import static org.cocos2dx.cpp.Host.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /** The WeChat app's answer: it starts the app's wxapi activity with the response. */
    private static Activity answer(Class<? extends Activity> entry, BaseResp resp, int errCode) {
        // The error code has to be set before toBundle, so that it is carried in the serialized
        // extras.
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        // setup() runs the entry activity through onCreate, which is where it reads the response
        // and answers Lua.
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    private static JSONObject login(int errCode) throws Exception {
        // Every login uses callback 31. This works because lua() returns the last value logged for
        // a callback, so each call reads its own answer.
        call("WechatLogin", "{}", 31);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        // The entry activity must finish itself once it has handled the response.
        assertTrue(answer(WXEntryActivity.class, resp, errCode).isFinishing());
        return lua(31);
    }

    @Test
    public void loginGivesTheCodeToLua() throws Exception {
        launch();
        assertEquals("auth-code", login(BaseResp.ErrCode.ERR_OK).getString("data"));
    }

    @Test
    public void loginFailuresKeepTheirOwnCodes() throws Exception {
        launch();
        assertEquals("ERR_USER_CANCEL", login(BaseResp.ErrCode.ERR_USER_CANCEL).getString("ErrorCode"));
        assertEquals("ERR_AUTH_DENIED", login(BaseResp.ErrCode.ERR_AUTH_DENIED).getString("ErrorCode"));
        // A code that is neither cancel nor denied, here ERR_COMM, is reported as "unknown".
        assertEquals("unknown", login(BaseResp.ErrCode.ERR_COMM).getString("ErrorCode"));
    }

    @Test
    public void payAnswersThePayCallback() throws Exception {
        launch();
        String order = "{\"appid\":\"a\",\"partnerid\":\"p\",\"prepay_id\":\"x\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
        call("WechatPay", order, 41);
        answer(WXPayEntryActivity.class, new PayResp(), 0);
        assertEquals("pay succeed", lua(41).getString("data"));
        call("WechatPay", order, 42);
        answer(WXPayEntryActivity.class, new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        // Pay errors are reported by their number: ERR_USER_CANCEL comes back as the string "-2".
        // Separate callbacks 41 and 42 keep the two answers apart.
        assertEquals("-2", lua(42).getString("ErrorCode"));
    }
}
