/*
 * Captures a user's face from the camera preview and registers it for the User passed in the
 * fragment arguments. After the preview view's first layout the face engine and camera start, and
 * each preview frame is run through face detection, drawn as blue boxes and offered to
 * registerFace. Registration is gated by registerStatus: a click runs a three-second countdown
 * that moves it from DONE to READY, and the next frame with a face moves it to PROCESSING and
 * hands the frame to FaceService on a background thread. When that call returns, the fragment
 * closes, with the User as its result only if registration succeeded. Frames showing more than one
 * face are refused and the state goes back to DONE.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.User;
import org.lorvorio.srms.netcabinet.utils.DrawFaceHelper;
import org.lorvorio.srms.netcabinet.utils.camera.CameraHelper;
import org.lorvorio.srms.netcabinet.utils.camera.CameraListener;
import org.lorvorio.srms.netcabinet.utils.face.FaceService;
import org.lorvorio.srms.netcabinet.utils.face.model.DrawFaceInfo;
import org.lorvorio.srms.netcabinet.view.FaceRectView;
import org.lorvorio.srms.netcabinet.view.TopBar;

public class UserFaceCaptureFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "UserFaceCaptureFragment";
    /**
     * READY means the countdown has ended and the next frame with a face will be registered,
     * PROCESSING means a frame is being handled, and DONE means waiting for a click.
     */
    private static final int REGISTER_STATUS_READY = 0;
    private static final int REGISTER_STATUS_PROCESSING = 1;
    private static final int REGISTER_STATUS_DONE = 2;

    @BindView(R.id.preview)
    SurfaceView previewView;
    @BindView(R.id.face_rect)
    FaceRectView faceRectView;
    @BindView(R.id.register)
    Button register;

    private CameraHelper cameraHelper;
    private DrawFaceHelper drawFaceHelper;
    private FaceEngine faceEngine;
    /**
     * Any value other than ErrorInfo.MOK, including the starting -1, marks the engine as not
     * initialized, and unInitEngine then skips the release.
     */
    private int afCode = -1;
    private Camera.Size previewSize;
    /**
     * Starts at DONE so preview frames are ignored until the user clicks register and the
     * countdown finishes.
     */
    private int registerStatus = REGISTER_STATUS_DONE;

    /**
     * The args must hold the User under the key USER_ID, because registerFace reads it from there
     * and casts it to User.
     */
    public static UserFaceCaptureFragment newInstance(Bundle args) {
        UserFaceCaptureFragment fragment = new UserFaceCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        //初始化FaceService
        FaceService.getInstance().init(_mActivity);

        // Engine and camera setup waits for onGlobalLayout because initCamera needs the preview
        // view's measured size, which is zero before layout.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before the first layout, when no camera was created,
        // and clearing the field stops a second release.
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        unInitEngine();

        // 释放FaceService
        FaceService.getInstance().unInit();
    }

    private void initEngine() {
        Log.i(TAG, "--initEngine--");
        faceEngine = new FaceEngine();
        afCode = faceEngine.init(_mActivity, DetectMode.ASF_DETECT_MODE_VIDEO, DetectFaceOrientPriority.ASF_OP_0_ONLY,
                6, 5, 153);
        if (afCode != ErrorInfo.MOK) {
            Log.e(TAG, "afCode:" + afCode);
            showToast(getString(R.string.init_failed, afCode));
        }

    }


    private void unInitEngine() {
        Log.i(TAG, "--unInitEngine--");

        if (afCode == ErrorInfo.MOK) {
            afCode = faceEngine.unInit();
        }
    }

    /**
     * Filled in initCamera and passed to DrawFaceHelper when the camera opens, so it must be
     * populated before cameraHelper starts.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    private void initCamera() {
        Log.i(TAG, "--initCamera--");


        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        cameraHelper = new CameraHelper.Builder()
                .previewViewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))
                .rotation(_mActivity.getWindowManager().getDefaultDisplay().getRotation())
                .previewOn(previewView)
                .cameraListener(cameraListener)
                .build();

        cameraHelper.init();
        cameraHelper.start();
    }

    private CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraOpened(Camera camera, int cameraId, int displayOrientation) {
            Log.i(TAG, "onCameraOpened: " + cameraId + "  " + displayOrientation);
            // previewSize and drawFaceHelper are set here, before frames arrive, because onPreview
            // uses both on every frame.
            previewSize = camera.getParameters().getPreviewSize();
            drawFaceHelper = new DrawFaceHelper(metrics,
                    previewSize.width, previewSize.height,
                    previewView.getWidth(), previewView.getHeight(),
                    displayOrientation, cameraId);
        }

        @Override
        public void onPreview(byte[] nv21, Camera camera) {
            // The overlay is cleared on every frame so boxes disappear once no face is found; the
            // null check covers a frame arriving after the views are unbound.
            if (faceRectView != null) {
                faceRectView.clearFaceInfo();
            }
            List<FaceInfo> faceInfoList = new ArrayList<>();
            // The frame is read as NV21 at the camera's preview size; a nonzero code or an empty
            // list leaves the overlay clear and skips registration.
            int code = faceEngine.detectFaces(nv21, previewSize.width, previewSize.height,
                    FaceEngine.CP_PAF_NV21, faceInfoList);
            if (code == ErrorInfo.MOK && !faceInfoList.isEmpty()) {
                // Every frame with a face is offered, but registerFace acts only while
                // registerStatus is READY.
                registerFace(nv21, faceInfoList);
                List<DrawFaceInfo> drawFaceInfoList = new ArrayList<>();
                for (int i = 0; i < faceInfoList.size(); i++) {
                    drawFaceInfoList.add(new DrawFaceInfo(drawFaceHelper.adjustRect(faceInfoList.get(i).getRect()),
                            Color.BLUE, null));
                }
                drawFaceHelper.draw(faceRectView, drawFaceInfoList);
            }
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
     * 注册人脸
     *
     * @param nv21        数据
     * @param faceInfoList 人脸列表
     */
    private void registerFace(byte[] nv21, List<FaceInfo> faceInfoList) {
        if (registerStatus == REGISTER_STATUS_READY && !faceInfoList.isEmpty()) {
            // Moving to PROCESSING at once keeps the following frames from starting a second
            // registration while this one runs.
            registerStatus = REGISTER_STATUS_PROCESSING;
            // Two or more faces are refused: a toast is shown, the button is re-enabled and the
            // state returns to DONE, so a new click is needed.
            if (faceInfoList.size() > 1) {
                showLongToast(getString(R.string.register_failed, getString(R.string.recognize_many_face)));
                setRegisterViewStatus(true);
                registerStatus = REGISTER_STATUS_DONE;
                return;
            }
            // requireArguments throws if the fragment was given no arguments.
            final User user = (User) requireArguments().getSerializable("USER_ID");
            Observable
                    .create((ObservableEmitter<Boolean> emitter) -> {
                        // The frame is copied so the background task keeps its own array, and the
                        // first face is the only one, as the size check above ensured.
                        boolean success = FaceService.getInstance().registerNv21(_mActivity, nv21.clone(), previewSize.width, previewSize.height,
                                faceInfoList.get(0), user);
                        emitter.onNext(success);
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean success) {
                            // DONE is set before pop so no later frame can restart registration
                            // while the fragment closes.
                            registerStatus = REGISTER_STATUS_DONE;
                            if (success) {
                                // 打包用户信息
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("USER_ID", user);
                                setFragmentResult(RESULT_OK, bundle);
                            }
                            // 若成功，返回成功结果；若失败，则返回单纯的空结果
                            pop();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            showToast(getString(R.string.register_failed));
                            // On error the fragment stays open, the state returns to DONE and the
                            // button is enabled again for a new countdown.
                            registerStatus = REGISTER_STATUS_DONE;
                            setRegisterViewStatus(true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    @OnClick(R.id.register)
    public void onRegister() {
        // While counting down the state stays DONE, but the button is disabled, so no second
        // countdown can start.
        if (registerStatus == REGISTER_STATUS_DONE) {
            // interval emits 0, 1, 2, 3 one second apart with the first at once, take(4) stops
            // after those, and map turns them into 3, 2, 1, 0, so the button shows 3 immediately
            // and 0 after three seconds before completion.
            Observable
                    .interval(0, 1, TimeUnit.SECONDS)
                    .take(4)
                    .map(tick -> 3 - tick)
                    .subscribeOn(Schedulers.computation())
                    .doOnSubscribe(disposable -> {
                        // The button is disabled and greyed on subscription, before the first
                        // digit is shown.
                        setRegisterViewStatus(false);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Long secondsLeft) {
                            register.setText(String.valueOf(secondsLeft));
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            // The button stays disabled from here until a registration attempt is
                            // refused or fails, or the fragment closes.
                            registerStatus = REGISTER_STATUS_READY;
                        }
                    });

        }
    }

    /**
     * Enabling restores the background drawable and replaces any countdown digit with the confirm
     * text.
     */
    private void setRegisterViewStatus(boolean enabled) {
        if (!enabled) {
            register.setEnabled(false);
            register.setBackgroundColor(0xFF888888);
        } else {
            register.setEnabled(true);
            register.setBackground(_mActivity.getDrawable(R.drawable.button_bg));
            register.setText(R.string.confirm_register);
        }

    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig()
                .setBackgroundColor(0xFF000000)
                .setTitle(getString(R.string.face_capture));
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so setup runs once even though global layout fires repeatedly; the engine
        // is created before the camera so it exists when frames arrive.
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        initEngine();
        initCamera();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_face_capture;
    }
}
