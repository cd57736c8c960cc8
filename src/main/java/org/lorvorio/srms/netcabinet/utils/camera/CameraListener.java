/*
 * CameraHelper fires onCameraOpened after configuration with the applied orientation, onPreview
 * once per frame, onCameraClosed after release, and onCameraError when opening or starting throws.
 */
package org.lorvorio.srms.netcabinet.utils.camera;

import android.hardware.Camera;

/**
 * 相机事件回调
 */
public interface CameraListener {

    /**
     * @param displayOrientation 预览画面需要旋转的角度
     */
    void onCameraOpened(Camera camera, int cameraId, int displayOrientation);

    /**
     * @param nv21 预览帧数据
     */
    void onPreview(byte[] nv21, Camera camera);

    void onCameraClosed();

    void onCameraError(Exception e);

    void onCameraConfigurationChanged(int cameraID, int displayOrientation);
}
