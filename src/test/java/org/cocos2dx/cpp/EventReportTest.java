/*
 * Robolectric tests for FireCustomEvent. The first starts a local HTTP server and checks the GET
 * request each event sends. The second sets an environment the app does not know and checks that
 * the app logs it.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.LogEventServer;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest {
    @Test
    public void eventsReachTheLogServer() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The port comes from the "logevent.port" system property. Each request line the server
        // receives is added to the queue.
        HttpServer server = LogEventServer.start(Integer.getInteger("logevent.port"), received::add);
        try {
            AppActivity activity = Host.launch().get();
            String uuid = AppActivity.getDeviceUUIDFromCpp();
            activity.setUserAccountId(42);
            AppActivity.FireCustomEvent(3, 10);
            // Each poll waits up to ten seconds. The second event is fired only after the first
            // request has arrived, which fixes the order of the two.
            String first = received.poll(10, TimeUnit.SECONDS);
            AppActivity.FireCustomEvent(3, 20);
            String second = received.poll(10, TimeUnit.SECONDS);
            // The uuid parameter is the device uuid followed by account 42 and event 3, which
            // gives "…423".
            assertEquals("GET /LoginService.asmx/LogEvent?uuid=" + uuid + "423&val=10", first);
            assertEquals("GET /LoginService.asmx/LogEvent?uuid=" + uuid + "423&val=20", second);
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }

    @Test
    public void unknownEnvironmentIsLogged() throws Exception {
        AppActivity activity = Host.launch().get();
        // mEnvironment is private, so it is set through reflection to a value the app does not
        // recognize.
        java.lang.reflect.Field environment = AppActivity.class.getDeclaredField("mEnvironment");
        environment.setAccessible(true);
        environment.set(activity, "staging");
        AppActivity.FireCustomEvent(3, 10);
        String expected = "getCustomEventReporterUrl: unknown environment. ENV=staging";
        // The loop waits up to 50 × 100 ms, about five seconds, because the message may be logged
        // after FireCustomEvent returns.
        for (int i = 0; i < 50 && !Host.logged(expected); i++) {
            Thread.sleep(100);
        }
        assertTrue(Host.logged(expected));
    }
}
