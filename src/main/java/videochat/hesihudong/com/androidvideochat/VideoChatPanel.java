/*
 * Runs a video call screen on top of a Unity player. It shows the caller or incoming-call layout,
 * starts an RtcEngine for the local camera preview, then joins the room to show the other user's
 * video. The public calls depend on order. BeginPush creates the engine and stores the room and
 * user IDs. BeginPull builds the floating-window params and the remote view and joins the channel.
 * ConnectUpdateUI moves the local preview into a small floating window above the remote picture.
 * DisposeChat tears everything down. Button presses and engine events go to the Unity object
 * "Main" through UnitySendMessage.
 */
package videochat.hesihudong.com.androidvideochat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoChatPanel extends FrameLayout {

    //所有的控件
    private Button btnClose;
    private ImageView imgBK;
    private FrameLayout timeFrameLayout;
    private FrameLayout hideSelfLayout;
    private TextView txtTime;
    private TextView txtMoney;
    private TextView txtGift;
    private TextView txtTimeTxt;
    private TextView txtMoneyTxt;
    private TextView txtGiftTxt;
    private TextView txtCallTxt;
    private FrameLayout headLayout;
    private TextView txtName;
    private ImageView imgHead;
    private FrameLayout tipsLayout;
    private FrameLayout answerLayout;
    private Button btnAnswerCall;
    private Button btnAnswerClose;
    private Button btnCallClose;
    private Button btnSetting;
    private Button btnGift;
    private Switch radioHideSelf;
    private FrameLayout radioFrameLayout;
    private FrameLayout mVideoLayout;

    /**
     * True on the calling side. InitPanel uses it to choose between the hang-up button and the
     * answer/reject layout.
     */
    private boolean mIsCall = false;
    /**
     * Chooses the "other side's" money labels, hides the gift button once connected, and decides
     * which hide-self view SetHideOther shows.
     */
    private boolean mIsIncome = false;
    private int myUID = 0;//自己的UID
    private int otherUID=0;//对方
    private String mRoomID = "";
    /**
     * Null until BeginPull builds it. DisposeChat removes floating-window views only when this is
     * non-null and the view switch has happened.
     */
    private WindowManager.LayoutParams mWindowLayoutParams = null;
    private WindowManager mWindowManager = null;
    private boolean isChangeView = false;//是否切换过了界面 用来管理小图层
    private boolean isPull = false;//是否接入别人的画面了

    /**
     * Created in the private BeginPush and destroyed in DisposeChat. Every engine call made
     * outside that span hits a null reference.
     */
    private RtcEngine mRtcEngine;
    private AgoraYuvEnhancer mYuvEnhancer;
    /**
     * Holds the local camera preview. It starts inside mVideoLayout and ChangePushView moves it
     * into its own WindowManager window.
     */
    private SurfaceView mMainSurfaceView;
    /**
     * Renders the remote user. It is added to mVideoLayout hidden by BeginPull and made visible by
     * ChangePushView.
     */
    private SurfaceView mLittleSurfaceView;
    /**
     * A black view added to the WindowManager with the same params as the floating preview, so it
     * can cover that spot when self-hiding is on.
     */
    private ImageView mLittleImageView;
    private Context mContext;
    private boolean isHideOther=false;//设置是否向别人隐藏自己

    /**
     * Reset to 0 by SetMoneyTimeShow(false), which InitPanel calls for each new call.
     */
    private int _nowGiftMoney=0;//记录当前已经打赏的虾米数量
    private GifView _gifView=null;
    /**
     * Repeating timer for the current gift animation. RemoveGiftEff cancels it and sets it to
     * null.
     */
    Timer timer;
    /**
     * Ticks left before the gift animation is removed. RemoveGiftEff resets it to 3.
     */
    int timeSize=3;

    public VideoChatPanel(Context context) {
        super(context);
        mContext = context;
        // The layout must be inflated into this panel before InitControl, because InitControl
        // looks up every child view by id.
        inflate(context, R.layout.videochatlayout, this);
        InitControl();//初始化界面上控件
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
       // The panel starts hidden and is shown only when BeginPush calls ShowOrHide(true).
       this.setVisibility(GONE);
    }

    /**
     * 创建小窗口模式下 弹窗
     */
    private void CreateWindow() {
        // Builds a 120x180 dp window pinned top-right, 10 px in and 30 px down. The two flags keep
        // the window from taking focus and let touches outside it reach the window below.
        mWindowLayoutParams = new WindowManager.LayoutParams(convertDpToPixel(120), convertDpToPixel(180),
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSPARENT);
        mWindowLayoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowLayoutParams.type= WindowManager.LayoutParams.TYPE_APPLICATION;
        mWindowLayoutParams.gravity= Gravity.RIGHT|Gravity.TOP;
        mWindowLayoutParams.x=10;
        mWindowLayoutParams.y=30;
    }

    private int convertDpToPixel(int dp){
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The cast truncates the result. At density 2.75, 120 dp becomes 330 px and 180 dp becomes
        // 495 px.
        return (int) (dp * metrics.density);
    }

    /**
     * 置于顶层
     * @param surfaceView
     */
    private void SetOrderMediaOverlay(SurfaceView surfaceView){
        // Places this surface above other media surfaces in the same window, so the video that
        // should sit on top stays visible.
        surfaceView.setZOrderMediaOverlay(true);
    }

    /**
     * 开始推流
     */
    public void BeginPush(String uid, String roomID, String name, boolean isCall, boolean isIncome) {
        ShowOrHide(true);
        InitPanel(name, isCall, isIncome);
        // Overload resolution calls the private two-argument BeginPush, which builds the engine
        // after the UI is shown and initialised.
        BeginPush(uid,roomID);
    }

    /**
     * 开始接受别人
     * @param uid
     */
     public void BeginPull(String uid) {
         // The window params are needed later by ChangePushView. Creating them here means
         // ConnectUpdateUI only works after BeginPull.
         CreateWindow();
        mLittleSurfaceView = RtcEngine.CreateRendererView(mContext);
        mVideoLayout.addView(mLittleSurfaceView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Kept hidden until ChangePushView shows it, so the local preview stays visible while the
        // call is being set up.
        mLittleSurfaceView.setVisibility(GONE);
        isPull = true;
        // Throws NumberFormatException if uid is not a decimal integer.
        otherUID=Integer.parseInt(uid);
        // Remote audio starts muted. ConnectUpdateUI unmutes it once the call is connected.
        SetPlayMute(true);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(mLittleSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, otherUID));
        // Uses the room ID and user ID saved by BeginPush, so BeginPush must run first on the same
        // panel.
        mRtcEngine.joinChannel(null, mRoomID, "OpenLive",this.myUID);
        SetOrderMediaOverlay(mLittleSurfaceView);
    }

    private void ShowOrHide(boolean isShow){
        if (isShow){
             MainActivity.ShowView(this);
        }else {
            MainActivity.HideView(this);
        }
    }

    public void SetHideOther(boolean isHideOther){
      this.isHideOther=isHideOther;
      Log.d("Unity","隐藏自己设置"+this.isHideOther);
      // After the switch: when hiding is on, the receiving side shows the hide-self banner and the
      // calling side covers its floating preview with the black view. When hiding is off, both are
      // hidden.
      if(isChangeView){
          if (!isHideOther){
              mLittleImageView.setVisibility(GONE);
              hideSelfLayout.setVisibility(GONE);
          }else{
              hideSelfLayout.setVisibility(mIsIncome?VISIBLE:GONE);
              mLittleImageView.setVisibility(mIsIncome?GONE:VISIBLE);
          }
      }else{
          // Before the switch, mLittleImageView does not exist yet. Only the banner is toggled,
          // and it appears only on the calling side while hiding is on.
          if (isHideOther){
              hideSelfLayout.setVisibility(mIsIncome?GONE:VISIBLE);
          }else{
              hideSelfLayout.setVisibility(GONE);
          }
      }
    }

    //注销聊天界面
    public void DisposeChat() {
        //release all appliction resource
        RemoveGiftEff();
        // The network quality test started in BeginPush is stopped here so onLastmileQuality stops
        // firing.
        mRtcEngine.disableLastmileTest();//停止网络质量报告
        MainActivity.GetInstance().ShowOrHideGiftPanel(false);
        UnityPlayer.UnitySendMessage("Main","LogError","聊天窗口销毁");
        mRtcEngine.leaveChannel();//停止并关闭本地视频,退出频道
        mRtcEngine.stopPreview();
        UnityPlayer.UnitySendMessage("Main","LogError","是否本地和远端视频");
        mRtcEngine.setupLocalVideo(null);//移除本地视频
        mRtcEngine.setupRemoteVideo(null);//移除所有远端视频
       // The enhancer is stopped before RtcEngine.destroy, and then the engine reference is
       // cleared. Any later engine call needs a new BeginPush.
       if (mYuvEnhancer!=null){
           mYuvEnhancer.StopPreProcess();
       }
        mYuvEnhancer=null;
        RtcEngine.destroy();
        mRtcEngine = null;
        UnityPlayer.UnitySendMessage("Main","LogError","销毁小窗口");
        if (mWindowLayoutParams!=null){
            // The two views are in the WindowManager only after ChangePushView has run. Removing
            // them before the switch would fail, because they were never added.
            if (isChangeView){
              mWindowManager.removeView(mMainSurfaceView);
              mWindowManager.removeView(mLittleImageView);
            }
            mWindowLayoutParams=null;
        }
        UnityPlayer.UnitySendMessage("Main","LogError","移除主画面");
        // The remote view is removed from the layout only if BeginPull added it.
        if (mLittleSurfaceView!=null&&isPull){
            mVideoLayout.removeView(mLittleSurfaceView);
        }
        // After the switch, the local preview is no longer a child of mVideoLayout. It was already
        // removed from the WindowManager above.
        if (mMainSurfaceView!=null&&!isChangeView){
            mVideoLayout.removeView(mMainSurfaceView);
        }
        UnityPlayer.UnitySendMessage("Main","LogError","释放surfaceview");
        mLittleSurfaceView=null;
        mMainSurfaceView=null;
        mLittleImageView=null;
        UnityPlayer.UnitySendMessage("Main","LogError","隐藏自己");
        ShowOrHide(false);
        // Flags and the hide-self switch are reset so the next call starts from the default UI.
        isChangeView = false;
        isPull = false;
        isHideOther = false;
        hideSelfLayout.setVisibility(GONE);//默认隐藏自己不可见
        radioHideSelf.setChecked(false);
    }

    public void SetTimeAndMoney(String time, String money) {
        txtTime.setText(time);
        txtMoney.setText(money);
    }

    public void SetGiftMoney(int giftID,int money){
       // The total builds up across gifts. Gifts of 10 and then 5 show "15虾米".
       this._nowGiftMoney+=money;
       txtGift.setText(_nowGiftMoney+"虾米");

        // Any running animation and timer are cleared first, so a new gift restarts the countdown
        // instead of adding a second timer.
        RemoveGiftEff();
        _gifView = new GifView(mContext);
        MainActivity.GetInstance().AddViewInTop(_gifView);
        if (giftID == 1){
            _gifView.setMovieResource(R.drawable.xiatiaogif);
        }if (giftID ==2){
            _gifView.setMovieResource(R.drawable.chedangif);
        }else if (giftID == 3){
            _gifView.setMovieResource(R.drawable.jiangbeigif);
        }else if (giftID == 4){
            _gifView.setMovieResource(R.drawable.youlungif);
        }else if (giftID == 5){
            _gifView.setMovieResource(R.drawable.huojiangif);
        }if (giftID==6){
            _gifView.setMovieResource(R.drawable.pipixiagif);
        }

         // 每秒倒计时一次，结束后移除礼物特效
         timer = new Timer();

         // Starts with no delay and repeats every 1000 ms. Ticks at 0, 1, 2 and 3 s take timeSize
         // from 3 to 2, 1, 0 and -1. The last tick removes the animation, so each gift shows for
         // about three seconds.
         timer.schedule(new TimerTask() {
             @Override
             public void run() {
                // The countdown and the view removal run on the UI thread because RemoveGiftEff
                // changes the view hierarchy.
                MainActivity.GetInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       timeSize--;
                       if (timeSize<0){
                           RemoveGiftEff();
                       }
                    }
                });
             }
         },0,1000);
    }

    private void RemoveGiftEff(){
        // Resetting the count here means both paths reset it: the countdown ending and a new gift
        // replacing the old one.
        timeSize=3;
        if (_gifView!=null){
            MainActivity.GetInstance().RemoveViewInTop(_gifView);
            _gifView.destroyDrawingCache();
            _gifView=null;
        }
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    public void ConnectUpdateUI() {
        timeFrameLayout.setVisibility(VISIBLE);
        SetTipsShow(false);
        SetPlayMute(false);
        // The gift button is shown only to the non-receiving side.
        SetGiftBtnShow(!mIsIncome);
        answerLayout.setVisibility(GONE);
        btnCallClose.setVisibility(VISIBLE);
        headLayout.setVisibility(GONE);
        // Needs BeginPull to have run, because it uses mWindowLayoutParams and mLittleSurfaceView.
        ChangePushView();
    }

    public void SetHeadImg(String path) {
        Bitmap bitmap = getLocalBitmap(path);
        imgHead.setImageBitmap(bitmap);
    }

    public void SetFlash(boolean isOpenFlash){
    }

    public void SwitchCamera(){
        mRtcEngine.switchCamera();
    }

    public void SetMute(boolean isMute){
        mRtcEngine.muteLocalAudioStream(isMute);
    }

    public void SetPlayMute(boolean isMute){
        mRtcEngine.muteAllRemoteAudioStreams(isMute);
    }

    public void SetBeautyFilter(int beautyLevel,int whiteLevel){
    }


    /**
     * 初始化所有的控件
     */
    private void InitControl() {
        btnClose = (Button) findViewById(R.id.btnBack);
        imgBK = (ImageView) findViewById(R.id.imageBK);
        timeFrameLayout = (FrameLayout) findViewById(R.id.ChatTimeLayout);
        hideSelfLayout = (FrameLayout) findViewById(R.id.HideLayout);
        hideSelfLayout.setVisibility(GONE);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtMoney = (TextView) findViewById(R.id.txtMoney);
        txtGift = (TextView) findViewById(R.id.txtGift);
        txtTimeTxt = (TextView) findViewById(R.id.txtTimeTxt);
        txtMoneyTxt = (TextView) findViewById(R.id.txtMoneyTxt);
        txtGiftTxt = (TextView) findViewById(R.id.txtGiftTxt);
        txtCallTxt = (TextView) findViewById(R.id.txt2123);
        headLayout = (FrameLayout) findViewById(R.id.HeadLayout);
        txtName = (TextView) findViewById(R.id.txtName);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        tipsLayout = (FrameLayout) findViewById(R.id.TipsLayout);
        answerLayout = (FrameLayout) findViewById(R.id.AnswerLayout);
        btnAnswerCall = (Button) findViewById(R.id.btnAnswerCall);
        btnAnswerClose = (Button) findViewById(R.id.btnAnswerClose);
        btnCallClose = (Button) findViewById(R.id.btnCallClose);
        btnSetting = (Button) findViewById(R.id.btnSetting);
        btnGift = (Button) findViewById(R.id.btnGift);
        mVideoLayout = (FrameLayout) findViewById(R.id.VideoLayout);
        //点击返回按钮
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three hang-up buttons send "1_0" to Unity. Unity then decides how to end the
                // call.
                OverCall(1,0);
            }
        });
        //拒绝接听
        btnAnswerClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OverCall(1,0);
            }
        });
        //结束通话
        btnCallClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OverCall(1,0);
            }
        });
        //接听
        btnAnswerCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerCall();
            }
        });
        //设置按钮
        btnSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenSettingPanel();
            }
        });

        //礼物按钮
        btnGift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGiftPanel();
            }
        });

        radioHideSelf = (Switch) findViewById(R.id.switchHide);
        radioFrameLayout = (FrameLayout) findViewById(R.id.SwitchLayout);
        // A click listener runs after the Switch has toggled, so ChangeHideMe reads the new
        // checked state.
        radioHideSelf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeHideMe();
            }
        });
    }

    /**
     * 结束通话
     */
    private void OverCall(int isMe,int errorType){
        // Packs both numbers as "isMe_errorType". For example, (1, 0) becomes "1_0".
        UnityPlayer.UnitySendMessage("Main", "OverCall", isMe+"_"+errorType);
    }

    /**
     * 接听通话
     */
    private void AnswerCall(){
        // The wait panel is shown before Unity is asked to accept, so the user sees progress while
        // the call is set up.
        MainActivity.GetInstance().ShowWaitPanel("通讯建立中");
        UnityPlayer.UnitySendMessage("Main", "AnswerAnyBodyCall", "");
    }

    /**
     * 隐藏自己切换
     */
    private void ChangeHideMe(){
       if (radioHideSelf.isChecked()){
           UnityPlayer.UnitySendMessage("Main", "ShowOrHideSelf", "Hide");
       }else{
           UnityPlayer.UnitySendMessage("Main", "ShowOrHideSelf", "Show");
       }
    }

    /**
     * 打开礼物面板
     */
    private void OpenGiftPanel(){
        MainActivity.GetInstance().ShowOrHideGiftPanel(true);
    }

    /**
     * 打开设置面板
     */
    private void OpenSettingPanel(){
        MainActivity.GetInstance().ShowOrHideSettingPanel(true);
    }

    /**
     * 初始化面板
     * @param name
     * @param isCall
     * @param isIncome
     */
    private void InitPanel(String name, boolean isCall, boolean isIncome) {
        mIsCall = isCall;
        mIsIncome = isIncome;
        // Resets the timer, money and gift labels and the gift counter left from a previous call.
        SetMoneyTimeShow(false);
        UpdateTextInfo(isCall, isIncome);
        SetGiftBtnShow(false);
        SetImageBkShow(true);
        headLayout.setVisibility(VISIBLE);
        txtName.setText(name);
        // The caller sees only the hang-up button. The receiver gets the answer/reject layout.
        if (mIsCall) {
            answerLayout.setVisibility(GONE);
            btnCallClose.setVisibility(VISIBLE);
        } else {
            answerLayout.setVisibility(VISIBLE);
            btnCallClose.setVisibility(GONE);
        }
    }

    private void UpdateTextInfo(boolean isCall, boolean isIncome) {
        txtCallTxt.setText(isCall ? "等待对方接受邀请" : "邀请你视频聊天");
        txtTimeTxt.setText("通话时长");
        txtMoneyTxt.setText(isIncome ? "对方的消费" : "通话消费");
        txtGiftTxt.setText(isIncome ? "对方的打赏" : "打赏");
        // The hide-self switch container is always hidden when a call begins.
        radioFrameLayout.setVisibility(GONE);
    }

    /**
     * 设置图片显示隐藏
     *
     * @param isShow
     */
    private void SetImageBkShow(boolean isShow) {
        imgBK.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 设置小面板
     *
     * @param isShow
     */
    private void SetTipsShow(boolean isShow) {
        tipsLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 设置时间和金币显示隐藏
     *
     * @param isShow
     */
    private void SetMoneyTimeShow(boolean isShow) {
        timeFrameLayout.setVisibility(isShow ? VISIBLE : GONE);
        if (!isShow) {
            txtTime.setText("00:00");
            // Sets both money labels to "0元". SetGiftMoney later switches txtGift to the "虾米"
            // unit.
            txtMoney.setText("0元");
            txtGift.setText("0元");
            _nowGiftMoney=0;
        }
    }

    /**
     * 设置礼物显示隐藏
     *
     * @param isShow
     */
    private void SetGiftBtnShow(boolean isShow) {
        btnGift.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Nullable
    private Bitmap getLocalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            UnityPlayer.UnitySendMessage("Main", "LogError", "加载图片");
            // Returns null when the file is missing. It also returns null when decodeStream cannot
            // decode the data, so callers get a null bitmap.
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void BeginPush(String uid, String roomID) {
        // Events from this engine arrive in mRtcEventHandler.
        mRtcEngine = RtcEngine.create(mContext, "YOUR_AGORA_APP_ID", mRtcEventHandler);
        mRtcEngine.setChannelProfile(0);
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoProfile(30, false);
        mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
        mRtcEngine.setSpeakerphoneVolume(200);
        mYuvEnhancer = new AgoraYuvEnhancer(mContext);
        // The YUV enhancer is started once per call and stopped in DisposeChat.
        mYuvEnhancer.StartPreProcess();

        mRtcEngine.enableLastmileTest();//启动网络质量测试

        UnityPlayer.UnitySendMessage("Main","LogError","开始推流");
        // Create local render view by RtcEngine
        mMainSurfaceView = RtcEngine.CreateRendererView(mContext);

        // The preview fills mVideoLayout until ChangePushView moves it into the floating window.
        mVideoLayout.addView(mMainSurfaceView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mRoomID = roomID;
        myUID = Integer.parseInt(uid);
        // Throws NumberFormatException if uid is not a decimal integer. The parsed ID is reused by
        // BeginPull when joining the channel.
        mRtcEngine.setupLocalVideo(new VideoCanvas(mMainSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, myUID));
        mRtcEngine.startPreview();
        SetOrderMediaOverlay(mMainSurfaceView);
    }

    /**
     * 切换画面
     */
    private void ChangePushView() {
        UnityPlayer.UnitySendMessage("Main","LogError","切换画面");
        isChangeView = true;
        // The overlay flag is cleared before the view moves into its own window, then the remote
        // view gets the flag back below.
        mMainSurfaceView.setZOrderMediaOverlay(false);
        // A view can have only one parent, so it must leave mVideoLayout before
        // WindowManager.addView.
        mVideoLayout.removeView(mMainSurfaceView);//先移除
        mWindowManager.addView(mMainSurfaceView,mWindowLayoutParams);
        mLittleImageView = new ImageView(mContext);
        mLittleImageView.setBackgroundColor(Color.BLACK);
        mLittleImageView.setVisibility(GONE);
        mWindowManager.addView(mLittleImageView,mWindowLayoutParams);
        mLittleSurfaceView.setVisibility(VISIBLE);
        // Applies the saved hide setting again now that mLittleImageView exists. Before the
        // switch, only the banner could be toggled.
        SetHideOther(isHideOther);//重新设置隐藏别人方才走行
        SetOrderMediaOverlay(mLittleSurfaceView);
    }

    // 声网引擎回调
    IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
        }

        @Override
        public void onWarning(int warn) {
        }

        @Override
        public void onCameraReady() {
            UnityPlayer.UnitySendMessage("Main","LogError","摄像头启动成功，开始推流");
            UnityPlayer.UnitySendMessage("Main","PushSuccess","");
            // Hiding the background image changes a view, so the change is posted to the UI
            // thread.
            MainActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetImageBkShow(false);
                }
            });
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            switch (err){
                case 1003: //设备打不开
                    UnityPlayer.UnitySendMessage("Main","PushCameraFail", "");
                    break;
                case 1002://麦克风打不开
                    UnityPlayer.UnitySendMessage("Main","PushMicFail", "");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            UnityPlayer.UnitySendMessage("Main","LogError","对方视频首帧播放成功");
            UnityPlayer.UnitySendMessage("Main","PullSuccess", "");

            // The overlay flag is reapplied to the remote view when its first frame arrives,
            // keeping it above other media surfaces.
            SetOrderMediaOverlay(mLittleSurfaceView);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            UnityPlayer.UnitySendMessage("Main","LogError","本地视频第一帧");
            UnityPlayer.UnitySendMessage("Main","LogError","宽:"+width+"高:"+height);
            // The first local frame can arrive before BeginPull has created the remote view.
            if (mLittleSurfaceView!=null){//拉流前还没有小画面
                SetOrderMediaOverlay(mLittleSurfaceView);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {

        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {

        }

        @Override
        public void onRtcStats(RtcStats stats) {

        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            UnityPlayer.UnitySendMessage("Main","LogError","退出频道回调");
        }

        @Override
        public void onLastmileQuality(int quality) {
            switch (quality){
                case 6://down
                     //网络连接失败 这时就证明网络有问题 推流彻底失败了
                    UnityPlayer.UnitySendMessage("Main","LogError","网络连接失败 这时就证明网络有问题 推流彻底失败了!");
                    UnityPlayer.UnitySendMessage("Main","PushConnectFailed","");
                    break;
                default:
                    break;
            }
        }
    };


}
