/*
 * Extends the Unity player activity with Android panels laid full-screen over the Unity view,
 * reachable from Unity through a static instance. onCreate builds the video chat, gift, recharge
 * and setting panels and adds each as a content view, then Unity toggles them through the
 * Show/Hide methods.
 */
package videochat.hesihudong.com.androidvideochat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate, so GetInstance returns null before the activity is created.
     */
    private static MainActivity _instance = null;

    //Unity通过GetInstance()调用的面板和等待框
    public VideoChatPanel _videoChatPanel;
    public GiftPanel _giftPanel;
    public WaitDialog _waitDialog;
    private RechargePanel _rechargePanel;
    private View _settingPanel;

    public static MainActivity GetInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;

        //在Unity画面上创建所有面板 默认隐藏
        _videoChatPanel = new VideoChatPanel(this);
        _giftPanel = new GiftPanel(this);
        _rechargePanel = new RechargePanel(this);
        _settingPanel = View.inflate(this, R.layout.setting_layout, null);
        _settingPanel.setVisibility(View.GONE);
        //点击空白区域关闭设置面板
        _settingPanel.findViewById(R.id.SettingRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowOrHideSettingPanel(false);
            }
        });
        // Each addContentView call draws above earlier ones, so the setting panel ends up on top.
        AddViewInTop(_videoChatPanel);
        AddViewInTop(_giftPanel);
        AddViewInTop(_rechargePanel);
        AddViewInTop(_settingPanel);
    }

    public static void ShowView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void HideView(View view) {
        view.setVisibility(View.GONE);
    }

    public void ShowOrHideGiftPanel(boolean isShow) {
        _giftPanel.ShowHide(isShow);
    }

    public void ShowOrHideSettingPanel(boolean isShow) {
        _settingPanel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void ShowRechargePanel(boolean isShow) {
        _rechargePanel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void ShowWaitPanel(String title) {
        // Each call builds and shows a new dialog and replaces the field, so the field only holds
        // the latest dialog.
        _waitDialog = new WaitDialog.Builder(this).setTitle(title).create();
        _waitDialog.show();
    }

    /**
     * 置于所有面板之上
     */
    public void AddViewInTop(View view) {
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The view must be attached, since its parent is cast to ViewGroup and the view is removed
     * from it.
     */
    public void RemoveViewInTop(View view) {
        ((ViewGroup) view.getParent()).removeView(view);
    }
}
