// Stand-in for liblinphone's org.linphone.core.VideoSize (3.x Java API; the native library is not served).
package org.linphone.core;

public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
