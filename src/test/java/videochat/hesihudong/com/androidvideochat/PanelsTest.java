/*
 * Drives the gift, recharge and setting panels and the two dialog classes through clicks on a
 * freshly started MainActivity, and checks visibility after each click. Host-bound effects are
 * checked through the messages logged by UnitySendMessage. Each click goes through the activity's
 * view tree, so an ID resolves to the first matching view in the whole activity.
 */
package videochat.hesihudong.com.androidvideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static videochat.hesihudong.com.androidvideochat.MainActivityTest.unityMessages;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = MainActivityTest.start();
    }

    private String text(View root, int id) {
        // The view under id must be a TextView; otherwise the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void giftPanelShowsTheGiftsAndGivesThem() {
        GiftPanel gift = activity._giftPanel;
        // An outgoing call is opened first, because btnGift is a button of the video chat panel.
        activity._videoChatPanel.BeginPush("1001", "room7", "Lily", true, false);
        click(R.id.btnGift);
        assertEquals(View.VISIBLE, gift.getVisibility());

        String[] items = {"1;虾条;1", "2;车蛋;6", "3;奖杯;18", "4;游轮;52", "5;火箭;99", "6;皮皮虾;188"};
        String[] names = {"虾条", "车蛋", "奖杯", "游轮", "火箭", "皮皮虾"};
        String[] prices = {"1", "6", "18", "52", "99", "188"};
        // Builds "1;虾条;1-2;车蛋;6-…-6;皮皮虾;188": six "id;name;price" entries joined by '-'.
        gift.SetGiftInfo(String.join("-", items));
        gift.SetMoney(25);
        // The balance is shown as the number followed by 虾米.
        assertEquals("25虾米", text(gift, R.id.txtMoney));
        int[] nameViews = {R.id.txtName1, R.id.txtName2, R.id.txtName3, R.id.txtName4, R.id.txtName5, R.id.txtName6};
        int[] priceViews = {R.id.txtMoney1, R.id.txtMoney2, R.id.txtMoney3, R.id.txtMoney4, R.id.txtMoney5, R.id.txtMoney6};
        int[] buttons = {R.id.btn1Yuan, R.id.btn6Yuan, R.id.btn18Yuan, R.id.btn52Yuan, R.id.btn99Yuan, R.id.btn188Yuan};
        List<String> given = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], text(gift, nameViews[i]));
            assertEquals(prices[i], text(gift, priceViews[i]));
            click(buttons[i]);
            // Each button is expected to send its whole entry, for example "Main.GiveGift:
            // 3;奖杯;18" for btn18Yuan.
            given.add("Main.GiveGift: " + items[i]);
        }
        // containsAll ignores order and any other messages in the log.
        assertTrue(unityMessages().containsAll(given));

        click(R.id.GiftRoot);
        assertEquals(View.GONE, gift.getVisibility());
        activity.ShowOrHideGiftPanel(true);
        // btnMoney hides the gift panel and shows the recharge panel, which is the parent of
        // ChooseLayout.
        click(R.id.btnMoney);
        assertEquals(View.GONE, gift.getVisibility());
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.ChooseLayout).getParent()).getVisibility());
    }

    @Test
    public void rechargePanelChoosesAmountAndPayment() {
        activity.ShowRechargePanel(true);
        View choose = activity.findViewById(R.id.ChooseLayout);
        View recharge = (View) choose.getParent();
        int[] buttons = {R.id.btn10, R.id.btn30, R.id.btn50, R.id.btn100, R.id.btn200, R.id.btn500, R.id.btn1000, R.id.btn2000};
        int[] amounts = {10, 30, 50, 100, 200, 500, 1000, 2000};
        List<String> asked = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(View.VISIBLE, choose.getVisibility());
            // Even rounds pay with btnALi and odd rounds with btnTen, which are expected to send 1
            // and 2. For example, round 3 clicks btn100 then btnTen and expects
            // "Main.RechargeMoney: 2;100".
            click(i % 2 == 0 ? R.id.btnALi : R.id.btnTen);
            assertEquals(View.GONE, choose.getVisibility());
            asked.add("Main.RechargeMoney: " + (i % 2 + 1) + ";" + amounts[i]);
        }
        assertTrue(unityMessages().containsAll(asked));

        click(R.id.btn10);
        // Tapping ChooseLayout itself closes the choice without paying, so the count below stays
        // at the eight messages from the loop.
        click(R.id.ChooseLayout);
        assertEquals(View.GONE, choose.getVisibility());
        click(R.id.btnCloseR);
        // btnCloseR hides the whole recharge panel, not just the choice.
        assertEquals(View.GONE, recharge.getVisibility());
        assertEquals(8, unityMessages().stream().filter(m -> m.startsWith("Main.RechargeMoney")).count());
    }

    @Test
    public void settingPanelOpensAndCloses() {
        View setting = activity.findViewById(R.id.SettingRoot);
        click(R.id.btnSetting);
        assertEquals(View.VISIBLE, setting.getVisibility());
        click(R.id.SettingRoot);
        assertEquals(View.GONE, setting.getVisibility());
    }

    @Test
    public void waitDialogTurnsUntilTheHostClosesIt() {
        activity.ShowWaitPanel("通讯建立中");
        WaitDialog dialog = activity._waitDialog;
        assertTrue(dialog.isShowing());
        assertEquals("通讯建立中", ((TextView) dialog.findViewById(R.id.txtWait)).getText().toString());
        // The spinning image must have an animation while the dialog is showing.
        assertNotNull(dialog.findViewById(R.id.imgRound).getAnimation());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        dialog.show();
        // Showing the dialog again must start the animation again.
        assertNotNull(dialog.findViewById(R.id.imgRound).getAnimation());
        dialog.dismiss();
        // A second dismiss on a closed dialog must not throw.
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneButtonDialogShowsItsTextsAndButton() {
        // A one-element array, so that the lambda can record which button was pressed.
        int[] pressed = {0};
        CustomOneBtnDialog dialog = new CustomOneBtnDialog.Builder(activity).setTitle("提示").setMessage("余额不足")
                .setPositiveButton("确定", (d, which) -> pressed[0] = which).create();
        dialog.show();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("余额不足", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Button button = dialog.findViewById(R.id.positiveButton);
        assertEquals("确定", button.getText().toString());
        button.performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, pressed[0]);

        View view = new View(activity);
        // When no positive button is set, that button is hidden; the custom view becomes the only
        // child of the content layout.
        dialog = new CustomOneBtnDialog.Builder(activity).setTitle("提示").setContentView(view).create();
        assertEquals(View.GONE, dialog.findViewById(R.id.positiveButton).getVisibility());
        LinearLayout content = dialog.findViewById(R.id.content);
        assertSame(view, content.getChildAt(0));
        assertEquals(1, content.getChildCount());
    }
}
