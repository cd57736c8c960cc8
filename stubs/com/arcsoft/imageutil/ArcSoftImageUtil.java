/*
 * Stand-in for the vendor's image util SDK (native, cannot be had here): crops, rotates and
 * converts NV21 images (a luma plane, then interleaved V/U at half resolution).
 */
package com.arcsoft.imageutil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Crops, rotates and converts NV21 buffers in plain Java. Every method handles NV21 alone and
 * ignores its format argument, while the SDK's util takes several formats. Results come back as
 * return codes: CODE_INVALID_PARAM marks a short buffer or, in cropImage, an odd or out-of-frame
 * rectangle.
 */
public class ArcSoftImageUtil {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_INVALID_PARAM = 1;

    public static byte[] createImageData(int width, int height, ArcSoftImageFormat format) {
        return new byte[width * height * 3 / 2];
    }

    public static int cropImage(byte[] src, byte[] dst, int width, int height, Rect rect, ArcSoftImageFormat format) {
        if (rect.left < 0 || rect.top < 0 || rect.right > width || rect.bottom > height
                || rect.left % 2 != 0 || rect.top % 2 != 0 || rect.width() % 2 != 0 || rect.height() % 2 != 0
                || dst.length < rect.width() * rect.height() * 3 / 2) {
            return CODE_INVALID_PARAM;
        }
        int w = rect.width(), h = rect.height();
        for (int y = 0; y < h; y++) {
            System.arraycopy(src, (rect.top + y) * width + rect.left, dst, y * w, w);
        }
        for (int y = 0; y < h / 2; y++) {
            System.arraycopy(src, width * height + (rect.top / 2 + y) * width + rect.left, dst, w * h + y * w, w);
        }
        return CODE_SUCCESS;
    }

    /**
     * Rotates clockwise; a quarter turn swaps width and height.
     */
    public static int rotateImage(byte[] src, byte[] dst, int width, int height, ArcSoftRotateDegree degree, ArcSoftImageFormat format) {
        if (src.length < width * height * 3 / 2 || dst.length < width * height * 3 / 2) {
            return CODE_INVALID_PARAM;
        }
        boolean quarter = degree != ArcSoftRotateDegree.DEGREE_180;
        int dw = quarter ? height : width;
        // luma per pixel, then each V/U pair per 2x2 block
        for (int pass = 0; pass < 2; pass++) {
            int w = pass == 0 ? width : width / 2, h = pass == 0 ? height : height / 2;
            int base = pass == 0 ? 0 : width * height, size = pass == 0 ? 1 : 2, outW = pass == 0 ? dw : dw / 2;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int nx, ny;
                    if (degree == ArcSoftRotateDegree.DEGREE_90) {
                        nx = h - 1 - y;
                        ny = x;
                    } else if (degree == ArcSoftRotateDegree.DEGREE_270) {
                        nx = y;
                        ny = w - 1 - x;
                    } else {
                        nx = w - 1 - x;
                        ny = h - 1 - y;
                    }
                    System.arraycopy(src, base + (y * w + x) * size, dst, base + (ny * outW + nx) * size, size);
                }
            }
        }
        return CODE_SUCCESS;
    }

    public static int imageDataToBitmap(byte[] data, Bitmap bitmap, ArcSoftImageFormat format) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (data.length < width * height * 3 / 2) return CODE_INVALID_PARAM;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = data[y * width + x] & 0xFF;
                int vu = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (data[vu] & 0xFF) - 128, u = (data[vu + 1] & 0xFF) - 128;
                pixels[y * width + x] = Color.rgb(clamp(lum + 1.402 * v), clamp(lum - 0.344 * u - 0.714 * v), clamp(lum + 1.772 * u));
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return CODE_SUCCESS;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
