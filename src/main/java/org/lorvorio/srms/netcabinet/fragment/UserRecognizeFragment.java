/*
 * Recognises faces in the live camera preview and closes the page once enough users have matched.
 * initView starts the shared face library and waits for the preview's first layout, then sets up
 * the engine and the camera, because the camera needs the preview's measured size. Each preview
 * frame goes through face detection, feature extraction and a lookup of the closest registered
 * face. A match at or above the threshold adds that user's name to a list kept across frames, and
 * every box is drawn in the colour of its outcome. After each frame checkPassed compares the count
 * with the requirement, returns the names and pops. onDestroy releases the camera, the engine and
 * the library.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.utils.DrawFaceHelper;
import org.lorvorio.srms.netcabinet.utils.camera.CameraHelper;
import org.lorvorio.srms.netcabinet.utils.camera.CameraListener;
import org.lorvorio.srms.netcabinet.utils.face.CompareResult;
import org.lorvorio.srms.netcabinet.utils.face.FaceService;
import org.lorvorio.srms.netcabinet.utils.face.RecognizeColor;
import org.lorvorio.srms.netcabinet.utils.face.model.DrawFaceInfo;
import org.lorvorio.srms.netcabinet.utils.face.model.FacePreviewInfo;
import org.lorvorio.srms.netcabinet.view.FaceRectView;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 人脸识别: faces in the camera preview are matched against the registered users; once one user
 * (two different users with DOUBLE_FACE on) has passed, the page returns RESULT_OK with their names
 * under PASS_ACTION_USER_NAME. Back returns no result.
 */
public class UserRecognizeFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "UserRecognizeFragment";

    /**
     * 识别通过的相似度
     */
    private static final float SIMILAR_THRESHOLD = 0.8f;

    @BindView(R.id.preview)
    SurfaceView previewView;
    @BindView(R.id.preview_shutter)
    ImageView previewShutter;
    @BindView(R.id.face_rect)
    FaceRectView faceRectView;

    /**
     * Created in initCamera and released in onDestroy; it stays null if layout never happened.
     */
    private CameraHelper cameraHelper;
    private DrawFaceHelper drawFaceHelper;
    private FaceEngine faceEngine;
    /**
     * Result of the engine init, -1 until initEngine runs. Frames are processed only while it
     * equals MOK, and onDestroy uninits the engine only in that case.
     */
    private int afCode = -1;
    /**
     * Set in onCameraOpened; every frame's detection and extraction use this width and height.
     */
    private Camera.Size previewSize;
    /**
     * Filled in initCamera and shared with DrawFaceHelper, which reads the density from it for the
     * stroke width.
     */
    private final DisplayMetrics metrics = new DisplayMetrics();

    /** 已通过的用户 */
    private final ArrayList<String> passedUserNames = new ArrayList<>();
    /**
     * Set once the result is sent, so frames that arrive before the camera stops neither match nor
     * pop again.
     */
    private boolean finished = false;

    public static UserRecognizeFragment newInstance() {
        UserRecognizeFragment fragment = new UserRecognizeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Started here and stopped in onDestroy; getTopOfFaceLib in onPreview searches this
        // library.
        FaceService.getInstance().init(_mActivity);
        // The engine and camera wait for the first layout, because before it the preview has no
        // measured size to hand to the camera.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so later layout passes don't create another engine and camera.
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        initEngine();
        initCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera is released before the engine is uninited, which stops new frames from
        // reaching a stopped engine.
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        // If initEngine never ran, faceEngine is null but afCode is still -1, so this branch is
        // skipped and nothing is dereferenced.
        if (afCode == ErrorInfo.MOK) {
            afCode = faceEngine.unInit();
        }
        FaceService.getInstance().unInit();
    }

    private void initEngine() {
        faceEngine = new FaceEngine();
        // Video detection mode with the 0-degree orientation only, so faces are looked for in the
        // upright frame only.
        afCode = faceEngine.init(_mActivity, DetectMode.ASF_DETECT_MODE_VIDEO, DetectFaceOrientPriority.ASF_OP_0_ONLY,
                16, 2, 5);
        // On failure afCode stays non-MOK, so onPreview drops every frame and the page shows the
        // preview without recognition.
        if (afCode != ErrorInfo.MOK) {
            Log.e(TAG, "afCode:" + afCode);
            showToast(getString(R.string.init_failed, afCode));
        }
    }

    private void initCamera() {
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The measured size and the display rotation let the helper match the preview to the view
        // and screen.
        cameraHelper = new CameraHelper.Builder()
                .previewViewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))
                .rotation(_mActivity.getWindowManager().getDefaultDisplay().getRotation())
                .previewOn(previewView)
                .cameraListener(cameraListener)
                .build();
        cameraHelper.init();
        cameraHelper.start();
    }

    private final CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraOpened(Camera camera, int cameraId, int displayOrientation) {
            // previewSize and drawFaceHelper are set here, before frame handling, because
            // onPreview uses both on every frame.
            previewSize = camera.getParameters().getPreviewSize();
            drawFaceHelper = new DrawFaceHelper(metrics, previewSize.width, previewSize.height,
                    previewView.getWidth(), previewView.getHeight(), displayOrientation, cameraId);
            // The shutter image is hidden once the camera is open, revealing the live preview.
            previewShutter.setVisibility(View.GONE);
        }

        @Override
        public void onPreview(byte[] nv21, Camera camera) {
            // Frames are dropped when the engine failed to start, once the result is sent, or when
            // the face view is gone.
            if (afCode != ErrorInfo.MOK || finished || faceRectView == null) {
                return;
            }
            // Old boxes are cleared first, so a frame with no face leaves the overlay empty.
            faceRectView.clearFaceInfo();
            List<FaceInfo> faceInfoList = new ArrayList<>();
            int code = faceEngine.detectFaces(nv21, previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21, faceInfoList);
            // A failed detection or a frame with no face ends here, without a pass check.
            if (code != ErrorInfo.MOK || faceInfoList.isEmpty()) {
                return;
            }
            List<FacePreviewInfo> previewInfoList = new ArrayList<>();
            for (int i = 0; i < faceInfoList.size(); i++) {
                previewInfoList.add(new FacePreviewInfo(faceInfoList.get(i), i));
            }
            List<DrawFaceInfo> drawFaceInfoList = new ArrayList<>();
            for (FacePreviewInfo previewInfo : previewInfoList) {
                // Each box starts as unknown. It becomes failed when a feature was extracted but
                // no registered face reached the threshold, and success when one did. For example,
                // a best similarity of 0.79 is failed and 0.8 passes.
                int color = RecognizeColor.COLOR_UNKNOWN;
                String name = null;
                FaceFeature feature = new FaceFeature();
                if (faceEngine.extractFaceFeature(nv21, previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21,
                        previewInfo.getFaceInfo(), feature) == ErrorInfo.MOK) {
                    // Only the single closest registered face is compared with the threshold, and
                    // the result may be null.
                    CompareResult result = FaceService.getInstance().getTopOfFaceLib(feature);
                    color = RecognizeColor.COLOR_FAILED;
                    if (result != null && result.getSimilar() >= SIMILAR_THRESHOLD) {
                        color = RecognizeColor.COLOR_SUCCESS;
                        name = result.getUserName();
                        // The contains check keeps each name only once, however many frames show
                        // that user, so one person can't count as two.
                        if (!passedUserNames.contains(name)) {
                            passedUserNames.add(name);
                        }
                    }
                }
                // The box is mapped from frame coordinates to view coordinates; an unmatched face
                // is drawn with a null name.
                drawFaceInfoList.add(new DrawFaceInfo(drawFaceHelper.adjustRect(previewInfo.getFaceInfo().getRect()), color, name));
            }
            drawFaceHelper.draw(faceRectView, drawFaceInfoList);
            // Checked after every frame that has a face, so the page closes on the first frame
            // that reaches the count.
            checkPassed();
        }

        @Override
        public void onCameraClosed() {
        }

        @Override
        public void onCameraError(Exception e) {
            Log.e(TAG, "onCameraError", e);
        }

        @Override
        public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
        }
    };

    /**
     * 通过人数已满: one user, or two with DOUBLE_FACE on.
     */
    private void checkPassed() {
        // DOUBLE_FACE is true when unset, so two users are needed unless it is set to false.
        int required = App.getProps().getBoolean("DOUBLE_FACE", true) ? 2 : 1;
        if (passedUserNames.size() < required) {
            return;
        }
        // Set before pop, so frames already in flight stop matching and no second result is sent.
        finished = true;
        Bundle bundle = new Bundle();
        // Sends a copy of the names, not the list that frames add to.
        bundle.putStringArrayList("PASS_ACTION_USER_NAME", new ArrayList<>(passedUserNames));
        setFragmentResult(RESULT_OK, bundle);
        pop();
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        // An opaque black top bar sits over the camera page.
        return super.setTopBarConfig()
                .setBackgroundColor(0xFF000000)
                .setTitle(getString(R.string.face_recognize));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_recognize;
    }
}
