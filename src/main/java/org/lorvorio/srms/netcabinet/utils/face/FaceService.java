/*
 * Wraps one shared face engine, set up for still images with 0-degree face orientation only, plus
 * an in-memory list of registered face features loaded from every stored User. init must succeed
 * first, because getTopOfFaceLib and registerNv21 return early while the engine is null.
 * getTopOfFaceLib scores a probe feature against each list entry and reports the best one.
 * registerNv21 extracts a feature from an NV21 frame, builds an upright JPEG head image, writes
 * both onto the User and appends the feature to the list, while unInit drops the list and releases
 * the engine.
 */
package org.lorvorio.srms.netcabinet.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.arcsoft.imageutil.ArcSoftImageFormat;
import com.arcsoft.imageutil.ArcSoftImageUtil;
import com.arcsoft.imageutil.ArcSoftRotateDegree;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.netcabinet.model.User;
import org.lorvorio.srms.netcabinet.utils.face.model.FaceRegisterInfo;

/**
 * 人脸信息全局单例初始化类
 */
public class FaceService {

    private static final String TAG = "FaceService";

    private static FaceEngine faceEngine;

    /**
     * Entries keep the order they were added in, getTopOfFaceLib picks its result by index into
     * this list, and each entry's userId holds the User's name.
     */
    private static List<FaceRegisterInfo> faceRegisterInfoList;

    private static FaceService faceService;

    /**
     * Set only while getTopOfFaceLib loops over the list, so a call that arrives meanwhile returns
     * null; it is read and written without a lock.
     */
    private boolean isProcessing = false;


    /**
     * Double-checked locking makes concurrent first calls still create a single instance.
     */
    public static FaceService getInstance() {
        if (faceService == null) {
            synchronized (FaceService.class) {
                if (faceService == null) {
                    faceService = new FaceService();
                }
            }
        }
        return faceService;
    }

    /**
     * 初始化人脸检测引擎
     *
     */
    public boolean init(Context context){
        synchronized (this) {
            // A second init while an engine exists skips setup and returns false, so false alone
            // does not mean the engine is unusable.
            if(faceEngine == null && context != null) {
                faceEngine = new FaceEngine();
                // 初始化人脸识别引擎
                int code = faceEngine.init(context, DetectMode.ASF_DETECT_MODE_IMAGE,
                        DetectFaceOrientPriority.ASF_OP_0_ONLY,
                        16, 1, 5);
                // 如果初始化成功
                if (code == ErrorInfo.MOK) {
                    initFaceList(context);
                    return true;
                } else {
                    faceEngine = null;
                    Log.e(TAG, "init: failed! code: " + code);
                }
            }
            return false;
        }
    }

    /**
     * 卸载引擎
     *
     */
    public void unInit() {
        synchronized (this) {
            if(faceRegisterInfoList != null){
                faceRegisterInfoList.clear();
                faceRegisterInfoList = null;
            }
            if (faceEngine != null) {
                faceEngine.unInit();
                faceEngine = null;
            }
        }
    }

    /**
     * 加载人脸注册列表
     * @param context
     */
    private void initFaceList(Context context){
        // Replaces any previous list with one entry per stored User, pairing saved feature bytes
        // with the user's name; a null listAll result leaves it empty.
        synchronized (this) {
            faceRegisterInfoList = new ArrayList<>();
            List<User> userList = User.listAll(User.class);

            if (userList != null) {
                for (User user : userList) {
                    faceRegisterInfoList.add(new FaceRegisterInfo(user.getFeature(), user.getName()));
                }
            }
        }
    }

    /**
     * Returns null when the engine is missing, a comparison is running, the probe is null or
     * nothing is registered. The best score starts at 0 and only a strictly higher score replaces
     * it, so ties keep the earliest entry and all-zero scores yield null; scores 0.4, 0.7, 0.7
     * give index 1 with 0.7.
     */
    public CompareResult getTopOfFaceLib(FaceFeature frFace) {
        if (faceEngine == null){
            return null;
        }
        if(isProcessing ){
            return null;
        }
        if (frFace == null) {
            return null;
        }
        if(faceRegisterInfoList == null || faceRegisterInfoList.size() == 0){
            return null;
        }

        // Both objects are reused for every entry, with each pass overwriting the feature bytes
        // and the score before reading them.
        FaceFeature faceFeature = new FaceFeature();
        FaceSimilar compareResult = new FaceSimilar();

        isProcessing = true;

        Integer maxSimilarScoreIndex = null;
        float maxSimilarScore = 0.0f;
        for (int i = 0; i < faceRegisterInfoList.size(); i++) {
            faceFeature.setFeatureData(faceRegisterInfoList.get(i).getFeatureData());
            faceEngine.compareFaceFeature(frFace, faceFeature, compareResult);
            float score = compareResult.getScore();
            if (score > maxSimilarScore){
                maxSimilarScore = score;
                maxSimilarScoreIndex = i;
            }
        }

        isProcessing = false;
        if (maxSimilarScoreIndex != null){
            return new CompareResult(faceRegisterInfoList.get(maxSimilarScoreIndex).getUserId(), maxSimilarScore, 0);
        }else return null;
    }

    /**
     * Rejects a width that is not a multiple of 4 or a buffer whose length is not width * height *
     * 3 / 2, a full Y plane plus half-size interleaved VU; 640x480 needs 460800 bytes. The User
     * changes only in memory, and nothing changes when extraction fails.
     */
    public boolean registerNv21(Context context, byte[] nv21, int width, int height, FaceInfo faceInfo, User user) {
        synchronized (this) {
            if (faceEngine == null || context == null || nv21 == null || user == null
                    || width % 4 != 0 || nv21.length != width * height * 3 / 2) {
                Log.e(TAG, "registerNv21: invalid params");
                return false;
            }

            // 提取特征
            FaceFeature faceFeature = new FaceFeature();
            int extractCode = faceEngine.extractFaceFeature(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfo, faceFeature);
            if (extractCode != ErrorInfo.MOK) {
                Log.e(TAG, "registerNv21: extractFaceFeature failed , code is " + extractCode);
                return false;
            }

            // 保存人脸头像
            Bitmap headBmp;
            //获取经过换算的裁剪区域
            Rect bestRect = getBestRect(width, height, faceInfo.getRect());
            if (bestRect == null) {
                Log.e(TAG, "registerNv21: cropRect is null!");
                return false;
            }
            //在FR之前，要调整宽为4的倍数
            bestRect.left &= ~3;
            bestRect.top &= ~3;
            bestRect.right &= ~3;
            bestRect.bottom &= ~3;
            // Crop, rotate or conversion failures throw a RuntimeException out of this method
            // instead of returning false.
            headBmp = getHeadImage(nv21, width, height, faceInfo.getOrient(), bestRect, ArcSoftImageFormat.NV21);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            headBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            user.setFace(stream.toByteArray());
            user.setFeature(faceFeature.getFeatureData());

            if (faceRegisterInfoList == null) faceRegisterInfoList = new ArrayList<>();
            // Appending makes the new face matchable by getTopOfFaceLib at once, without reloading
            // users.
            faceRegisterInfoList.add(new FaceRegisterInfo(faceFeature.getFeatureData(), user.getName()));

            return true;
        }
    }

    /**
     * Crops the NV21 frame, rotates the crop upright and converts it to an RGB_565 bitmap. For 90
     * and 270 degree faces the sides swap: a 200x240 crop of an ASF_OC_90 face is rotated 270
     * degrees into a 240x200 bitmap.
     */
    private Bitmap getHeadImage(byte[] nv21, int width, int height, int orient, Rect cropRect, ArcSoftImageFormat format) {
        //nv21数据宽高的裁剪
        byte[] finalNv21 = ArcSoftImageUtil.createImageData(cropRect.width(), cropRect.height(), format);
        int cropCode = ArcSoftImageUtil.cropImage(nv21, finalNv21, width, height, cropRect, format);
        if (cropCode != 0) {
            throw new RuntimeException("crop image failed, code is " + cropCode);
        }

        //nv21数据的旋转
        byte[] rotateNv21 = finalNv21;
        ArcSoftRotateDegree rotateDegree = null;
        int finalWidth, finalHeight;
        if (orient == FaceEngine.ASF_OC_90 || orient == FaceEngine.ASF_OC_270) {
            finalWidth = cropRect.height();
            finalHeight = cropRect.width();
        } else {
            finalWidth = cropRect.width();
            finalHeight = cropRect.height();
        }
        switch (orient) {
            case FaceEngine.ASF_OC_90:
                rotateDegree = ArcSoftRotateDegree.DEGREE_270;
                break;
            case FaceEngine.ASF_OC_180:
                rotateDegree = ArcSoftRotateDegree.DEGREE_180;
                break;
            case FaceEngine.ASF_OC_270:
                rotateDegree = ArcSoftRotateDegree.DEGREE_90;
                break;
            case FaceEngine.ASF_OC_0:
            default:
                rotateDegree = null;
                break;
        }

        if (rotateDegree != null) {
            rotateNv21 = new byte[finalNv21.length];
            int rotateCode = ArcSoftImageUtil.rotateImage(finalNv21, rotateNv21, cropRect.width(), cropRect.height(), rotateDegree, format);
            if (rotateCode != 0) {
                throw new RuntimeException("rotate image failed, code is " + rotateCode);
            }
        }

        //创建bitmap,为了显示图片
        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
        int transformCode = ArcSoftImageUtil.imageDataToBitmap(rotateNv21, bitmap,format);
        if (transformCode != 0) {
            throw new RuntimeException("failed to transform image data to bitmap");
        }

        return bitmap;
    }

    /**
     * If any edge lies on or past the border, every side shrinks by the largest overflow: left -10
     * in a 640-wide frame insets by 10, so left becomes 0. Otherwise the rect grows by half its
     * height when that stays strictly inside, turning (200,150,300,250) in 640x480 into
     * (150,100,350,300); if not, it grows by the smallest edge margin, so (20,150,120,250) becomes
     * (0,130,140,270).
     */
    private static Rect getBestRect(int width, int height, Rect srcRect) {
        if (srcRect == null) {
            return null;
        }

        Rect rect = new Rect(srcRect);

        // 矫正rect
        int biggestBoundary = Math.max(-rect.left, Math.max(-rect.top, Math.max(rect.right - width, rect.bottom - height)));
        if (biggestBoundary >= 0) {
            rect.inset(biggestBoundary, biggestBoundary);
            return rect;
        }

        // 尝试向外扩展半个人脸高度，放不下时按最小边距扩展
        int padding = rect.height() / 2;
        boolean canWeGo = true;
        if (rect.left - padding <= 0 || rect.right + padding >= width || rect.top - padding <= 0 || rect.bottom + padding >= height) {
            canWeGo = false;
        }
        if (canWeGo) {
            rect.inset(-padding, -padding);
        } else {
            int minBoundary = Math.min(Math.min(Math.min(rect.left, width - rect.right), height - rect.bottom), rect.top);
            rect.inset(-minBoundary, -minBoundary);
        }
        return rect;
    }
}
