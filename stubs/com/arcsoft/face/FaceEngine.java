/*
 * Stand-in for the vendor's face engine (a native SDK that cannot be had here): a plain engine
 * over NV21 frames. A face is a bright region (luma >= 128) of the frame, found on a grid of 8x8
 * pixel cells; its feature is the luma pattern inside its box on a 16x16 grid, centred and scaled;
 * two features compare by the cosine of their patterns.
 */
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Finds and matches faces in NV21 frames with plain image arithmetic, where the SDK runs a real
 * face detector and recognizer. detectFaces reports each 4-connected patch of at least four bright
 * 8x8 cells as a face, always upright. extractFaceFeature turns the luma in the box, sampled on a
 * 16x16 grid, into 256 normalized bytes, which compareFaceFeature scores by cosine. All three
 * return MERR_BAD_STATE until init has succeeded.
 */
public class FaceEngine {
    public static final int CP_PAF_NV21 = 2050;
    public static final int ASF_OC_0 = 1;
    public static final int ASF_OC_90 = 2;
    public static final int ASF_OC_270 = 3;
    public static final int ASF_OC_180 = 4;

    private static final int CELL = 8;
    private static final int MIN_CELLS = 4;
    private static final int GRID = 16;

    private boolean initialized;
    private int maxFaceNum;

    /**
     * Only the context and the maximum face count are checked and kept here. Detect mode,
     * orientation priority, scale and the function mask are ignored, whereas the SDK's init uses
     * them to set up the engine.
     */
    public int init(Context context, DetectMode detectMode, DetectFaceOrientPriority orientPriority,
                    int detectFaceScaleVal, int detectFaceMaxNum, int combinedMask) {
        if (context == null || detectFaceMaxNum < 1) return ErrorInfo.MERR_INVALID_PARAM;
        maxFaceNum = detectFaceMaxNum;
        initialized = true;
        return ErrorInfo.MOK;
    }

    public int unInit() {
        initialized = false;
        return ErrorInfo.MOK;
    }

    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        int code = check(data, width, height, format);
        if (code != ErrorInfo.MOK) return code;
        int cols = width / CELL, rows = height / CELL;
        boolean[] bright = new boolean[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                bright[r * cols + c] = mean(data, width, c * CELL, r * CELL, CELL, CELL) >= 128;
            }
        }
        boolean[] seen = new boolean[bright.length];
        for (int start = 0; start < bright.length && faceInfoList.size() < maxFaceNum; start++) {
            if (!bright[start] || seen[start]) continue;
            int minC = cols, minR = rows, maxC = -1, maxR = -1, count = 0;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int i = queue.poll(), r = i / cols, c = i % cols;
                count++;
                minC = Math.min(minC, c);
                maxC = Math.max(maxC, c);
                minR = Math.min(minR, r);
                maxR = Math.max(maxR, r);
                int[] next = {c > 0 ? i - 1 : -1, c < cols - 1 ? i + 1 : -1, r > 0 ? i - cols : -1, r < rows - 1 ? i + cols : -1};
                for (int n : next) {
                    if (n >= 0 && bright[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if (count >= MIN_CELLS) {
                faceInfoList.add(new FaceInfo(new Rect(minC * CELL, minR * CELL, (maxC + 1) * CELL, (maxR + 1) * CELL), ASF_OC_0));
            }
        }
        return ErrorInfo.MOK;
    }

    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo, FaceFeature feature) {
        int code = check(data, width, height, format);
        if (code != ErrorInfo.MOK) return code;
        Rect rect = new Rect(faceInfo.getRect());
        if (!rect.intersect(0, 0, width, height) || rect.width() < GRID || rect.height() < GRID) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        double[] values = new double[GRID * GRID];
        double sum = 0;
        for (int r = 0; r < GRID; r++) {
            for (int c = 0; c < GRID; c++) {
                int x0 = rect.left + rect.width() * c / GRID, x1 = rect.left + rect.width() * (c + 1) / GRID;
                int y0 = rect.top + rect.height() * r / GRID, y1 = rect.top + rect.height() * (r + 1) / GRID;
                values[r * GRID + c] = mean(data, width, x0, y0, x1 - x0, y1 - y0);
                sum += values[r * GRID + c];
            }
        }
        double avg = sum / values.length, var = 0;
        for (double v : values) var += (v - avg) * (v - avg);
        double std = Math.sqrt(var / values.length);
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            double z = std == 0 ? 0 : (values[i] - avg) / std;
            bytes[i] = (byte) Math.max(-127, Math.min(127, Math.round(z * 32)));
        }
        feature.setFeatureData(bytes);
        return ErrorInfo.MOK;
    }

    public int compareFaceFeature(FaceFeature feature1, FaceFeature feature2, FaceSimilar faceSimilar) {
        if (!initialized) return ErrorInfo.MERR_BAD_STATE;
        byte[] a = feature1.getFeatureData(), b = feature2.getFeatureData();
        if (a == null || b == null || a.length != b.length) return ErrorInfo.MERR_INVALID_PARAM;
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        faceSimilar.setScore(na == 0 || nb == 0 ? 0f : (float) Math.max(0, dot / Math.sqrt(na * nb)));
        return ErrorInfo.MOK;
    }

    private int check(byte[] data, int width, int height, int format) {
        if (!initialized) return ErrorInfo.MERR_BAD_STATE;
        if (format != CP_PAF_NV21 || data == null || width <= 0 || height <= 0
                || data.length < width * height * 3 / 2) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        return ErrorInfo.MOK;
    }

    private static double mean(byte[] luma, int width, int x, int y, int w, int h) {
        long sum = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                sum += luma[j * width + i] & 0xFF;
            }
        }
        return w * h == 0 ? 0 : (double) sum / (w * h);
    }
}
