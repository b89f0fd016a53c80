// Stand-in for liblinphone's org.linphone.core.LinphoneCallParams (3.x Java API; the native library is not served).
package org.linphone.core;

public class LinphoneCallParams {
    boolean videoEnabled;
    VideoSize sentVideoSize = new VideoSize(0, 0);

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    /** 0x0 until the call's streams run; then the core's preferred size for a video call. */
    public VideoSize getSentVideoSize() {
        return sentVideoSize;
    }
}
