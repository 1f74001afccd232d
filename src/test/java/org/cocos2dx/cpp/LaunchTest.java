/*
 * Robolectric tests for what a launch from the manifest leaves behind. They cover the application
 * class and the singleton, the window size sent to the engine, and the window and system-UI flags.
 * They also check that the device UUID survives in any one of its three copies, check facts about
 * the app and device including the SIM operator mapping, check soft-keyboard reporting, and check
 * that the background service is started.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import com.fensaria.DeviceUtil.DeviceInfo;
import com.fensaria.normalplugin.NormalPlugIn;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Also the README's start: the app's log is printed. */
    @Test
    public void startsFromTheManifest() {
        // Sending the shadow log to standard output prints the app's log while the test runs.
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> game = launch();
        AppActivity activity = game.get();
        assertTrue(app instanceof MainApplication);
        assertSame(activity, AppActivity.getInstance());
        assertNotNull(AppActivity.wxapi);
        assertEquals("1", AppActivity.GetSwitchID());
        // The last message to the engine is "size WxH". substring(5) drops "size ", so "size
        // 1920x1080" becomes "1920x1080", and the width must be at least the height, which means
        // landscape.
        String size = toEngine.get(toEngine.size() - 1);
        String[] wh = size.substring(5).split("x");
        assertTrue(size, Integer.parseInt(wh[0]) >= Integer.parseInt(wh[1]));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(ShadowLog.getLogsForTag("Utility").isEmpty());

        // The system bars are hidden only once the window gains focus, so focus has to be given
        // before the flags are checked.
        game.windowFocusChanged(true);
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(hidden, activity.getGLSurfaceView().getSystemUiVisibility() & hidden);
    }

    @Test
    public void deviceUuidIsKeptInThreePlaces() {
        AppActivity first = launch().get();
        String uuid = AppActivity.getDeviceUUIDFromCpp();
        // A first launch with no stored UUID counts as a new device and reports no UUID error.
        assertTrue(AppActivity.GetIsNewDeviceFromCpp());
        assertEquals("", first.getUUIDErrorString());
        File[] files = {
            new File(first.getFilesDir(), "starcube.uuid"),
            new File(first.getExternalFilesDir(".starcube"), "starcube.uuid"),
            new File(Environment.getExternalStorageDirectory(), "starcube/uuid")};
        // Each pass keeps one copy and deletes the other two. The relaunch must give the same
        // UUID, count the device as not new, and write all three files again.
        for (File kept : files) {
            for (File f : files) {
                if (f != kept) f.delete();
            }
            launch();
            assertEquals(uuid, AppActivity.getDeviceUUIDFromCpp());
            assertFalse(AppActivity.GetIsNewDeviceFromCpp());
            for (File f : files) assertTrue(f.getPath(), f.exists());
        }
        // Once all three copies are gone, the next launch creates a different UUID and counts as a
        // new device.
        for (File f : files) f.delete();
        launch();
        assertNotEquals(uuid, AppActivity.getDeviceUUIDFromCpp());
        assertTrue(AppActivity.GetIsNewDeviceFromCpp());
    }

    @Test
    public void appAndDeviceFacts() {
        AppActivity activity = launch().get();
        assertEquals("twp", NormalPlugIn.GetMetaData(activity, "CHANNEL"));
        assertEquals("com.fensaria.fish", NormalPlugIn.GetPackageName(activity));
        assertEquals("4.8.8", NormalPlugIn.GetVersionName(activity));
        assertEquals(com.fensaria.fish.R.layout.dialog_tips, NormalPlugIn.getLayoutResIDByName(activity, "dialog_tips"));
        // A layout name that does not exist gives 0 rather than an exception.
        assertEquals(0, NormalPlugIn.getLayoutResIDByName(activity, "none"));
        assertTrue(NormalPlugIn.NetWorkConnected(activity));
        assertFalse(NormalPlugIn.getDeviceName().isEmpty());
        assertEquals("Abc", NormalPlugIn.capitalize("abc"));

        assertFalse(AppActivity.isApplicationAvailable("com.tencent.mm"));
        // An empty package name also counts as not installed.
        assertFalse(AppActivity.isApplicationAvailable(""));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        assertTrue(AppActivity.isApplicationAvailable("com.tencent.mm"));

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Each pair is a SIM operator code and its expected type. "31026" is not in any list, so
        // it gives 0, and so does an empty code.
        String[][] operators = {{"46000", "1"}, {"46007", "1"}, {"46001", "2"}, {"46009", "2"}, {"46003", "3"},
            {"46011", "3"}, {"31026", "0"}, {"", "0"}};
        for (String[] op : operators) {
            shadowOf(telephony).setSimOperator(op[0]);
            // The operator code is used as the assertion message, so a failure names the code that
            // broke.
            assertEquals(op[0], Integer.parseInt(op[1]), NormalPlugIn.GetCN_SimServiceType(activity));
        }

        assertTrue(DeviceInfo.getPlatform().contains("|"));
        assertNotNull(DeviceInfo.getBuildDateTime());
        assertTrue(DeviceInfo.getDeviceRunTotalSeconds() >= 1);
    }

    @Test
    public void softKeyboardIsReportedToListeners() {
        AppActivity activity = launch().get();
        View frame = (View) activity.getGLSurfaceView().getParent();
        View root = frame.getRootView();
        int width = root.getWidth(), height = root.getHeight();
        // Making the root 800 px taller pushes the gap over the helper's 100 dp threshold, which
        // reports the keyboard as opened. This step is required because a close is only reported
        // after an open.
        root.layout(0, 0, width, height + 800);
        frame.getViewTreeObserver().dispatchOnGlobalLayout();
        // Restoring the height brings the gap back under the threshold, which produces the close
        // that the app logs.
        root.layout(0, 0, width, height);
        frame.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(logged("onSoftKeyboardClosed"));
    }

    @Test
    public void backgroundServiceStartsWithTheGame() {
        // The service must be declared in the manifest, or it would not resolve.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, StayBackgroundService.class), 0));
        launch();
        // The service logs onCreate first and onStartCommand second, in that order, under the tag
        // "SBS".
        assertEquals("onCreate.", ShadowLog.getLogsForTag("SBS").get(0).msg);
        assertEquals("onStartCommand.", ShadowLog.getLogsForTag("SBS").get(1).msg);
    }
}
