package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Plays the engine: its C++ side records what reaches it, its Lua side is read from the bridge's log. */
@Implements(AppActivity.class)
public class Host extends ShadowActivity {
    public static final List<String> toEngine = new ArrayList<>();

    @Implementation
    protected static void nativeSendMessageToCPP(int messageID, String paramJSon) {
        toEngine.add("message " + messageID);
    }

    @Implementation
    protected static void nativeSetWindowSize(int width, int height) {
        toEngine.add("size " + width + "x" + height);
    }

    /** Starts the app as Android does, in a new process: AppActivity from the manifest's launcher intent. */
    public static ActivityController<AppActivity> launch() {
        toEngine.clear();
        AppActivity.notificationIndex = 0;
        AppActivity.notificationJson = new JSONObject();
        AppActivity.NotifyJSON = new JSONObject();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fensaria.fish");
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, launcher).setup();
        runStartedService(StayBackgroundService.class);
        return game;
    }

    /** Runs, as Android would, the next service that the app started, which must be this one. */
    public static ServiceController<? extends Service> runStartedService(Class<? extends Service> service) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(service.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    /** The last value that reached the Lua function, or null. */
    public static JSONObject lua(int callback) throws Exception {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            if (item.msg.startsWith(callback + " ")) last = item.msg.substring(item.msg.indexOf(' ') + 1);
        }
        return last == null ? null : new JSONObject(last);
    }

    /** Whether the app logged this message under its tag "mylog". */
    public static boolean logged(String message) {
        return ShadowLog.getLogsForTag("mylog").stream().anyMatch(item -> item.msg.equals(message));
    }

    public static JSONObject call(String name, String json, int callback) throws Exception {
        AppActivity.functionCallFromLua(name, json, callback);
        return lua(callback);
    }
}
