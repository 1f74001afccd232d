/*
 * Robolectric tests for the Lua bridge and the dialogs shown to the player. They check replies
 * from functionCallFromLua, including unknown names and bad JSON. They check engine messages
 * handled by SendMessageToJava, the leave and quit paths with what each sends to the engine or the
 * callback, and dialogs whose buttons answer a registered Lua callback. click() presses a button
 * on the latest dialog and drains the main looper, so handlers posted by the button have run
 * before the test reads the results.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.fensaria.fish.R;
import com.fensaria.normalplugin.IQuitCallback;
import com.fensaria.normalplugin.NormalPlugIn;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
    private static AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Button handlers may post work to the main thread, so the looper is drained before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void functionsCalledFromLua() throws Exception {
        launch();
        assertEquals("callFromLuaExample Success", call("callFromLuaExample", "{\"name\":\"n\"}", 1).getString("data"));
        // Without a "name", callFromLuaExample sends nothing to Lua.
        assertNull(call("callFromLuaExample", "{}", 2));
        assertEquals(9, call("saveInfoToSdk", "{\"orderId\":9}", 3).getInt("orderId"));
        call("RegOrderUnconsumedCB", "{}", 4);
        // Registering stores the callback id itself, here 4, for later replies about unconsumed
        // orders.
        assertEquals(4, AppActivity.orderUnconsumeCallback);
        // A function name the bridge does not know still gets an answer, with res false and the
        // ErrorCode "no_such_function_name".
        JSONObject unknown = call("noSuchFunction", "{}", 5);
        assertFalse(unknown.getBoolean("res"));
        assertEquals("no_such_function_name", unknown.getString("ErrorCode"));
        // Malformed JSON is answered with res false and an ErrorMessage, not with an exception.
        JSONObject badJson = call("saveInfoToSdk", "{", 6);
        assertFalse(badJson.getBoolean("res"));
        assertTrue(badJson.has("ErrorMessage"));
        // With callback 0, nothing is logged for Lua even on success.
        assertNull(call("callFromLuaExample", "{\"name\":\"n\"}", 0));
    }

    @Test
    public void wechatInstalled() throws Exception {
        AppActivity activity = launch().get();
        // Without the WeChat package, the reply carries the ErrorCode "WeChatIsNotInstalled".
        assertEquals("WeChatIsNotInstalled", call("WechatInstalled", "{}", 7).getString("ErrorCode"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        assertTrue(call("WechatInstalled", "{}", 8).getBoolean("res"));
    }

    @Test
    public void messagesFromTheEngine() {
        AppActivity activity = launch().get();
        AppActivity.CallFromCpp(1, "", "");
        activity.SendMessageToJava(1, "");
        // Message 1 shows a dialog, and its positive button sends message 5 to the engine.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(toEngine.contains("message 5"));

        // Message 2 opens the mail chooser while a network is available.
        activity.SendMessageToJava(2, "");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, message 2 starts nothing and a dialog is showing instead.
        activity.SendMessageToJava(2, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leaveTheGame() {
        AppActivity activity = launch().get();
        // ActivityFinish, and LeaveGame with false, both go to the home screen through a
        // HOME-category intent.
        NormalPlugIn.ActivityFinish(activity);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        NormalPlugIn.LeaveGame(activity, false);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // With true, LeaveGame starts nothing at once. Pressing the negative button closes the
        // dialog and sends nothing to the engine.
        NormalPlugIn.LeaveGame(activity, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertFalse(toEngine.contains("message 5"));
        NormalPlugIn.CocosLeaveGame(activity, false);
        // After CocosLeaveGame, the positive button of the latest dialog sends message 5.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(toEngine.contains("message 5"));

        List<String> told = new ArrayList<>();
        IQuitCallback callback = new IQuitCallback() {
            public void onYes() { told.add("yes"); }
            public void onNo() { told.add("no"); }
        };
        activity.CocosIQuitGame(callback, false);
        click(AlertDialog.BUTTON_NEGATIVE);
        activity.CocosIQuitGame(callback, true);
        click(AlertDialog.BUTTON_POSITIVE);
        // The callback is told onNo and then onYes, matching the order of the two clicks.
        assertEquals(List.of("no", "yes"), told);
    }

    @Test
    public void dialogsAnswerLua() throws Exception {
        ActivityController<AppActivity> game = launch();
        AppActivity activity = game.get();
        call("RegIapCB", "{}", 21);
        NormalPlugIn.LvUP_EvaluateDialog(activity, "t", "m", "yes", "no");
        click(AlertDialog.BUTTON_POSITIVE);
        // On the level-up dialog, the positive button sends {"LevelUP":1} as data to the callback
        // registered with RegIapCB.
        assertEquals("{\"LevelUP\":1}", lua(21).getString("data"));
        NormalPlugIn.LvUP_EvaluateDialog(activity, "t", "m", "yes", "no");
        click(AlertDialog.BUTTON_NEGATIVE);
        // The negative button reports the ErrorCode "updateNo".
        assertEquals("updateNo", lua(21).getString("ErrorCode"));

        call("RegTipsCB", "{}", 22);
        int[] images = {R.drawable.hc_zsb, R.drawable.hc_340, R.drawable.newuba_icon, R.drawable.msd_okokok, R.drawable.fl, R.drawable.ww};
        // Tags 1 to 6 pick the images in array order, so tag 1 shows images[0]. The message text
        // is shown as given.
        for (int tag = 1; tag <= images.length; tag++) {
            NormalPlugIn.ShowTipsDialog(activity, "text", "" + tag, "info" + tag);
            AlertDialog tips = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ImageView image = tips.findViewById(R.id.dialogImg);
            assertEquals(images[tag - 1], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals("text", ((TextView) tips.findViewById(R.id.textMessage)).getText().toString());
        }
        click(AlertDialog.BUTTON_POSITIVE);
        // Confirming the last tips dialog (tag 6) sends its info string as data.
        assertEquals("info6", lua(22).getString("data"));
        NormalPlugIn.ShowTipsDialog(activity, "text", "0", "info0");
        // Cancelling a tips dialog instead sends its info string as the ErrorCode.
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("info0", lua(22).getString("ErrorCode"));

        NormalPlugIn.showProgressDialog(activity);
        assertTrue(NormalPlugIn.mProgressDialog.isShowing());
        NormalPlugIn.dismissProgressDialog(activity);
        assertFalse(NormalPlugIn.mProgressDialog.isShowing());
        AppActivity recreated = game.recreate().get();
        NormalPlugIn.showProgressDialog(recreated);
        // After the activity is recreated, the progress dialog must belong to the new activity,
        // not the old one.
        assertSame(recreated, ((ContextWrapper) NormalPlugIn.mProgressDialog.getContext()).getBaseContext());
        activity.ShowMsgDialog("", "no network");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
