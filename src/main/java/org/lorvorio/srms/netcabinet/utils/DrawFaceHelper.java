/*
 * Maps face boxes from camera preview frame coordinates onto the view drawn over the preview, and
 * draws them there. The preview and view sizes, the camera's display orientation and the camera id
 * are fixed at construction. adjustRect rotates, scales and, for the front camera, mirrors one
 * box, and draw replaces the boxes shown in a FaceRectView.
 */
package org.lorvorio.srms.netcabinet.utils;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

import org.lorvorio.srms.netcabinet.utils.face.model.DrawFaceInfo;
import org.lorvorio.srms.netcabinet.view.FaceRectView;

/**
 * 人脸框绘制辅助类: maps face boxes from preview frame coordinates to the view over the preview.
 */
public class DrawFaceHelper {

    private final DisplayMetrics metrics;
    private final int previewWidth;
    private final int previewHeight;
    private final int canvasWidth;
    private final int canvasHeight;
    /**
     * Expected to be 0, 90, 180 or 270; any other value skips the rotation step in adjustRect.
     */
    private final int cameraDisplayOrientation;
    private final int cameraId;

    public DrawFaceHelper(DisplayMetrics metrics, int previewWidth, int previewHeight, int canvasWidth,
                          int canvasHeight, int cameraDisplayOrientation, int cameraId) {
        this.metrics = metrics;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.cameraDisplayOrientation = cameraDisplayOrientation;
        this.cameraId = cameraId;
    }

    /**
     * The box turned with the preview's display orientation, scaled to the view, and mirrored for
     * the front camera.
     */
    public Rect adjustRect(Rect ftRect) {
        // A null box gives null, and no rect is built.
        if (ftRect == null) {
            return null;
        }
        // Works on a copy, so the caller's rect is never changed.
        Rect rect = new Rect(ftRect);
        // At 90 or 270 degrees the frame's width and height swap on screen. For example, a 640x480
        // frame at 90 degrees is scaled as 480 wide and 640 high.
        boolean quarter = cameraDisplayOrientation % 180 == 90;
        float w = quarter ? previewHeight : previewWidth, h = quarter ? previewWidth : previewHeight;
        switch (cameraDisplayOrientation) {
            case 90:
                // For a 640x480 frame, a box (100,50,200,150) becomes (330,100,430,200): the new
                // left is 480-150 and the new top is the old left.
                rect.set(previewHeight - ftRect.bottom, ftRect.left, previewHeight - ftRect.top, ftRect.right);
                break;
            case 180:
                // Turned half way: each edge is measured from the opposite side of the frame.
                rect.set(previewWidth - ftRect.right, previewHeight - ftRect.bottom, previewWidth - ftRect.left, previewHeight - ftRect.top);
                break;
            case 270:
                // The reverse quarter turn: the old top becomes the left, and left and right are
                // measured from the frame width.
                rect.set(ftRect.top, previewWidth - ftRect.right, ftRect.bottom, previewWidth - ftRect.left);
                break;
            default:
                break;
        }
        // Float division, since w and h are floats. For example, a 960-pixel-wide view over a
        // width of 480 gives scaleX 2, so left 330 becomes 660.
        float scaleX = canvasWidth / w, scaleY = canvasHeight / h;
        // Casting to int truncates each edge, so a box can end up to one pixel smaller.
        rect.set((int) (rect.left * scaleX), (int) (rect.top * scaleY), (int) (rect.right * scaleX), (int) (rect.bottom * scaleY));
        // The front camera's picture is mirrored, so x is flipped within the view. For example, in
        // a 480-wide view (330,100,430,200) becomes (50,100,150,200).
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rect.set(canvasWidth - rect.right, rect.top, canvasWidth - rect.left, rect.bottom);
        }
        return rect;
    }

    public void draw(FaceRectView faceRectView, List<DrawFaceInfo> drawInfoList) {
        // A null view, as after the page's views are released, is ignored.
        if (faceRectView == null) {
            return;
        }
        // The stroke is 2 dp turned into pixels; a density of 1.5 gives 3 pixels.
        faceRectView.setStrokeWidth(2 * metrics.density);
        // Old boxes are cleared before the new list is added, so the view shows only this frame's
        // faces.
        faceRectView.clearFaceInfo();
        faceRectView.addFaceInfo(drawInfoList);
    }
}
