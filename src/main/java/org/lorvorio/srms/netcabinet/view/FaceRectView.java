/*
 * Holds the face boxes to show and repaints them. Callers replace the contents with clearFaceInfo
 * followed by addFaceInfo. Both use postInvalidate, so they can be called off the UI thread, and
 * onDraw reads whatever the list holds at that moment.
 */
package org.lorvorio.srms.netcabinet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lorvorio.srms.netcabinet.utils.face.model.DrawFaceInfo;

/**
 * 人脸框视图: draws each face box in its colour, with its name above it.
 */
public class FaceRectView extends View {

    /**
     * Copy-on-write lets onDraw iterate on the UI thread while another thread clears or adds
     * without a ConcurrentModificationException. A draw may still catch the empty state between a
     * clear and an add.
     */
    private final List<DrawFaceInfo> drawFaceInfoList = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Label text size in pixels.
        paint.setTextSize(32);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void clearFaceInfo() {
        drawFaceInfoList.clear();
        postInvalidate();
    }

    public void addFaceInfo(List<DrawFaceInfo> faceInfoList) {
        drawFaceInfoList.addAll(faceInfoList);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawFaceInfo info : drawFaceInfoList) {
            paint.setColor(info.getColor());
            // The paint is shared by all boxes, so its style is reset each time: stroke for the
            // outline, fill for the label.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(info.getRect(), paint);
            if (info.getName() != null) {
                paint.setStyle(Paint.Style.FILL);
                // Label baseline sits 8 px above the box's top edge.
                canvas.drawText(info.getName(), info.getRect().left, info.getRect().top - 8, paint);
            }
        }
    }
}
