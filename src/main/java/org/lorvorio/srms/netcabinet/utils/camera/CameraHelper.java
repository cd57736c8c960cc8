/*
 * The Builder gathers the view size, display rotation, target view and listener, and hands them to
 * one immutable helper. init opens the camera, configures it and reports the result. start
 * attaches the preview and routes frames. release undoes both. The only mutable state is the
 * camera field: start and release return early while it is null, so init must succeed before
 * either does anything.
 */
package org.lorvorio.srms.netcabinet.utils.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

/**
 * 相机辅助类: opens the camera, picks the preview size nearest the preview view's shape, shows the
 * preview on the view and hands every NV21 frame to the CameraListener.
 */
public class CameraHelper implements Camera.PreviewCallback {

    private final Point previewViewSize;
    private final int rotation;
    private final View previewDisplayView;
    private final CameraListener cameraListener;
    /**
     * Fixed at 0 and used for both Camera.open and getCameraInfo, so the orientation is computed
     * for the same camera that is opened.
     */
    private final int cameraId = 0;

    private Camera camera;

    private CameraHelper(Builder builder) {
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
        previewDisplayView = builder.previewDisplayView;
        cameraListener = builder.cameraListener;
    }

    /**
     * 打开并配置相机
     */
    public void init() {
        try {
            // If opening or any parameter call throws, the catch resets camera to null. That turns
            // later start and release calls into no-ops, and the listener gets onCameraError
            // instead of onCameraOpened.
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size size = getBestSupportedSize(parameters.getSupportedPreviewSizes());
            // Null when the view size is unknown or no sizes are listed; the camera then keeps its
            // default preview size.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            int displayOrientation = getCameraOri();
            camera.setDisplayOrientation(displayOrientation);
            if (cameraListener != null) {
                cameraListener.onCameraOpened(camera, cameraId, displayOrientation);
            }
        } catch (Exception e) {
            camera = null;
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }
        }
    }

    /**
     * 开始预览
     */
    public void start() {
        if (camera == null) {
            return;
        }
        try {
            // Only a SurfaceView is attached as the preview display; any other view type starts
            // the preview without a display surface.
            if (previewDisplayView instanceof SurfaceView) {
                camera.setPreviewDisplay(((SurfaceView) previewDisplayView).getHolder());
            }
            // Registers this helper so each preview frame passes through onPreviewFrame to the
            // listener's onPreview.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }
        }
    }

    /**
     * 释放相机
     */
    public void release() {
        if (camera == null) {
            return;
        }
        // The callback is cleared before stopping, so no frame reaches the listener while the
        // camera is being stopped and released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Nulling the field makes a second release, or a start after release, return early.
        camera = null;
        if (cameraListener != null) {
            cameraListener.onCameraClosed();
        }
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        if (cameraListener != null) {
            cameraListener.onPreview(nv21, camera);
        }
    }

    /**
     * 预览画面的旋转角度: the sensor's orientation against the display's rotation
     */
    private int getCameraOri() {
        // Surface.ROTATION_0 .. ROTATION_270 are 0 .. 3
        int degrees = rotation * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front lens is mirrored: with sensor orientation 270 and rotation 0 this gives (360 -
            // 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera, e.g. sensor orientation 90 and rotation 1 (90°): (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes) {
        // Bails out before the ratio is computed, which would otherwise divide by a zero or
        // negative side.
        if (sizes == null || sizes.isEmpty() || previewViewSize == null
                || previewViewSize.x <= 0 || previewViewSize.y <= 0) {
            return null;
        }
        // Long side over short side, so portrait and landscape views give the same ratio. A
        // 1080x1920 view gives 1.778, which 1280x720 matches exactly (diff 0), while 640x480 is
        // off by 0.444.
        float ratio = (float) Math.max(previewViewSize.x, previewViewSize.y) / Math.min(previewViewSize.x, previewViewSize.y);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            // the nearest shape, and of equal shapes the largest
            if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Unset fields stay null or 0: rotation 0 is treated as no display rotation, and a null view
     * size skips preview size selection.
     */
    public static final class Builder {
        private Point previewViewSize;
        private int rotation;
        private View previewDisplayView;
        private CameraListener cameraListener;

        public Builder previewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder previewOn(View view) {
            this.previewDisplayView = view;
            return this;
        }

        public Builder cameraListener(CameraListener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
