/*
 * Plays a scripted host session and prints it to standard output. It first calls the
 * VideoChatPanel and GiftPanel methods in the order a host would. After each call, step prints any
 * new UnitySendMessage log lines and, optionally, the text of one view. It then starts
 * BackgroundSocket against a CallServer, calls the user, prints the posted notification,
 * broadcasts and prints that the service stopped. Its only checks are the waitFor assertions,
 * which end the run if a step never happens within ten seconds.
 */
package videochat.hesihudong.com.androidvideochat;

import static org.robolectric.Shadows.shadowOf;
import static videochat.hesihudong.com.androidvideochat.BackgroundSocketTest.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import callserver.CallServer;

/**
 * The README's start: plays the host's (Unity's) part against the app under Robolectric
 * and prints what Unity receives. Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private MainActivity activity;
    /**
     * Number of UnitySendMessage log items already printed; it carries over between steps so each
     * step prints only the messages that arrived since the previous one.
     */
    private int printed = 0;

    /** Prints the host's step, what Unity has received since the last step, and a view's text. */
    private void step(String call, int textId) {
        System.out.println("Unity -> " + call);
        List<ShadowLog.LogItem> received = ShadowLog.getLogsForTag("UnitySendMessage");
        // Starts at the first unprinted item and leaves printed equal to the log size.
        for (; printed < received.size(); printed++) {
            System.out.println("    Unity <- " + received.get(printed).msg);
        }
        // 0 means there is no view to show, since no Android resource ID is 0.
        if (textId != 0) {
            System.out.println("    shown: " + ((TextView) activity._videoChatPanel.findViewById(textId)).getText());
        }
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        // GetInstance returns the activity just set up, as MainActivityTest checks.
        VideoChatPanel chat = MainActivity.GetInstance()._videoChatPanel;
        GiftPanel gift = MainActivity.GetInstance()._giftPanel;

        chat.BeginPush("1001", "room7", "Lily", true, false);
        step("BeginPush(1001, room7, Lily, isCall, not isIncome)", R.id.txt2123);
        chat.BeginPull("2002");
        step("BeginPull(2002)", 0);
        chat.ConnectUpdateUI();
        chat.SetTimeAndMoney("00:10", "1元");
        step("ConnectUpdateUI(); SetTimeAndMoney(00:10, 1元)", R.id.txtTime);
        // Six gifts separated by '-', each written as "id;name;price", the same format PanelsTest
        // builds with String.join.
        gift.SetGiftInfo("1;虾条;1-2;车蛋;6-3;奖杯;18-4;游轮;52-5;火箭;99-6;皮皮虾;188");
        gift.SetMoney(100);
        step("SetGiftInfo(six gifts); SetMoney(100)", 0);
        chat.SetGiftMoney(3, 18);
        step("SetGiftMoney(3, 18)", R.id.txtGift);
        chat.SetHideOther(true);
        chat.SetMute(true);
        step("SetHideOther(true); SetMute(true)", 0);
        chat.DisposeChat();
        step("DisposeChat()", 0);
        System.out.println("video chat panel shown: " + chat.isShown());

        CallServer server = new CallServer();
        Intent intent = new Intent(BackgroundSocket.ACTION)
                .putExtra("ip", "127.0.0.1").putExtra("port", server.getPort()).putExtra("userID", 1001);
        // The intent carries user ID 1001, so the heartbeat registers that ID with the server.
        BackgroundSocket service = Robolectric.buildService(BackgroundSocket.class, intent).create().startCommand(0, 1).get();
        System.out.println("Unity -> start BackgroundSocket(127.0.0.1, " + server.getPort() + ", userID 1001)");
        waitFor(() -> server.isOnline(1001));
        System.out.println("    call server: heartbeat from user 1001");
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        server.call(1001);
        // waitFor idles the main looper while polling, so the notification posted on the main
        // thread can appear.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("call server -> 9090: notification \"" + shadowOf(notification).getContentTitle()
                + "\" / \"" + shadowOf(notification).getContentText() + "\"");
        // Writes 4444 to every connected client; the next line waits until the service has stopped
        // itself.
        server.broadcast();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // After the service has stopped, the server normally reports the user as offline once its
        // listener has seen the closed socket.
        System.out.println("call server -> 4444: service stopped itself, user online: " + server.isOnline(1001));
        server.close();
    }

}
