/*
 * Setup resets the API service and App props, creates the main-board device file and registers a
 * back-facing camera 0 with Robolectric. Tests call startApp, then drive pages through helpers
 * that find views on the top fragment and idle the main looper after each action, so posted work
 * runs. Camera frames are injected through the shadow camera's preview callback. Teardown destroys
 * the activity and closes MainBoardResolver.
 */
package org.lorvorio.srms.netcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.lorvorio.srms.netcabinet.TestSupport.send;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.lorvorio.srms.netcabinet.fragment.DoorFeedbackFragment;
import org.lorvorio.srms.netcabinet.fragment.DoorSelectFragment;
import org.lorvorio.srms.netcabinet.fragment.SettingFragment;
import org.lorvorio.srms.netcabinet.fragment.UserFaceCaptureFragment;
import org.lorvorio.srms.netcabinet.fragment.UserGmFragment;
import org.lorvorio.srms.netcabinet.fragment.UserRecognizeFragment;
import org.lorvorio.srms.netcabinet.resolver.MainBoardResolver;
import org.lorvorio.srms.netcabinet.view.BottomSheetDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests that run the app through MainActivity, with the main board on a device file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * The device file the main board is read from; tests write board frames into it with send.
     */
    protected File mainBoard;

    @Before
    public void setUpApp() throws Exception {
        TestSupport.resetApiService();
        App.getProps().clear();
        mainBoard = TestSupport.device("/dev/ttysWK1");
        // CameraHelper always opens camera 0 and reads its facing and orientation, so camera 0
        // needs info registered; back-facing selects the back-camera orientation formula.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void tearDownApp() {
        if (controller != null) {
            // Drives the activity through to destroyed so its pages release their resources before
            // the next test.
            controller.pause().stop().destroy();
        }
        // Runs whether or not startApp was called.
        MainBoardResolver.getInstance().close();
    }

    protected SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences("NetCabinet", Context.MODE_PRIVATE);
    }

    protected void startApp() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        // Runs every task queued on Robolectric's paused main looper, including runOnUiThread and
        // postInvalidate work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps so background threads (serial reading, HTTP) can progress, then idles
        // the looper to run what they posted; after 10000 ms it fails.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    protected SupportFragment top() {
        List<androidx.fragment.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the visible page; the cast fails if
        // it is not a SupportFragment.
        return (SupportFragment) fragments.get(fragments.size() - 1);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong target type surfaces as a ClassCastException at the
        // call site.
        return (T) top().requireView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The item views of the RecyclerView with this id on the top page, laid out. */
    protected RecyclerView list(int id) {
        RecyclerView recyclerView = view(id);
        // Measuring and laying out at 1080x4000 makes the adapter bind view holders, so
        // findViewHolderForAdapterPosition returns them.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView;
    }

    /** The scanning gun types the code and Enter. */
    protected void scan(String code) {
        for (char c : code.toCharArray()) {
            // The virtual keyboard map turns each character into its key events, e.g. '1' into
            // down and up of KEYCODE_1, dispatched through the activity like keyboard input.
            KeyEvent[] events = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                    .getEvents(new char[]{c});
            for (KeyEvent event : events) {
                activity.dispatchKeyEvent(event);
            }
        }
        // Enter ends the code.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The camera that the top page's CameraHelper opened, once it is open. */
    protected Camera camera() {
        try {
            // Only these two pages hold a cameraHelper field; any other top page gives null rather
            // than a reflection error.
            if (!(top() instanceof UserFaceCaptureFragment || top() instanceof UserRecognizeFragment)) return null;
            java.lang.reflect.Field helperField = top().getClass().getDeclaredField("cameraHelper");
            helperField.setAccessible(true);
            Object helper = helperField.get(top());
            // A missing helper and a not-yet-opened camera both give null, which waitFor treats as
            // not ready.
            if (helper == null) return null;
            java.lang.reflect.Field cameraField = helper.getClass().getDeclaredField("camera");
            cameraField.setAccessible(true);
            return (Camera) cameraField.get(helper);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One preview frame with these faces ({person, left, top}) from the open camera. */
    protected void showFaces(int[]... faces) throws InterruptedException {
        waitFor(() -> camera() != null);
        offerFaces(faces);
    }

    protected void offerFaces(int[]... faces) {
        Camera camera = camera();
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The frame is built at the camera's current preview size. With no faces given, it is
            // a frame without faces.
            shadowOf(camera).invokePreviewCallback(TestSupport.faceFrame(size.width, size.height, faces));
        }
        idle();
    }

    /** From the home page into the settings, with the administrator password. */
    protected void openSettings() {
        click(R.id.right_button);
        ((EditText) view(R.id.password)).setText("123456");
        click(R.id.confirm);
    }

    /** Settings, users, add: the new user's fields filled in, the face capture counting down. */
    protected void openFaceCapture(String name, String code, int position, int type) throws InterruptedException {
        // Works from the home page, the settings or the user list: grid item 0 of the settings
        // opens user management.
        if (!(top() instanceof UserGmFragment)) {
            if (!(top() instanceof SettingFragment)) openSettings();
            GridView grid = view(R.id.grid_view);
            grid.performItemClick(null, 0, 0);
            idle();
        }
        click(R.id.right_button);
        ((EditText) view(R.id.user_name)).setText(name);
        ((EditText) view(R.id.user_code)).setText(code);
        ((Spinner) view(R.id.user_position)).setSelection(position);
        ((Spinner) view(R.id.user_type)).setSelection(type);
        // The capture page opens, showFaces() waits for its camera and sends one empty frame, and
        // register then starts the countdown.
        click(R.id.capture_face);
        showFaces();
        click(R.id.register);
    }

    /** A user with this person's face, captured by the camera, saved and listed. */
    protected void registerUser(String name, String code, int position, int type, int person) throws InterruptedException {
        openFaceCapture(name, code, position, type);
        // the countdown runs three seconds before a frame is taken
        long end = System.currentTimeMillis() + 10000;
        // Keeps feeding frames of the person until the page leaves or 10 s pass; waitFor then
        // confirms the user list is back on top.
        while (top() instanceof UserFaceCaptureFragment && System.currentTimeMillis() < end) {
            offerFaces(new int[]{person, 40, 40});
            Thread.sleep(50);
        }
        waitFor(() -> top() instanceof UserGmFragment);
    }

    /** Picks the only entry the scan page's sheet offers and returns its text. */
    protected String pickSheetItem() {
        BottomSheetDialog dialog = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ListView listView = dialog.findViewById(R.id.list_view);
        // The sheet must offer exactly one entry.
        assertEquals(1, listView.getAdapter().getCount());
        TextView item = listView.getAdapter().getView(0, null, listView).findViewById(R.id.item_name);
        item.performClick();
        idle();
        return item.getText().toString();
    }

    /** Complete, pick the cabinet, see the door open on the main board, end. */
    protected void throughTheDoor(int position, int accessControlId) throws Exception {
        click(R.id.complete);
        assertTrue(top() instanceof DoorSelectFragment);
        RecyclerView doors = list(R.id.recycler_view);
        assertEquals(2, doors.getAdapter().getItemCount());
        // The position picks one of the two cabinets; its holder exists because list laid the view
        // out.
        doors.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        assertTrue(top() instanceof DoorFeedbackFragment);
        String opening = ((TextView) view(R.id.door_status_hit)).getText().toString();
        assertTrue(opening, opening.contains(accessControlId + " 号门禁"));

        // a door report of the other cabinet changes nothing, its own moves the page to opened
        send(mainBoard, 0xfc, 0x07, 0x04, accessControlId == 11 ? 12 : 11, 0x01, 0x0d, 0x0a);
        // For door 11 the first report names 12 (and for any other id, 11); the pause lets the
        // reader handle it before checking the text is unchanged.
        Thread.sleep(300);
        idle();
        assertEquals(opening, ((TextView) view(R.id.door_status_hit)).getText().toString());
        // The report naming this door's own id.
        send(mainBoard, 0xfc, 0x07, 0x04, accessControlId, 0x01, 0x0d, 0x0a);
        waitFor(() -> ((TextView) view(R.id.door_status_hit)).getText().toString().contains("已打开"));

        click(R.id.end_action);
    }

}
