/*
 * Tests the BackgroundSocket service against a CallServer on loopback under Robolectric. setUp
 * starts a server on a free port and starts the service with an intent that carries the server's
 * address, port and user ID 1234. It then waits until the server has read that ID in a heartbeat,
 * so each test begins with a live connection. Each test then drives the server (call, drop,
 * broadcast) or destroys the service, and uses waitFor to poll for the effect.
 */
package videochat.hesihudong.com.androidvideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.function.BooleanSupplier;

import callserver.CallServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSocketTest {

    private CallServer server;
    private ServiceController<BackgroundSocket> controller;

    @Before
    public void setUp() throws Exception {
        server = new CallServer();
        Intent intent = new Intent(BackgroundSocket.ACTION)
                .putExtra("ip", "127.0.0.1").putExtra("port", server.getPort()).putExtra("userID", 1234);
        controller = Robolectric.buildService(BackgroundSocket.class, intent).create().startCommand(0, 1);
        // isOnline only turns true once the server's listener thread has read a heartbeat, so
        // setUp polls for it instead of asserting at once.
        waitFor(() -> server.isOnline(1234));
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.close();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten-second cap. Each round idles the main looper so that
        // work posted to the main thread runs while the test thread waits. If the condition
        // already holds, the loop does not run at all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test with an assertion error if the condition never held within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void heartbeatCarriesTheUserIdUntilTheServiceIsDestroyed() throws Exception {
        controller.destroy();
        // The server drops user 1234 only when its listener thread hits an IOException on that
        // socket, so this passes only if destroying the service closes the connection.
        waitFor(() -> !server.isOnline(1234));
    }

    @Test
    public void callPostsTheNotification() throws Exception {
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Writes 9090 as a 4-byte little-endian int to the socket registered for 1234.
        server.call(1234);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("用户来电", shadowOf(notifications.get(0)).getContentTitle());
        assertEquals("用户正在呼叫你哦!", shadowOf(notifications.get(0)).getContentText());
        // The notification's content intent must target MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void droppedConnectionIsMadeAgain() throws Exception {
        // Closes the server side of the socket and removes the user, so isOnline turns true again
        // only after a new heartbeat on a new connection.
        server.drop(1234);
        waitFor(() -> server.isOnline(1234));
    }

    @Test
    public void broadcastClosesTheConnectionAndStopsTheService() throws Exception {
        server.broadcast();
        waitFor(() -> !server.isOnline(1234));
        // broadcast writes 4444 to every connected client. The connection must go first, then the
        // service must call stopSelf.
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
    }
}
