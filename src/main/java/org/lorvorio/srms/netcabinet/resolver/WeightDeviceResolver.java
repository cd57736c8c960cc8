/*
 * Polls a Modbus-style weighing scale over a serial port whose path comes from the "NetCabinet"
 * preferences key WEIGHT_PORT, with /dev/ttysWK0 as the default. open creates the port once and
 * starts a thread that writes the read command every 200 ms. setDataListener must follow open,
 * because it does nothing while the port is null; it installs a callback that turns each
 * CRC-checked reply into a WeightEvent. clearZero and the polling thread write through the same
 * stream under mLock. close shuts the port and stops the thread.
 */
package org.lorvorio.srms.netcabinet.resolver;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.firefly.api.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

import org.lorvorio.srms.netcabinet.event.WeightEvent;
import org.lorvorio.srms.netcabinet.utils.ByteUtils;
import org.lorvorio.srms.netcabinet.utils.ModbusUtils;

public class WeightDeviceResolver {

    private static final String TAG = "WeightDeviceResolver";

    private static final byte[] READ_WEIGHT_CMD = {
    };

    private static final byte[] SET_CLEAR_CMD = {
    };

    /**
     * Decimal places kept when the raw reading is divided by 10, truncated rather than rounded.
     */
    private static final int DOT_NUM = 2;

    /**
     * Replies whose first byte is not this slave address are ignored.
     */
    private static final byte DEFAULT_ADDRESS = 0x01;

    private final Object mLock = new Object();

    private final File devicePath;

    private SerialPort serialPort;
    private OutputStream mOutputStream;
    private SendingThread mSendingThread;

    public WeightDeviceResolver(Context context) {
        SharedPreferences sp = context.getSharedPreferences("NetCabinet", Context.MODE_PRIVATE);
        String devicePathStr = sp.getString("WEIGHT_PORT", "/dev/ttysWK0");
        this.devicePath = new File(devicePathStr);
    }

    public boolean open() {
        try {
            // A second open while a port exists returns true without doing anything, so only one
            // sending thread runs.
            if (serialPort == null) {
                serialPort = new SerialPort(devicePath, 9600, 0);
                mOutputStream = serialPort.getOutputStream();
                mSendingThread = new SendingThread();
                mSendingThread.start();
            }
        } catch (IOException e) {
            Log.e(TAG, "open error: " + e.getMessage(), e);
            return false;
        }

        return true;
    }

    public void setDataListener(OnDataListener listener) {
        if (serialPort != null) {
            // The listener is captured at this call, and a null listener makes every frame be
            // ignored.
            serialPort.setCallback((data, length) -> {
                if (listener != null) {
                    WeightEvent weightObject = parseData(data, length);
                    if (weightObject != null) {
                        listener.onReceived(weightObject);
                    }
                }
            });
        }
    }

    private WeightEvent parseData(byte[] data, int length) {
        if (data[0] != DEFAULT_ADDRESS || length < 4) return null;

        // 验证 CRC16
        int crc = ModbusUtils.calculateCRC(data, 0, length - 2);
        int expectedCrc = ByteUtils.byteToUnsignedInt(data[length - 2], data[length - 1]);
        if (crc != expectedCrc) return null;

        // Only function code 3 (read holding registers) replies are decoded, and byte 2 gives how
        // many data bytes follow.
        if (data[1] == 3) {
            byte byteCount = data[2];
            byte[] weight = new byte[byteCount];
            System.arraycopy(data, 3, weight, 0, byteCount);

            // The weight is the last three data bytes read as big-endian and unsigned, so a
            // leading byte such as the status at data[3] is left out; data bytes 00 00 04 D2 give
            // 1234.
            int value = (weight[byteCount - 1] & 0xFF) |
                    (weight[byteCount - 2] & 0xFF) << 8 |
                    (weight[byteCount - 3] & 0xFF) << 16;
            byte status = data[3];
            Log.e(TAG, "status:" + status);
            WeightEvent weightObject = new WeightEvent();
            weightObject.setStatus(status);
            weightObject.setUnit("");
            Log.e(TAG, "value:" + value);
            // Dividing by 10 to two places truncated turns 1234 into 123.40.
            weightObject.setValue(new BigDecimal(value).divide(new BigDecimal(10), DOT_NUM, BigDecimal.ROUND_DOWN));
            return weightObject;
        }

        return null;
    }

    /**
     * The zero command goes through sendMessage like the polls, so it is written between them
     * rather than interleaved with one.
     */
    public void clearZero() {
        sendMessage(SET_CLEAR_CMD);
    }

    public void close() {
        if (serialPort != null) {
            serialPort.closeSerialPort();
            mSendingThread.signOut();
            mOutputStream = null;
            // Clearing serialPort lets a later open create a fresh port and a new sending thread.
            serialPort = null;
        }
    }

    /**
     * Returns false without writing when no port is open, and also when the write throws.
     */
    private boolean sendMessage(byte[] code) {
        if (mOutputStream != null) {
            synchronized (mLock) {
                try {
                    mOutputStream.write(code);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private class SendingThread extends Thread {

        /**
         * signOut clears this flag and interrupts the thread, so the thread leaves its 200 ms
         * sleep and the loop re-checks the flag without waiting out the delay.
         */
        private boolean mShouldRunning = true;

        @Override
        public void run() {
            while (mShouldRunning) {
                sendMessage(READ_WEIGHT_CMD);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // no-op
                }
            }
        }

        public void signOut() {
            mShouldRunning = false;
            interrupt();
        }
    }

    public interface OnDataListener {
        void onReceived(WeightEvent weightObject);
    }
}
