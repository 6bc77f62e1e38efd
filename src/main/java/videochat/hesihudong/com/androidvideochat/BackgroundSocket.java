/*
 * Keeps a started background service connected to a TCP server so it can raise an incoming-call
 * notification while the app is not in front. onStartCommand records the server address and user
 * ID, ConnectServer opens the socket on a worker thread, and beginThread then starts a send loop,
 * a receive loop and a two-second heartbeat timer that queues the user ID. Values travel both ways
 * as four-byte little-endian integers. The send loop drains msgList in order. The receive loop
 * shows a notification for 9090, and for 4444 it disconnects and stops the service. DisConnect
 * clears the loop flags, closes the streams and socket and cancels the heartbeat; onDestroy calls
 * it after releasing the partial wake lock taken in onCreate.
 */
package videochat.hesihudong.com.androidvideochat;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class BackgroundSocket extends Service implements Runnable {
    public static String ACTION = "videochat.hesihudong.com.androidvideochat.BackgroundSocket";

    /**
     * Last notification ID handed out. The handler pre-increments it, so the first notification
     * after a reset uses ID 1. ClearNotification cancels every ID from this value down to 0 and
     * then resets it to 0.
     */
    private static int m_nLastID = 0;
    /**
     * Title and text for the next notification. ShowNotification writes them and the handler reads
     * them, so the text reaches the handler through these static fields rather than inside the
     * Message.
     */
    private static String m_Title = "";
    private static String m_Content = "";

    private Binder binder;

    private Thread recThread = null;    //接收线程
    /**
     * Loop flag for recMsg. It is set true just before the receive thread starts and set false by
     * DisConnect, which ends the loop at its next check.
     */
    private boolean isRecing = false;
    private Thread sendThread = null;   //发送线程
    /**
     * Loop flag for the sendMsg() loop, set and cleared the same way as isRecing.
     */
    private boolean isSending = false;

    private Socket clientSocket = null;         //Socket对象
    private OutputStream mOutputStream = null;   //发送输出流
    private InputStream mInputStream = null; //接收存储流

    /**
     * Outgoing queue. sendMsg(int) appends from any thread, and the send loop removes the front
     * value only after it has been written. Vector synchronizes each single add, get and remove.
     */
    private Vector<Integer> msgList = new Vector<Integer>();  //消息列表

    /**
     * Value sent as the heartbeat. It is set from the userID extra and kept unchanged when that
     * extra is 0 or absent.
     */
    public  int userID = 0;
    private Timer heartBeatTimer = null;    //心跳定时器

    /**
     * mIP and mPort are taken only from an intent that arrives while mPort is still 0, so once a
     * port is set, later intents cannot change the address.
     */
    public String mIP;  //服务器IP
    public int mPort;   //服务器端口

    AlarmManager mAlarmManager = null;      //闹钟管理
    PendingIntent mPendingIntent = null;    //延时等待绑定

    private PowerManager.WakeLock wakeLock = null;//获取唤醒锁

    private boolean isFirst = true;             //数据是否是第一次接收

    private char[] buffer = new char[1024];

    /**
     * Builds and posts the notification on the Looper of the thread that created the service,
     * which is the main thread. ShowNotification posts an empty Message here from the receive
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {          // 通知栏消息
            // Each notification gets a new ID, so it adds to earlier ones instead of replacing
            // them unless ClearNotification has reset the counter.
            ++m_nLastID;
            // Intent
            Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);

            // Tapping the notification opens MainActivity. Request code 0 and flags 0 mean that a
            // matching existing PendingIntent is reused.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, intent, 0);

            Notification notification = new Notification.Builder(
                    getApplicationContext())
                    .setAutoCancel(true)

                    // Set Title
                    .setContentTitle(m_Title)
                            // Set Context
                    .setContentText(m_Content)

                            // Set PendingIntent
                    .setContentIntent(pendingIntent)

                            // Set SmallIcon
                    .setSmallIcon(R.drawable.ic_launcher)

                            // Set System Time
                    .setWhen(System.currentTimeMillis())

                    .build();
            // Adds the default vibration to the built notification and replaces its sound with the
            // bundled call sound, addressed by resource ID through an android.resource URI.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.sound = Uri.parse("android.resource://"
                    + getApplicationContext().getPackageName() + "/"
                    + R.raw.call);

            NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(m_nLastID, notification);
            //唤醒屏幕
            wakeUpAndUnlock(getApplicationContext());
            // Returning false lets the Handler also run its own handleMessage, which is empty for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Takes the partial wake lock once per service instance, so the CPU keeps running the socket
     * threads while the screen is off; onDestroy releases it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        //设置后台不休眠
        acquireWakeLock();
    }

    private void setWifiNeverSleep(){
        // Reads and logs the system Wi-Fi sleep policy, with 0 when the setting is absent. It then
        // overwrites the policy with WIFI_SLEEP_POLICY_NEVER and logs the value read back.
        int WIFI_SLEEP_POLICY = Settings.System.getInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, 0);
        System.out.println("---> 修改前的Wifi休眠策略值 WIFI_SLEEP_POLICY="+WIFI_SLEEP_POLICY);
        Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,Settings.System.WIFI_SLEEP_POLICY_NEVER);
        WIFI_SLEEP_POLICY = Settings.System.getInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, 0);
        System.out.println("---> 修改后的Wifi休眠策略值 WIFI_SLEEP_POLICY="+WIFI_SLEEP_POLICY);
    }

    private void acquireWakeLock() {
        // Creates the lock on first use only. A partial lock keeps the CPU on but lets the screen
        // turn off.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackgroundSocketLock");
        }

        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Releases the lock and drops the reference, so a later acquireWakeLock builds a new lock.
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService call. After the system restarts this sticky service it can
        // deliver a null intent, and then no connection attempt is made.
        super.onStartCommand(intent, flags, startId);
        // 打印日志
        Log.d("Unity", "启动service");
        if (intent != null) {
            if (mPort == 0) {
                mIP = intent.getStringExtra("ip");
                mPort = intent.getIntExtra("port", 0);
            }
            int id = intent.getIntExtra("userID", 0);
            // A userID of 0 means none was supplied, so the previous ID stays.
            if (id != 0) {
                userID = id;
            }
            // 启动Socket连接
            ConnectServer(mIP, mPort);
        }else{
            Log.d("Unity", "Intent为空");
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Releases the wake lock and then, if a socket exists, closes the connection and stops the
        // heartbeat, so no timer keeps queuing after the service ends.
        super.onDestroy();
        Log.e("Unity", "销毁");

        releaseWakeLock();

        // 关闭Socket连接
        DisConnect();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("Unity", "内存低");
    }

    /**
     * 连接服务器
     *
     */
    public void ConnectServer(String ip, int port){

        Log.d("Unity", "ip为"+ip);
        Log.d("Unity", "port为"+port);

        // Port 0 means no address has been received yet, so nothing happens. Otherwise a missing
        // socket starts a connection, a connected and open one is kept, and any other socket is
        // torn down and reopened.
        if (port != 0) {
            //socket == null
            if (clientSocket == null) {
                Log.d("Unity", "开始连接");
                connect();
            } else {
                //服务器已经连接上
                if (clientSocket.isConnected() && (!clientSocket.isClosed())) {
                    Log.d("Unity", "连接存在 无须重连");
                } else {
                    Log.d("Unity", "先断开再连接");
                    //断开
                    DisConnect();
                    //重新连接
                    connect();
                }
            }
        }
    }
    /**
     * Opens the socket on a new thread because Android forbids network I/O on the main thread,
     * where onStartCommand runs. The method returns before the connection exists, and the thread
     * reads mIP and mPort when it runs.
     */
    private void connect() {

        // 启动线程
        new Thread(new Runnable() {
            public void run() {

                try {

                    InetAddress serverAddr = InetAddress.getByName(mIP);

                    // The constructor blocks until connected or throws. On failure clientSocket
                    // stays as it was and no worker threads start.
                    clientSocket = new Socket(serverAddr, mPort);
                    mOutputStream = clientSocket.getOutputStream();
                    mInputStream = clientSocket.getInputStream();

                    // The loops read the stream fields directly, so they are started only after
                    // both streams are assigned.
                    beginThread(); //开启发送和接收线程
                } catch (UnknownHostException e1) {
                    Log.e("Unity", "is unkown server!");
                } catch (Exception e) {
                    Log.d("Unity", e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /*初始化线程*/
    private void beginThread(){
        //打开send线程
        if(sendThread == null){
            // The flag is set before the thread starts so the loop does not exit on its first
            // check. A thread is created only while its field is null, so a second call reuses the
            // running loops.
            isSending = true;
            sendThread = new Thread(new Runnable(){
                @Override
                public void run() {
                    sendMsg(); //向服务器端发送消息
                }
            });
            sendThread.start();
        }
        //打开receive线程
        if(recThread == null){
            isRecing = true;
            // The receive thread runs this service's own run method, which enters recMsg.
            recThread = new Thread(this);
            recThread.start();
        }

        //注册心跳定时器
        if(heartBeatTimer == null){
            // Queues userID at once and then every 2000 ms. The send loop writes these values in
            // order with any other queued values.
            heartBeatTimer = new Timer();
            heartBeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        public void run() {
                            //发送用户ID给服务器以维持心跳
                            sendMsg(userID);
                        }
                    }).start();
                }
            }, 0, 2000);    //第一次不延迟 以后每2秒发送一次
        }
    }

    /**
     * 判断连接状态，如果发现断开，则重新连接
     *
     */
    private boolean isConnected()
    {
        // Both worker loops call this before each read or write. With no socket it returns false.
        // With a socket that is not connected it disconnects and starts a new connect before
        // returning.
        boolean res = false;

        if (clientSocket == null)
        {
            Log.d("Unity", "socket为空");
            res = false;
        }
        else
        {
            if (!clientSocket.isConnected())
            {
                Log.d("Unity", "未连接 断开后重连");
                DisConnect();
                connect();
            }
            res = clientSocket.isConnected();
        }
        return res;
    }

    /**
     * 断开连接
     *
     */
    private void DisConnect()
    {
        // Does nothing when no socket exists. Clearing the flags and thread fields lets the loops
        // end at their next check and lets beginThread start new ones; the threads are not
        // interrupted or joined. An exception in any close step skips the remaining steps and is
        // only printed.
        if (clientSocket != null)
        {
            try
            {
                //clientThread未创建则不循环
                if(recThread != null){
                    isRecing = false;
                    recThread = null;
                }

                //发送线程
                if(sendThread != null){
                    isSending = false;
                    sendThread = null;
                }

                if (mOutputStream != null)
                {
                    mOutputStream.close();
                    mOutputStream = null;
                }
                if (mInputStream != null)
                {
                    mInputStream.close();
                    mInputStream = null;
                }

                //停掉心跳
                if(heartBeatTimer != null){
                    heartBeatTimer.cancel();
                    heartBeatTimer = null;
                }

                clientSocket.shutdownInput();
                clientSocket.shutdownOutput();
                clientSocket.close();
                clientSocket = null;

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向服务端发送消息
     */
    public void sendMsg(int msg){
        // Only queues the value, and the send loop writes it later once a connection exists.
        // Values queued while disconnected stay in the list until then.
        msgList.add(msg);
    }

    @Override
    public void run() {
        recMsg(); //接收服务器广播
    }

    /*-------------------------接收区域--------------------------*/
    private void recMsg(){
        // Each pass that finds a connection reads up to 256 bytes and decodes the first four as a
        // little-endian int. For example, the bytes 0x82 0x23 0x00 0x00 give 0x2382 = 9090.
        // Exceptions are logged and the loop keeps going while isRecing holds.
        byte[] temp = new byte[256];
        while(isRecing){
            try {
                //从服务器端接收数据
                if (isConnected() && (mInputStream != null)) {
                    int size = mInputStream.read(temp);
                    if (size > 0)
                    {
                        byte[] res = new byte[size];
                        System.arraycopy(temp, 0, res, 0, size);
                        //解析int值
                        int msgID = (res[0]&0xFF)|((res[1]&0xFF)<<8)|((res[2]&0xFF)<<16)|((res[3]&0xFF)<<24);
                        //触发消息通知
                        //收到来电消息
                        if (msgID == 9090)
                        {
                            ShowNotification("用户来电", "用户正在呼叫你哦!");
                        }
                        //收到广播消息
                        else if(msgID == 4444){
                            //发来的消息为广播 与服务器断开
                            DisConnect();
                            // stopSelf ends the service, so the system then calls onDestroy, which
                            // releases the wake lock.
                            stopSelf();
                        }
                    }
                    else if (size < 0)
                    {
                        //服务器已断开 重新连接
                        connect();
                    }
                }
                // The two-second pause also spaces out passes when there is no connection.
                Thread.sleep(2000); //休眠2秒
            } catch (Exception e) {
                Log.d("Unity", e.getMessage());
            }
        }
    }

    /*-------------------------发送区域--------------------------*/
    /**
     * 不停从消息队列中拿消息
     */
    private void sendMsg() {
        // Writes each queued int as four little-endian bytes, the same order recMsg decodes. For
        // example, userID 1025 (0x401) goes out as 01 04 00 00. The value is removed only after
        // write and flush succeed, so after an exception it stays at the front for the next pass.
        byte[] src = new byte[4];
        while (isSending) {
            if (isConnected() && (msgList.size() > 0))
            {
                try
                {
                    int msgID = msgList.get(0);

                    //将userid转换为byte
                    src[3] = (byte) ((msgID >> 24) & 0xFF);
                    src[2] = (byte) ((msgID >> 16) & 0xFF);
                    src[1] = (byte) ((msgID >> 8) & 0xFF);
                    src[0] = (byte) (msgID & 0xFF);

                    mOutputStream.write(src);
                    mOutputStream.flush();

                    msgList.remove(0);
                    // The pause after each write means queued values go out at most one every two
                    // seconds, heartbeats included.
                    Thread.sleep(2000);
                }
                catch (Exception e)
                {
                    Log.d("Unity", e.getMessage());
                }
            }
        }
    }

    /*-----------------------------通知栏通知-------------------------------*/
    private void ShowNotification(String pTitle, String pContent) throws IllegalArgumentException {
        // 1.cancel last Notify
        ClearNotification();

        // Earlier notifications are cancelled first. The empty Message only triggers the handler,
        // which reads the text from the static fields.
        m_Title = pTitle;
        m_Content = pContent;

        Message msg = new Message();
        handler.sendMessage(msg);
    }

    /**
     * clear Notification
     */
    public void ClearNotification() {
        // Cancels every ID from m_nLastID down to 0, covering each ID the handler has issued since
        // the last reset. Cancelling an ID that has no notification has no effect.
        NotificationManager nManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = m_nLastID; i >= 0; i--) {
            nManager.cancel(i);
        }
        m_nLastID = 0;
    }

    /**
     * 点亮Screen
     *
     * @param context (context = getApplicationContext())
     */
    private void wakeUpAndUnlock(Context context) {
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired. Releasing it at once
        // lets the screen time out as usual instead of holding it on.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        // 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
        wl.acquire();
        wl.release();
    }

}
