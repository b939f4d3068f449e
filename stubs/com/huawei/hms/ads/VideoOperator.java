/* Stand-in for the Huawei ads SDK's native video control (com.huawei.hms:ads-lite, not served): the stand-in's ads carry no video. */
package com.huawei.hms.ads;

public class VideoOperator {
    private VideoLifecycleListener listener;

    public boolean hasVideo() {
        return false;
    }

    public void setVideoLifecycleListener(VideoLifecycleListener listener) {
        this.listener = listener;
    }

    public static class VideoLifecycleListener {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean isMute) {
        }
    }
}
