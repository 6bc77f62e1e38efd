// Stand-in for Agora's video engine (a camera, a renderer and a cloud service; not served
// here). It keeps what it is told and reports through the handler what the SDK itself
// reports at once: onCameraReady when the preview starts, onJoinChannelSuccess on a join.
// Events from the network (remote frames, errors, last-mile quality) it does not make up.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private final IRtcEngineEventHandler mHandler;
    public VideoCanvas localCanvas;
    public VideoCanvas remoteCanvas;
    public String channel;
    public int uid;
    public boolean previewing;
    public boolean frontCamera = true;
    public boolean localAudioMuted;
    public boolean remoteAudioMuted;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    // the stand-in holds nothing outside its engines
    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void setChannelProfile(int profile) {
    }

    public void enableVideo() {
    }

    public void setVideoProfile(int profile, boolean swapWidthAndHeight) {
    }

    public void setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
    }

    public void setSpeakerphoneVolume(int volume) {
    }

    public void enableLastmileTest() {
    }

    public void disableLastmileTest() {
    }

    public void setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
    }

    public void startPreview() {
        previewing = true;
        mHandler.onCameraReady();
    }

    public void stopPreview() {
        previewing = false;
    }

    public void joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        uid = optionalUid;
        mHandler.onJoinChannelSuccess(channelName, optionalUid, 0);
    }

    public void leaveChannel() {
        channel = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
    }

    public void muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
    }
}
