/*
 * Robolectric tests for local push notifications. Each test launches the game through Host.
 * Notifications are registered from Lua, and NotificationService is run once the activity is
 * stopped. The tests then advance the main looper's clock to check when each notification is
 * posted, and which id a tap reports back to Lua. The last test builds FishReceiver directly to
 * check that its start action schedules a repeating keep-alive alarm and its stop action cancels
 * it.
 */
package com.fensaria.fish;

import static org.cocos2dx.cpp.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the RegLocalPushNotification JSON. Title and body are derived from the id, so push(7,
     * 1) has the title "t7" that is asserted later. The interval is what separates the
     * notifications in time.
     */
    private static String push(int id, int interval) {
        return "{\"\":" + id + ",\"title\":\"t" + id + "\",\"body\":\"b" + id + "\",\"badge\":1,\"dateStr\":\"\",\"interval\":"
                + interval + ",\"isRepeat\":false}";
    }

    /** Sends the app to background and runs the service it starts, as Android would. */
    private ServiceController<? extends Service> background(ActivityController<AppActivity> game) {
        // Stopping the activity is what makes the app start NotificationService. runStartedService
        // asserts that this service is the next one started and then creates it and runs its start
        // command.
        game.pause().stop();
        return runStartedService(NotificationService.class);
    }

    @Test
    public void postsEachNotificationUnderItsIdAndTapOpensTheGameWithIt() throws Exception {
        ActivityController<AppActivity> game = launch();
        // Callback 0 is used because no Lua reply is read for a registration.
        call("RegLocalPushNotification", push(7, 1), 0);
        call("RegLocalPushNotification", push(8, 3), 0);
        background(game);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Two seconds in, only the interval-1 notification is due; two more seconds (four in all)
        // also release the interval-3 one, so the count goes from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, shadowOf(nm).size());
        Notification n7 = shadowOf(nm).getNotification(7);
        assertEquals("t7", shadowOf(n7).getContentTitle());
        assertNotNull(shadowOf(nm).getNotification(8));

        // The notification's PendingIntent keeps the Intent it would launch, and starting an
        // activity with it stands in for the player's tap.
        Intent tap = shadowOf(n7.contentIntent).getSavedIntent();
        Robolectric.buildActivity(AppActivity.class, tap).setup();
        assertEquals("7", call("GetOpenAppByPushNotificationId", "{}", 11).getString("data"));
    }

    @Test
    public void registrationRules() throws Exception {
        ActivityController<AppActivity> game = launch();
        call("RegLocalPushNotification", push(5, 0), 0);
        call("RegLocalPushNotification", push(6, 1), 0);
        call("RegLocalPushNotification", push(6, 1), 0);
        call("RegLocalPushNotification", push(4, 10), 0);
        // Four registrations leave the index at 3, so one of them is not counted.
        assertEquals(3, AppActivity.notificationIndex);
        ServiceController<? extends Service> service = background(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // After five seconds exactly one notification is posted, and none is posted under id 5.
        assertEquals(1, shadowOf(nm).size());
        assertNull(shadowOf(nm).getNotification(5));

        // Bringing the game back to the foreground must stop NotificationService and leave no
        // alarm scheduled.
        game.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // the stopped service posts nothing more
        service.destroy();
        // Ten idle seconds are enough for the interval-10 registration to come due, so the count
        // staying at 1 shows that the destroyed service no longer posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, shadowOf(nm).size());
        // an id that was never tapped is not reported
        assertNull(call("GetOpenAppByPushNotificationId", "{}", 12));
    }

    @Test
    public void notificationTapReachesARunningGame() throws Exception {
        ActivityController<AppActivity> game = launch();
        // A tap while the game is already running arrives through onNewIntent, with the id in the
        // "NotifyId" extra, instead of through a fresh launch.
        game.newIntent(new Intent(app, AppActivity.class).putExtra("NotifyId", 9));
        assertEquals("9", call("GetOpenAppByPushNotificationId", "{}", 13).getString("data"));
    }

    private void receive(String action) {
        // The receiver is built and called directly, without a broadcast, so only its own handling
        // of the action is tested.
        new FishReceiver().onReceive(app, new Intent(app, FishReceiver.class).setAction(action));
    }

    @Test
    public void keepAliveAlarm() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        receive(FishReceiver.ReceiveAction_OnStopService);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        receive(FishReceiver.ReceiveAction_OnStartService);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The keep-alive alarm repeats every 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four
        // hours.
        assertEquals(4 * 60 * 60 * 1000L, alarm.getIntervalMs());

        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        // Broadcasting the alarm's saved intent acts as the alarm going off. runStartedService
        // then asserts that this started NotificationService.
        app.sendBroadcast(fire);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(NotificationService.class);

        receive(FishReceiver.ReceiveAction_OnStopService);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
