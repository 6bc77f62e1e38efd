// Stand-in for Agora's beauty pre-processor (native code for devices): it has no frames
// to process here, so starting and stopping it change nothing.
package io.agora.videoprp;

import android.content.Context;

public class AgoraYuvEnhancer {

    public AgoraYuvEnhancer(Context context) {
    }

    public void StartPreProcess() {
    }

    public void StopPreProcess() {
    }
}
