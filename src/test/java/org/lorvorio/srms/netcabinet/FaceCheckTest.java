/*
 * registerUser stores users whose faces come from synthetic frames, where the first number of each
 * face picks the person. The tests then enter save or take and show faces to
 * UserRecognizeFragment, checking which page follows and the operator and auditor stored in App
 * props. The last test shows two faces during capture and checks that registration fails.
 */
package org.lorvorio.srms.netcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.lorvorio.srms.netcabinet.common.ActionType;
import org.lorvorio.srms.netcabinet.fragment.HomeFragment;
import org.lorvorio.srms.netcabinet.fragment.ScanQrFragment;
import org.lorvorio.srms.netcabinet.fragment.TakeFragment;
import org.lorvorio.srms.netcabinet.fragment.UserFaceCaptureFragment;
import org.lorvorio.srms.netcabinet.fragment.UserGmFragment;
import org.lorvorio.srms.netcabinet.fragment.UserRecognizeFragment;
import org.lorvorio.srms.netcabinet.model.User;
import org.robolectric.shadows.ShadowToast;

/**
 * Users registered with a captured face pass the face check before save and take.
 */
public class FaceCheckTest extends AppTest {

    /**
     * Has no limit on presses; relies on each left button press going back one page until home is
     * on top.
     */
    private void backHome() {
        while (!(top() instanceof HomeFragment)) {
            click(R.id.left_button);
        }
    }

    @Test
    public void registeredUsersPassAndBecomeOperatorAndAuditor() throws Exception {
        startApp();
        registerUser("张三", "1001", 0, 0, 0);
        registerUser("李四", "1002", 1, 1, 1);
        RecyclerView users = list(R.id.recycler_view);
        assertEquals(2, users.getAdapter().getItemCount());
        // Both users appear in the list and are stored.
        assertEquals(2, User.count(User.class));
        backHome();

        click(R.id.save_action);
        assertTrue(top() instanceof UserRecognizeFragment);
        // an unknown face passes nobody, one user alone is not enough with DOUBLE_FACE
        showFaces(new int[]{2, 40, 40});
        // One recognized user alone leaves the page in place while DOUBLE_FACE holds.
        showFaces(new int[]{0, 40, 40});
        assertTrue(top() instanceof UserRecognizeFragment);
        showFaces(new int[]{1, 120, 60});

        assertTrue(top() instanceof ScanQrFragment);
        // The first face recognized becomes the operator and the second the auditor, each stored
        // as a prefix and the user's code.
        assertEquals("cas/1001", App.getProps().getString("operator"));
        assertEquals("database/1002", App.getProps().getString("auditor"));
        assertEquals(ActionType.SAVE, App.getProps().getSerializable("CURRENT_ACTION"));
    }

    @Test
    public void oneFaceWithTheAuditorFromTheSettings() throws Exception {
        startApp();
        registerUser("张三", "1001", 0, 0, 0);
        backHome();
        // Single-face mode is set both in App props and in the stored settings.
        App.getProps().putBoolean("DOUBLE_FACE", false);
        prefs().edit().putString("TWO_FACE", "false").putString("AUDITOR", "900").commit();

        click(R.id.take_action);
        // Person 1 was never registered in this test, so the page stays.
        showFaces(new int[]{1, 40, 40});
        assertTrue(top() instanceof UserRecognizeFragment);
        showFaces(new int[]{0, 40, 40});

        assertTrue(top() instanceof TakeFragment);
        assertEquals("cas/1001", App.getProps().getString("operator"));
        // The auditor comes from the AUDITOR setting, not from a face.
        assertEquals("cas/900", App.getProps().getString("auditor"));
    }

    @Test
    public void twoFacesInTheCaptureRegisterNobody() throws Exception {
        startApp();
        openFaceCapture("王五", "1003", 0, 0);
        // the countdown runs three seconds before a frame is taken
        long end = System.currentTimeMillis() + 10000;
        // Stops at the first toast or after 10 s.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            offerFaces(new int[]{0, 20, 20}, new int[]{1, 160, 20});
            Thread.sleep(50);
        }
        assertTrue(top() instanceof UserFaceCaptureFragment);
        assertEquals(activity.getString(R.string.register_failed, activity.getString(R.string.recognize_many_face)),
                ShadowToast.getTextOfLatestToast());
        // Nothing is saved when the capture fails.
        assertEquals(0, User.count(User.class));
        // Two back presses leave the capture page and the add page, landing on the user list.
        click(R.id.left_button);
        click(R.id.left_button);
        assertTrue(top() instanceof UserGmFragment);
    }
}
