/*
 * Tests VideoChatPanel's call flow through the methods the host calls: BeginPush, BeginPull,
 * ConnectUpdateUI, the gift, hide and mute setters, and DisposeChat. Views are checked by
 * visibility and text. The engine is read from the panel's private mRtcEngine field, and the
 * engine's fields are checked for what the panel told it. Engine callbacks are driven by calling
 * mRtcEventHandler directly. smallWindow lists the views the panel added to the window manager,
 * and unityMessages checks what reached the host.
 */
package videochat.hesihudong.com.androidvideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videochat.hesihudong.com.androidvideochat.MainActivityTest.unityMessages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.agora.rtc.RtcEngine;

@RunWith(RobolectricTestRunner.class)
public class VideoChatPanelTest {

    private MainActivity activity;
    private VideoChatPanel panel;

    @Before
    public void setUp() {
        activity = MainActivityTest.start();
        panel = MainActivity.GetInstance()._videoChatPanel;
    }

    private RtcEngine engine() {
        // Read by reflection because the field is private; it is null after DisposeChat.
        return ReflectionHelpers.getField(panel, "mRtcEngine");
    }

    private int visibility(int id) {
        return panel.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private ViewGroup videoLayout() {
        return panel.findViewById(R.id.VideoLayout);
    }

    /** The views in the small window over the app. */
    private List<View> smallWindow() {
        // The shadow window manager lists every view added to it. The activity's own decor view is
        // removed from that list, so only views the panel added stay.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>(windowManager.getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    /** A call as the host sets it up: push, pull the other side, connect. */
    private void connect(boolean isIncome) {
        // Arguments, as the tests use them: the local uid "1001", the room, the shown name, then
        // isCall and isIncome.
        panel.BeginPush("1001", "room7", "Lily", true, isIncome);
        panel.BeginPull("2002");
        panel.ConnectUpdateUI();
    }

    @Test
    public void outgoingCallShowsThePanelAndPushesThePreview() {
        panel.BeginPush("1001", "room7", "Lily", true, false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Lily", text(R.id.txtName));
        assertEquals("等待对方接受邀请", text(R.id.txt2123));
        assertEquals(View.VISIBLE, visibility(R.id.btnCallClose));
        assertEquals(View.GONE, visibility(R.id.AnswerLayout));
        assertEquals(View.GONE, visibility(R.id.ChatTimeLayout));
        assertEquals(View.GONE, visibility(R.id.btnGift));
        assertTrue(engine().previewing);
        // The local preview goes into child 0 of VideoLayout, with the uid parsed from the first
        // argument.
        assertSame(videoLayout().getChildAt(0), engine().localCanvas.view);
        assertEquals(1001, engine().localCanvas.uid);
        assertTrue(unityMessages().contains("Main.PushSuccess: "));
        assertEquals(View.GONE, visibility(R.id.imageBK));
        // No assertion follows; the callback is only required not to throw.
        panel.mRtcEventHandler.onFirstLocalVideoFrame(640, 480, 0);
    }

    @Test
    public void incomingCallIsAnsweredOrRefused() {
        panel.BeginPush("1001", "room7", "Lily", false, true);
        assertEquals("邀请你视频聊天", text(R.id.txt2123));
        assertEquals(View.VISIBLE, visibility(R.id.AnswerLayout));
        assertEquals(View.GONE, visibility(R.id.btnCallClose));

        // Answering shows the shared wait dialog with the text 通讯建立中 and tells the host.
        panel.findViewById(R.id.btnAnswerCall).performClick();
        assertTrue(activity._waitDialog.isShowing());
        assertSame(activity._waitDialog, ShadowDialog.getLatestDialog());
        assertEquals("通讯建立中", ((TextView) activity._waitDialog.findViewById(R.id.txtWait)).getText().toString());
        assertTrue(unityMessages().contains("Main.AnswerAnyBodyCall: "));

        panel.findViewById(R.id.btnAnswerClose).performClick();
        panel.findViewById(R.id.btnBack).performClick();
        panel.findViewById(R.id.btnCallClose).performClick();
        // Each of the three close buttons must send "Main.OverCall: 1_0", so there are three in
        // all.
        assertEquals(3, unityMessages().stream().filter("Main.OverCall: 1_0"::equals).count());
    }

    @Test
    public void pullJoinsTheRoomAndReportsTheFirstRemoteFrame() {
        panel.BeginPush("1001", "room7", "Lily", true, false);
        panel.BeginPull("2002");
        assertEquals("room7", engine().channel);
        assertEquals(1001, engine().uid);
        assertEquals(2002, engine().remoteCanvas.uid);
        // Before connect, the remote view is child 1, hidden, and its audio muted.
        assertSame(videoLayout().getChildAt(1), engine().remoteCanvas.view);
        assertEquals(View.GONE, engine().remoteCanvas.view.getVisibility());
        assertTrue(engine().remoteAudioMuted);
        panel.mRtcEventHandler.onFirstRemoteVideoDecoded(2002, 640, 480, 0);
        assertTrue(unityMessages().contains("Main.PullSuccess: "));
    }

    @Test
    public void connectMovesTheLocalViewIntoTheSmallWindow() {
        connect(false);
        assertEquals(View.VISIBLE, visibility(R.id.ChatTimeLayout));
        assertEquals(View.VISIBLE, visibility(R.id.btnGift));
        assertEquals(View.GONE, visibility(R.id.AnswerLayout));
        assertEquals(View.GONE, visibility(R.id.HeadLayout));
        assertEquals(View.GONE, visibility(R.id.TipsLayout));
        assertFalse(engine().remoteAudioMuted);
        // After connect, the remote view is the only child of VideoLayout and the local view moves
        // to the small window. The small window has a second view at index 1, which the hide test
        // uses as the black cover.
        assertSame(engine().remoteCanvas.view, videoLayout().getChildAt(0));
        assertEquals(1, videoLayout().getChildCount());
        assertEquals(View.VISIBLE, engine().remoteCanvas.view.getVisibility());
        assertEquals(2, smallWindow().size());
        assertSame(engine().localCanvas.view, smallWindow().get(0));
        panel.SetTimeAndMoney("01:02", "3元");
        assertEquals("01:02", text(R.id.txtTime));
        assertEquals("3元", text(R.id.txtMoney));

        panel.DisposeChat();
        // On the answering side, btnGift stays hidden after connect.
        connect(true);
        assertEquals(View.GONE, visibility(R.id.btnGift));
    }

    @Test
    public void giftPlaysItsAnimationOverEverythingForThreeSeconds() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        connect(false);
        panel.SetGiftMoney(2, 10);
        // The gift total shows the amount followed by 虾米.
        assertEquals("10虾米", text(R.id.txtGift));
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof GifView);
        int withGift = content.getChildCount();

        panel.SetGiftMoney(6, 5);
        // Amounts add up (10 + 5 = 15), and a second gift while one is playing adds no second
        // GifView.
        assertEquals("15虾米", text(R.id.txtGift));
        assertEquals(withGift, content.getChildCount());

        // Waits past the three seconds in real time, then idles the main looper so that work
        // posted back to it runs and removes the GifView.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(withGift - 1, content.getChildCount());
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof GifView);
    }

    @Test
    public void headImageIsLoadedFromItsPath() throws Exception {
        File file = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4×4 PNG is enough for decoding to yield a bitmap.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView imgHead = panel.findViewById(R.id.imgHead);
        panel.SetHeadImg(file.getPath());
        assertNotNull(((BitmapDrawable) imgHead.getDrawable()).getBitmap());
        panel.SetHeadImg(file.getPath() + ".missing");
        // A missing file leaves a BitmapDrawable with a null bitmap rather than throwing.
        assertNull(((BitmapDrawable) imgHead.getDrawable()).getBitmap());
    }

    @Test
    public void hidingOneselfFollowsTheSwitchAndTheCallSide() {
        Switch switchHide = panel.findViewById(R.id.switchHide);
        switchHide.performClick();
        switchHide.performClick();
        // Two clicks toggle the switch on and off. The whole log must equal exactly these two
        // messages, so nothing else is sent before a call starts.
        assertEquals(Arrays.asList("Main.ShowOrHideSelf: Hide", "Main.ShowOrHideSelf: Show"), unityMessages());

        panel.BeginPush("1001", "room7", "Lily", true, false);
        panel.SetHideOther(true);
        // On the calling side before connect, HideLayout follows SetHideOther.
        assertEquals(View.VISIBLE, visibility(R.id.HideLayout));
        panel.SetHideOther(false);
        assertEquals(View.GONE, visibility(R.id.HideLayout));
        panel.BeginPull("2002");
        panel.ConnectUpdateUI();
        View blackCover = smallWindow().get(1);
        panel.SetHideOther(true);
        assertEquals(View.GONE, visibility(R.id.HideLayout));
        // After connect, SetHideOther drives the black cover in the small window instead of
        // HideLayout.
        assertEquals(View.VISIBLE, blackCover.getVisibility());
        panel.SetHideOther(false);
        assertEquals(View.GONE, blackCover.getVisibility());

        panel.DisposeChat();
        panel.BeginPush("1001", "room7", "Lily", false, true);
        panel.SetHideOther(true);
        // On the answering side, SetHideOther before connect leaves HideLayout hidden.
        assertEquals(View.GONE, visibility(R.id.HideLayout));
        panel.BeginPull("2002");
        panel.ConnectUpdateUI();
        // The hide request is applied when the call connects, and it goes to HideLayout while the
        // small-window cover stays hidden.
        assertEquals(View.VISIBLE, visibility(R.id.HideLayout));
        assertEquals(View.GONE, smallWindow().get(1).getVisibility());
    }

    @Test
    public void cameraAndMutesReachTheEngine() {
        panel.BeginPush("1001", "room7", "Lily", true, false);
        panel.SwitchCamera();
        assertFalse(engine().frontCamera);
        panel.SetMute(true);
        assertTrue(engine().localAudioMuted);
        panel.SetPlayMute(true);
        assertTrue(engine().remoteAudioMuted);
    }

    @Test
    public void engineFailuresAreReportedToUnity() {
        panel.mRtcEventHandler.onError(1003);
        panel.mRtcEventHandler.onError(1002);
        panel.mRtcEventHandler.onError(17);
        panel.mRtcEventHandler.onLastmileQuality(6);
        panel.mRtcEventHandler.onLastmileQuality(1);
        // Exactly these three reports in this order; the other two calls may add only LogError
        // lines, which the filter drops.
        assertEquals(Arrays.asList("Main.PushCameraFail: ", "Main.PushMicFail: ", "Main.PushConnectFailed: "),
                unityMessages().stream().filter(m -> !m.startsWith("Main.LogError")).toList());
    }

    @Test
    public void disposeReleasesTheCallAndANewOneCanStart() {
        connect(false);
        RtcEngine engine = engine();
        ((Switch) panel.findViewById(R.id.switchHide)).setChecked(true);
        activity.ShowOrHideGiftPanel(true);
        panel.DisposeChat();
        // DisposeChat drops the panel's engine field and clears preview, channel and both canvases
        // on the old engine object.
        assertNull(engine());
        assertFalse(engine.previewing);
        assertNull(engine.channel);
        assertNull(engine.localCanvas);
        assertNull(engine.remoteCanvas);
        assertEquals(0, videoLayout().getChildCount());
        // Both small-window views are removed, the gift panel is hidden and the hide switch is
        // reset.
        assertTrue(smallWindow().isEmpty());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, activity._giftPanel.getVisibility());
        assertFalse(((Switch) panel.findViewById(R.id.switchHide)).isChecked());

        panel.BeginPush("1001", "room8", "Lily", true, false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(engine().previewing);
        // A new call after dispose gets a new engine and a single preview view again.
        assertEquals(1, videoLayout().getChildCount());
    }
}
