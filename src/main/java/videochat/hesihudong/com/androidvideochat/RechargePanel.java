/*
 * Runs a recharge screen, built from the rechargelayout resource, that passes a chosen amount and
 * a payment type to the Unity side. An amount button stores its value in _rechargeMoney and shows
 * the choose layer. A payment button in that layer then reads the stored value, sends it to Unity
 * and hides the layer, so an amount has to be picked first for the message to carry it. The close
 * button passes the whole panel to MainActivity.HideView.
 */
package videochat.hesihudong.com.androidvideochat;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class RechargePanel extends FrameLayout {
    private Button btn10;
    private Button btn30;
    private Button btn50;
    private Button btn100;
    private Button btn200;
    private Button btn500;
    private Button btn1000;
    private Button btn2000;
    private Button btnClose;
    private Button btnAli;
    private Button btnTen;
    private FrameLayout chooseRoot;
    /**
     * Holds the amount from the last amount button clicked, and RechargeMoney reads it. It starts
     * at 0 and is not reset after a send, so it keeps the earlier pick until another amount button
     * is clicked.
     */
    private int _rechargeMoney = 0;

    public RechargePanel(Context context) {
        super(context);
        inflate(context,R.layout.rechargelayout,this);
        InitControl();
        // The panel starts hidden until something else shows it.
        this.setVisibility(GONE);
    }
    private void InitControl(){
        btn10 = (Button)findViewById(R.id.btn10);
        btn30 = (Button)findViewById(R.id.btn30);
        btn50 = (Button)findViewById(R.id.btn50);
        btn100 = (Button)findViewById(R.id.btn100);
        btn200 = (Button)findViewById(R.id.btn200);
        btn500 = (Button)findViewById(R.id.btn500);
        btn1000 = (Button)findViewById(R.id.btn1000);
        btn2000 = (Button)findViewById(R.id.btn2000);
        btnClose = (Button)findViewById(R.id.btnCloseR);
        btnAli = (Button)findViewById(R.id.btnALi);
        btnTen = (Button)findViewById(R.id.btnTen);


        chooseRoot = (FrameLayout)findViewById(R.id.ChooseLayout);
        // The payment choice layer starts hidden, and ShowChoosePanel reveals it.
        chooseRoot.setVisibility(GONE);
        // Tapping the layer itself dismisses it without sending anything to Unity.
        chooseRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.HideView(chooseRoot);
            }
        });

        btnAli.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnAli passes type code 1 and btnTen passes 2; the code becomes the first field
                // of the message.
                RechargeMoney(1);
            }
        });

        btnTen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeMoney(2);
            }
        });
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.HideView(RechargePanel.this);
            }
        });
        // Each amount button passes its fixed value to ShowChoosePanel.
        btn10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoosePanel(10);
            }
        });
        btn30.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoosePanel(30);
            }
        });
        btn50.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoosePanel(50);
            }
        });
        btn100.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoosePanel(100);
            }
        });
        btn200.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoosePanel(200);
            }
        });
        btn500.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoosePanel(500);
            }
        });
        btn1000.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoosePanel(1000);
            }
        });
        btn2000.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoosePanel(2000);
            }
        });
    }
    private void ShowChoosePanel(int money){
        _rechargeMoney = money;
        MainActivity.ShowView(chooseRoot);
    }
    private void RechargeMoney(int type){
        // The message body is "type;amount", so btn50 then btnAli sends "1;50" to the
        // RechargeMoney method of the Unity object "Main".
        UnityPlayer.UnitySendMessage("Main", "RechargeMoney", type + ";" + _rechargeMoney);
        MainActivity.HideView(chooseRoot);
    }
}
