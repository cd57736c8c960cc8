/*
 * Stand-in for the Firefly board's serial port API (the vendor's native library cannot be had
 * here). It opens the device file it is given, looked up under the folder named by the system
 * property "netcabinet.devices" when that is set, so /dev/ttysWK2 becomes <folder>/dev/ttysWK2.
 * A reader thread hands every chunk that arrives in the file to the Callback; what is sent is
 * written to the same file.
 */
package com.firefly.api.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SerialPort {

    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final Thread readThread;
    private volatile Callback callback;
    private volatile boolean open = true;

    /**
     * The baudrate and flags are ignored in this stub, while a real serial port is set to them.
     */
    public SerialPort(File device, int baudrate, int flags) throws IOException {
        File file = deviceFile(device);
        inputStream = new FileInputStream(file);
        outputStream = new FileOutputStream(file, true);
        readThread = new Thread(this::readLoop, "SerialPort " + device);
        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * Where a device path lies on this machine: under the "netcabinet.devices" folder if set.
     */
    public static File deviceFile(File device) {
        String root = System.getProperty("netcabinet.devices");
        return root == null || root.isEmpty() ? device : new File(root, device.getPath());
    }

    private void readLoop() {
        byte[] buffer = new byte[512];
        try {
            while (open) {
                int size = inputStream.read(buffer);
                if (size > 0) {
                    Callback cb = callback;
                    if (cb != null) {
                        cb.onDataReceived(Arrays.copyOf(buffer, size), size);
                    }
                } else {
                    // End of a plain file: wait for more to be written to it.
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            // closed
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void sendHexMsg(byte[] data) {
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void closeSerialPort() {
        open = false;
        readThread.interrupt();
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public interface Callback {
        void onDataReceived(byte[] data, int size);
    }
}
