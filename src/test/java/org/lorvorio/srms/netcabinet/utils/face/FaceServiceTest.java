package org.lorvorio.srms.netcabinet.utils.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.lorvorio.srms.netcabinet.TestSupport.faceFrame;

import android.content.Context;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.netcabinet.model.User;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FaceEngine engine = new FaceEngine();

    @After
    public void tearDown() {
        FaceService.getInstance().unInit();
    }

    private FaceFeature featureOf(byte[] nv21) {
        List<FaceInfo> faces = new ArrayList<>();
        engine.detectFaces(nv21, 640, 480, FaceEngine.CP_PAF_NV21, faces);
        FaceFeature feature = new FaceFeature();
        engine.extractFaceFeature(nv21, 640, 480, FaceEngine.CP_PAF_NV21, faces.get(0), feature);
        return feature;
    }

    @Test
    public void registeredUserIsFoundAgainFromAnotherFrame() {
        assertTrue(FaceService.getInstance().init(context));
        engine.init(context, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY, 16, 2, 5);

        byte[] frame = faceFrame(640, 480, new int[]{0, 200, 160});
        List<FaceInfo> faces = new ArrayList<>();
        engine.detectFaces(frame, 640, 480, FaceEngine.CP_PAF_NV21, faces);
        assertEquals(1, faces.size());
        User user = new User();
        user.setName("张三");
        assertTrue(FaceService.getInstance().registerNv21(context, frame, 640, 480, faces.get(0), user));
        assertNotNull(user.getFeature());
        assertTrue(user.getFace().length > 0);

        // the same face elsewhere in the frame
        CompareResult same = FaceService.getInstance().getTopOfFaceLib(featureOf(faceFrame(640, 480, new int[]{0, 400, 40})));
        assertEquals("张三", same.getUserName());
        assertTrue(same.getSimilar() > 0.95f);

        CompareResult other = FaceService.getInstance().getTopOfFaceLib(featureOf(faceFrame(640, 480, new int[]{1, 400, 40})));
        assertTrue(other == null || other.getSimilar() < 0.5f);

        // a frame of the wrong size registers nothing
        assertFalse(FaceService.getInstance().registerNv21(context, new byte[100], 640, 480, faces.get(0), user));
    }
}
