package org.lorvorio.srms.netcabinet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.lorvorio.srms.netcabinet.service.ApiManager;

/**
 * Helpers shared by the tests: device files under the "netcabinet.devices" folder and the process
 * wide state that one Robolectric test leaves behind for the next.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** An empty device file standing in for the device at path (for example /dev/ttysWK2). */
    public static File device(String path) throws IOException {
        File file = new File(System.getProperty("netcabinet.devices"), path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    /** What the device sends: appended to its file. */
    public static void send(File device, int... bytes) throws IOException {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        try (FileOutputStream out = new FileOutputStream(device, true)) {
            out.write(data);
        }
    }

    public static <T> T poll(BlockingQueue<T> queue) throws InterruptedException {
        return queue.poll(10, TimeUnit.SECONDS);
    }

    /** The dark marks (left, top, width, height) on each person's face: eyes and mouth. */
    private static final int[][][] FACES = {
            {{16, 24, 16, 16}, {64, 24, 16, 16}, {24, 64, 48, 8}},
            {{32, 40, 8, 24}, {56, 40, 8, 24}, {40, 72, 16, 16}},
            {{8, 8, 24, 8}, {64, 56, 24, 8}, {8, 80, 80, 8}},
    };

    /**
     * An NV21 frame with one bright 96x96 face per entry of faces ({person, left, top}); each
     * person (0 to 2) has their own marks.
     */
    public static byte[] faceFrame(int width, int height, int[]... faces) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, 0, width * height, (byte) 30);
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int[] face : faces) {
            fill(nv21, width, face[1], face[2], 96, 96, 200);
            for (int[] mark : FACES[face[0]]) {
                fill(nv21, width, face[1] + mark[0], face[2] + mark[1], mark[2], mark[3], 40);
            }
        }
        return nv21;
    }

    private static void fill(byte[] luma, int width, int left, int top, int w, int h, int value) {
        for (int y = top; y < top + h; y++) {
            java.util.Arrays.fill(luma, y * width + left, y * width + left + w, (byte) value);
        }
    }

    /** ApiManager keeps the first application context it is given; each test has a new one. */
    public static void resetApiService() throws ReflectiveOperationException {
        Field field = ApiManager.class.getDeclaredField("chemService");
        field.setAccessible(true);
        field.set(null, null);
    }
}
