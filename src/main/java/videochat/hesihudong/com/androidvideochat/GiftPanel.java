/*
 * Shows a gift picker, hidden at first, on top of the Unity player: six gift slots whose names and
 * prices come from a string passed to SetGiftInfo, plus a balance button. Tapping a slot sends
 * that slot's raw record to the Unity object Main through GiveGift. Tapping the balance button
 * hides this panel and asks MainActivity to show the recharge panel, and tapping the empty area
 * only hides it. SetGiftInfo must run before any slot is tapped, because the click handlers index
 * _giftInfos.
 */
package videochat.hesihudong.com.androidvideochat;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class GiftPanel extends LinearLayout {

    private Button btnMoney;        //余额按钮
    /**
     * Gift records in slot order, split from the SetGiftInfo string. Each record is passed
     * unchanged to Unity when its slot is tapped.
     */
    public String[] _giftInfos;

    public GiftPanel(Context context) {
        super(context);

        // Inflates gift_layout into this LinearLayout, so findViewById on this view finds the
        // panel's controls.
        inflate(context, R.layout.gift_layout, this);

        //初始化控件
        InitControl();

        // Starts hidden; ShowHide(true) reveals it.
        setVisibility(View.GONE);
    }

    /**
     * The amount is shown with the unit text appended, for example 120 followed by that suffix.
     */
    public void SetMoney(int money){
        ((TextView)findViewById(R.id.txtMoney)).setText(money + "虾米");
    }

    /**
     * Expects at least six records separated by '-', each with at least three ';'-separated
     * fields. The second field is the name, the third is the price, and the first is not shown.
     * For example, a first record 1;Rose;10 puts Rose and 10 in slot one.
     */
    public void SetGiftInfo(String infos){
        // This log goes to Unity before parsing, so it is sent even if parsing then fails.
        UnityPlayer.UnitySendMessage("Main", "LogError", "设置礼物信息完成");
        _giftInfos = infos.split("-");

        String[] giftInfos = _giftInfos[0].split(";");
        ((TextView)findViewById(R.id.txtName1)).setText(giftInfos[1]);
        ((TextView)findViewById(R.id.txtMoney1)).setText(giftInfos[2]);

        giftInfos = _giftInfos[1].split(";");
        ((TextView)findViewById(R.id.txtName2)).setText(giftInfos[1]);
        ((TextView)findViewById(R.id.txtMoney2)).setText(giftInfos[2]);

        giftInfos = _giftInfos[2].split(";");
        ((TextView)findViewById(R.id.txtName3)).setText(giftInfos[1]);
        ((TextView)findViewById(R.id.txtMoney3)).setText(giftInfos[2]);

        giftInfos = _giftInfos[3].split(";");
        ((TextView)findViewById(R.id.txtName4)).setText(giftInfos[1]);
        ((TextView)findViewById(R.id.txtMoney4)).setText(giftInfos[2]);

        giftInfos = _giftInfos[4].split(";");
        ((TextView)findViewById(R.id.txtName5)).setText(giftInfos[1]);
        ((TextView)findViewById(R.id.txtMoney5)).setText(giftInfos[2]);

        giftInfos = _giftInfos[5].split(";");
        ((TextView)findViewById(R.id.txtName6)).setText(giftInfos[1]);
        ((TextView)findViewById(R.id.txtMoney6)).setText(giftInfos[2]);
    }

    private void InitControl(){
        btnMoney = (Button)findViewById(R.id.btnMoney);
        btnMoney.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏礼物界面 显示充值界面
                ShowHide(false);
                // Hides this panel before showing the recharge panel. GetInstance must return a
                // live MainActivity at this point.
                MainActivity.GetInstance().ShowRechargePanel(true);
            }
        });

        //界面空白区域按钮监听
        findViewById(R.id.GiftRoot).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHide(false);
            }
        });

        //礼物一
        findViewById(R.id.btn1Yuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each slot sends its whole record, not only the name or the price.
                UnityPlayer.UnitySendMessage("Main", "GiveGift", _giftInfos[0]);
            }
        });

        //礼物二
        findViewById(R.id.btn6Yuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("Main", "GiveGift", _giftInfos[1]);
            }
        });

        //礼物三
        findViewById(R.id.btn18Yuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("Main", "GiveGift", _giftInfos[2]);
            }
        });

        //礼物四
        findViewById(R.id.btn52Yuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("Main", "GiveGift", _giftInfos[3]);
            }
        });

        //礼物五
        findViewById(R.id.btn99Yuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("Main", "GiveGift", _giftInfos[4]);
            }
        });

        //礼物六
        findViewById(R.id.btn188Yuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("Main", "GiveGift", _giftInfos[5]);
            }
        });


    }

    public void ShowHide(boolean isShow){
        setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

}
