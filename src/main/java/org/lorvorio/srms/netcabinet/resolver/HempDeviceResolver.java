/*
 * Reads a sensor on an I2C bus and delivers its temperature and humidity to a listener. The
 * constructor makes sure the bus node is readable and writable, using a root shell to chmod it if
 * needed, then opens it at the fixed address and starts a background reader. Every transfer goes
 * through the private write helper on the one shared descriptor, both from the reader thread and
 * from the public status and serial-number calls. Each reply checks every two data bytes against a
 * crc8 byte.
 */
package org.lorvorio.srms.netcabinet.resolver;

import com.firefly.api.shell.Shell;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.lorvorio.fireflyapi.I2C;

public class HempDeviceResolver {
    private static final int I2C_ADDRESS = 0x44;
    private I2C i2c = new I2C();
    private int fd;
    private ReadThread readThread;
    private OnDataListener dataListener;

    /**
     * If the process cannot both read and write the bus node, a root shell runs chmod 666 on it. A
     * shell without root, or a nonzero chmod exit status, ends construction with an IOException,
     * as does a negative descriptor from open. The reader thread starts only once the descriptor
     * is valid.
     */
    public HempDeviceResolver() throws IOException {
        File file = new File("/dev/i2c-7");
        if (!file.canRead() || !file.canWrite()) {
            Shell shell = new Shell();
            shell.getRoot();
            if (shell.isRootShell()) {
                if (shell.execute("chmod 666 " + file.getAbsolutePath()).exitStatus != 0) {
                    throw new IOException();
                }
            } else {
                throw new IOException();
            }
        }
        fd = i2c.open(file.getAbsolutePath(), I2C_ADDRESS);
        if (fd < 0) {
            throw new IOException("Device Unavailable!");
        }
        readThread = new ReadThread();
        readThread.start();
    }

    /**
     * Interrupting the reader makes its 5-second sleep throw, which ends its loop. The descriptor
     * is closed right away, without waiting for the thread to finish.
     */
    public void close() {
        if (readThread != null) {
            readThread.interrupt();
        }
        if (fd > 0) {
            i2c.close(fd);
        }
    }

    /**
     * The status word is built big-endian from reply bytes 0 and 1, for example 0x80 0x10 gives
     * 32784. A failed transfer or a CRC mismatch on byte 2 both return 0, the same value as an
     * all-clear word.
     */
    public int getStatus() {
        int status = 0;
        byte[] command = { (byte) 0xf3, 0x2d };
        byte[] reply = new byte[3];
        boolean ret = write(command, reply);
        if (ret) {
            byte crc = crc8(reply, 0, 2);
            if (reply[2] != crc) {
                return 0;
            }
            int msb = (reply[0] & 0xff) << 8;
            status = msb | (reply[1] & 0xff);
        }
        return status;
    }

    public void clearStatus() {
        byte[] command = { 0x30, 0x41 };
        write(command, null);
    }

    /**
     * Returns -1 after a failed transfer or if either three-byte group fails its CRC. Otherwise
     * data bytes 0, 1, 3 and 4 form the number, and the CRC bytes 2 and 5 are skipped.
     */
    public long getSerialnum() {
        long serialNumber = -1;
        byte[] command = {};
        byte[] reply = new byte[6];
        boolean ret = write(command, reply);
        if (ret) {
            if (reply[2] == crc8(reply, 0, 2) && reply[5] == crc8(reply, 3, 5)) {
                // Each byte is taken unsigned, and the 32-bit number stays positive in the long.
                int msw = (((reply[0] & 0xff) << 24) | ((reply[1] & 0xff) << 16)) | ((reply[3] & 0xff) << 8);
                serialNumber = (msw | (reply[4] & 0xff)) & 0xffffffffL;
            }
        }
        return serialNumber;
    }

    /**
     * Success means the write returned a non-negative count and, when a response buffer is given,
     * the read after a 10 ms pause returned a positive count. A null response makes the call
     * write-only.
     */
    private boolean write(byte[] command, byte[] response) {
        int ret = i2c.write(fd, command);
        if (ret < 0) {
            return false;
        }
        if (response != null) {
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
            }
            ret = i2c.read(fd, response, response.length);
            return ret > 0;
        }
        return true;
    }

    /**
     * Computes a CRC-8 over data[start, end), starting from 0xFF and using polynomial 0x31,
     * most-significant bit first, with no final XOR. The end is exclusive, so crc8(reply, 0, 2)
     * covers bytes 0 and 1.
     */
    private byte crc8(byte[] data, int start, int end) {
        byte crc = (byte) 0xff;
        for (int i = start; i < end; i++) {
            crc ^= data[i];
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x80) > 0) {
                    crc <<= 1;
                    crc ^= (byte) 0x31;
                } else {
                    crc <<= 1;
                }
            }
        }
        return crc;
    }

    public void setDataListener(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public interface OnDataListener {
        void onData(float temperature, float humidity);
    }

    /**
     * Polls every 5 s and requests a measurement only while a listener is set. Temperature is -45
     * + 175 * raw / 65535 and humidity is 100 * raw / 65535. For example, a raw temperature of
     * 26214 is 0.4 of full scale and gives 25.0.
     */
    private class ReadThread extends Thread {

        @Override
        public void run() {
            while (!isInterrupted()) {
                if (dataListener != null) {
                    byte[] command = {};
                    byte[] reply = new byte[6];
                    boolean ret = write(command, reply);
                    if (ret) {
                        if (reply[2] != crc8(reply, 0, 2)) {
                            continue;
                        }
                        if (reply[5] != crc8(reply, 3, 5)) {
                            continue;
                        }
                        int rawTemp = (reply[0] & 0xff) << 8 | (reply[1] & 0xff);
                        int rawHumidity = (reply[3] & 0xff) << 8 | (reply[4] & 0xff);
                        float temp = (float) (-45 + 175.0 * (rawTemp / 65535.0F));
                        float humidity = (float) (100.0 * (rawHumidity / 65535.0F));

                        // The listener is read again because setDataListener may clear it from
                        // another thread while the transfer is running.
                        if (dataListener != null) {
                            dataListener.onData(temp, humidity);
                        }
                    }
                }
                try {
                    TimeUnit.SECONDS.sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

}
