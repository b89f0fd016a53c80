// Stand-in for liblinphone's org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration
// (3.x Java API; the native library is not served): the device's cameras, as android.hardware.Camera reports them.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration {

    public static AndroidCamera[] retrieveCameras() {
        AndroidCamera[] cameras = new AndroidCamera[Camera.getNumberOfCameras()];
        for (int i = 0; i < cameras.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            cameras[i] = new AndroidCamera(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, info.orientation);
        }
        return cameras;
    }

    /**
     * Unlike the real class, these cameras carry no list of supported resolutions, only id, facing
     * and orientation.
     */
    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;
        public final int orientation;

        public AndroidCamera(int id, boolean frontFacing, int orientation) {
            this.id = id;
            this.frontFacing = frontFacing;
            this.orientation = orientation;
        }
    }
}
