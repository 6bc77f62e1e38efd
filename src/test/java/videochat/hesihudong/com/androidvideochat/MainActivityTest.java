/*
 * Checks MainActivity's start-up layout and shares two helpers with the other test classes. start
 * builds a created and resumed activity. unityMessages reads back from the Robolectric log what
 * the app sent through UnitySendMessage. The single test checks three things: the activity
 * registers itself as the instance; the content root holds five children, with children 1 to 4
 * hidden; and each listed ID resolves to a view of the expected class. IDs are checked in the
 * activity, in each panel, and in two dialog layouts inflated on their own.
 */
package videochat.hesihudong.com.androidvideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** What Unity has received through UnitySendMessage so far, as "Main.method: message". */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // UnityPlayer.UnitySendMessage logs each message under this tag, so the log text is
        // already in the "gameObject.method: message" form.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static MainActivity start() {
        // setupActivity creates, starts and resumes the activity, so its layout is fully built
        // before any assertion.
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startsWithAllPanelsHiddenOverUnity() {
        MainActivity activity = start();
        assertSame(activity, MainActivity.GetInstance());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is not checked. Child 1 must be the video chat panel and child 2 the gift panel,
        // and children 1 to 4 must all be GONE.
        assertEquals(5, content.getChildCount());
        assertSame(activity._videoChatPanel, content.getChildAt(1));
        assertSame(activity._giftPanel, content.getChildAt(2));
        for (int i = 1; i < 5; i++) {
            assertEquals(View.GONE, content.getChildAt(i).getVisibility());
        }
        assertViews(activity, FrameLayout.class, R.id.VideoLayout, R.id.ChatTimeLayout, R.id.HideLayout,
                R.id.HeadLayout, R.id.TipsLayout, R.id.AnswerLayout, R.id.SwitchLayout, R.id.ChooseLayout, R.id.SettingRoot);
        assertViews(activity, Button.class, R.id.btnBack, R.id.btnAnswerCall, R.id.btnAnswerClose, R.id.btnCallClose,
                R.id.btnSetting, R.id.btnGift, R.id.btn1Yuan, R.id.btn6Yuan, R.id.btn18Yuan, R.id.btn52Yuan,
                R.id.btn99Yuan, R.id.btn188Yuan, R.id.btnMoney, R.id.btn10, R.id.btn30, R.id.btn50, R.id.btn100,
                R.id.btn200, R.id.btn500, R.id.btn1000, R.id.btn2000, R.id.btnCloseR, R.id.btnALi, R.id.btnTen);
        assertViews(activity, TextView.class, R.id.txtTime, R.id.txtGift, R.id.txtTimeTxt, R.id.txtMoneyTxt,
                R.id.txtGiftTxt, R.id.txt2123, R.id.txtName, R.id.txtName1, R.id.txtName6, R.id.txtMoney1, R.id.txtMoney6);
        // txtMoney exists in both panels, so it is looked up inside each panel rather than in the
        // activity, where findViewById returns only the first match.
        assertViews(activity._videoChatPanel, TextView.class, R.id.txtMoney);
        assertViews(activity._giftPanel, TextView.class, R.id.txtMoney);
        assertViews(activity, ImageView.class, R.id.imageBK, R.id.imgHead);
        assertViews(activity, Switch.class, R.id.switchHide);
        assertViews(activity, LinearLayout.class, R.id.GiftRoot);
        // Inflated without a parent only to check the IDs in the layout, not to show it.
        View dialog = View.inflate(activity, R.layout.dialog_one_btn_layout, null);
        assertViews(dialog, TextView.class, R.id.title, R.id.message);
        assertViews(dialog, Button.class, R.id.positiveButton);
        assertViews(dialog, LinearLayout.class, R.id.content);
        View wait = View.inflate(activity, R.layout.wait_layout, null);
        assertViews(wait, ImageView.class, R.id.imgRound);
        assertViews(wait, TextView.class, R.id.txtWait);
    }

    /**
     * root must be a View or a MainActivity; any other object throws ClassCastException. The hex
     * form of the ID labels the failing view in the assertion message.
     */
    private static void assertViews(Object root, Class<?> type, int... ids) {
        for (int id : ids) {
            View view = root instanceof View ? ((View) root).findViewById(id) : ((MainActivity) root).findViewById(id);
            assertNotNull(Integer.toHexString(id), view);
            assertTrue(Integer.toHexString(id), type.isInstance(view));
        }
    }
}
