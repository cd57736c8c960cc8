/*
 * Drives a main board over a 9600-baud serial port and turns its replies into events on the
 * default EventBus. init opens the port, registers onDataReceived as the receive callback and
 * starts a looper thread for sending. The public command methods only queue bytes through
 * sendData, and doSendData writes them one at a time on that thread. Incoming frames are sorted by
 * their first byte: weight frames are CRC-checked and parsed by parseWeight, while framed board
 * replies go by command byte to parseStatus or to a door event. One shared instance is reached
 * through getInstance.
 */
package org.lorvorio.srms.netcabinet.resolver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.firefly.api.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import org.lorvorio.srms.netcabinet.event.DoorStatusEvent;
import org.lorvorio.srms.netcabinet.event.MainBoardEvent;
import org.lorvorio.srms.netcabinet.event.WeightEvent;
import org.lorvorio.srms.netcabinet.utils.ByteUtils;
import org.lorvorio.srms.netcabinet.utils.ModbusUtils;
import org.greenrobot.eventbus.EventBus;

public class MainBoardResolver {

    private static final String TAG = "MainBoardResolver";

    private Thread sendMessageThread;
    private Handler sendMessageHandler;
    private SerialPort serialPort = null;

    private byte idx = 1;

    /**
     * Scale of the BigDecimal weight value, which is kept to two decimal places.
     */
    private static final int WEIGHT_DOT_NUM = 2;
    private static final byte WEIGHT_ADDRESS = 0x01;

    private static final byte STATUS_CMD = 0x02;
    private static final byte DOOR_CMD = 0x04;
    private static final byte FAN_CMD = 0x05;

    private MainBoardResolver() {
    }

    public static MainBoardResolver getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns true at once if a port is already open, so a repeated call keeps the first device.
     * sendMessageHandler is only assigned inside the new thread after Looper.prepare, so until
     * that thread has run, sendData treats the board as uninitialized.
     */
    public boolean init(String device) {
        if (serialPort != null) {
            return true;
        }
        try {
            Log.i(TAG, "启动主板控制程序: " + device);
            serialPort = new SerialPort(new File(device), 9600, 0 );
            serialPort.setCallback((data, size) -> onDataReceived( data, size ));

            sendMessageThread = new Thread(() -> {
                Looper.prepare();
                sendMessageHandler = new Handler();
                Log.i(TAG, "已初始化用于发送消息的线程");
                Looper.loop();
            });
            sendMessageThread.start();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "无法访问主板: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * The port is nulled before the looper quits, so any queued send that still runs takes the
     * port-not-open branch in doSendData.
     */
    public void close() {
        Log.i(TAG, "");
        if (serialPort != null) {
            serialPort.closeSerialPort();
            serialPort = null;
            Log.i(TAG, "");
        }
        if (sendMessageThread != null) {
            // an interrupt does not end Looper.loop(): the looper is quit first
            sendMessageHandler.getLooper().quitSafely();
            sendMessageHandler = null;
            sendMessageThread.interrupt();
            sendMessageThread = null;
            Log.i(TAG, "");
        }
    }

    public boolean openDoor(int deviceId) {
        Log.i(TAG, String.format("", deviceId));

        return sendData(new byte[]{});
    }

    public boolean closeDoor(int deviceId) {
        Log.i(TAG, String.format("", deviceId));

        return sendData(new byte[]{});
    }

    public boolean readStatus(int deviceId) {
        Log.i(TAG, String.format("", deviceId));

        return sendData(new byte[]{});
    }

    public boolean openFan() {
        Log.i(TAG, "");
        return sendData(new byte[]{});
    }

    public boolean closeFan() {
        Log.i(TAG, "");
        return sendData(new byte[]{});
    }

    public boolean weight() {
        Log.i(TAG, "");
        return sendData(new byte[]{});
    }

    public boolean clearZero() {
        Log.i(TAG, "");
        return sendData(new byte[]{});
    }

    /**
     * Returns true once the bytes are queued, not when they reach the board. The write's outcome
     * is only logged.
     */
    private boolean sendData(byte[] data) {
        if (sendMessageHandler == null) {
            Log.w(TAG, "设备未初始化，无法发送命令。");
            return false;
        }
        sendMessageHandler.post(() -> doSendData(data));
        return true;
    }

    /**
     * Runs on the sender thread. Because the sleep blocks that thread, queued commands go out
     * strictly in posting order, at least 100 ms apart. Any exception, including an interrupt
     * during the sleep, is only logged.
     */
    private void doSendData(byte[] data) {
        if (serialPort != null) {
            try {
                Log.d(TAG, "write data: " + ByteUtils.bytesToHex( data, data.length ) );

                serialPort.sendHexMsg( data );

                // 两次写入之间的间隔
                Thread.sleep( 100 );
            } catch (Exception e) {
                Log.e(TAG, "write error: " + e.getMessage(), e);
            }
        } else {
            Log.w(TAG, "串口未打开，无法发送命令。");
        }
    }

    /**
     * Only the first size bytes of data count. A frame longer than 3 bytes that starts with
     * WEIGHT_ADDRESS is a weight reply. One that starts with 0xfc and ends in CR LF is a board
     * reply, and its third byte picks the handler. Status replies must be exactly 27 bytes and
     * door replies exactly 7; other lengths and unknown commands produce no event.
     */
    private void onDataReceived(byte[] data, int size) {
        Log.i(TAG, "接收到主板数据: " + ByteUtils.bytesToHex(data, size));

        if (size > 3 && data[0] == WEIGHT_ADDRESS) {
            // 重量信息
            WeightEvent evt = parseWeight( data, size );
            if (evt != null) {
                sendEvent(evt);
            }
        } else if (size > 3 && data[0] == (byte) 0xfc
                && data[size - 2] == 0x0d && data[size - 1] == 0x0a) {
            switch (data[2]) {
                case STATUS_CMD:
                    if (size == 27) {
                        MainBoardEvent evt = parseStatus( data, size );
                        if (evt == null) {
                            Log.w(TAG, "");
                            return;
                        }
                        sendEvent( evt );
                    }
                    break;
                case DOOR_CMD:
                    if (size == 7) {
                        // Byte 3 is the device id, and only a byte 4 of 0x01 means the door is
                        // open.
                        DoorStatusEvent evt = new DoorStatusEvent( data[3], data[4] == 0x01 );
                        Log.i(TAG, String.format("收到开/关门响应: deviceId = %d, isOpen = %s", evt.getDeviceId(), evt.isDoorOpen() ? "YES" : ""));
                        sendEvent( evt );
                    }
                    break;
                default:
                    break;
            }
        } else {
            Log.w(TAG, "");
        }
    }

    /**
     * Reads fixed offsets: the device id at 3, then temperature and humidity as two-byte values in
     * tenths (a combined 253 becomes 25.3). TVOC is data[8] * 256 + data[9], so 0x01, 0x2C gives
     * 300. Door and fan flags sit at 12 and 13, and only 0x01 counts as open. The only caller
     * passes exactly 27 bytes, so the size check always passes.
     */
    private MainBoardEvent parseStatus(byte[] data, int size) {
        if (size < 14 ) {
            return null;
        }

        MainBoardEvent evt;

        byte deviceId = data[3];
        float temperature = ByteUtils.byteToUnsignedInt(data[4], data[5]) / 10.f;
        float humidity = ByteUtils.byteToUnsignedInt( data[6], data[7] ) / 10.f;
        float tvocs = ByteUtils.byteToUnsignedInt( data[8] ) * 256 + ByteUtils.byteToUnsignedInt( data[9] );
        boolean isDoorOpen = data[12] == 0x01;
        boolean isFanOpen = data[13] == 0x01;

        evt = new MainBoardEvent();
        evt.setDeviceId( deviceId );
        evt.setTemperature( temperature );
        evt.setHumidity( humidity );
        evt.setTVOCs( tvocs );
        evt.setDoorOpen( isDoorOpen );
        evt.setFanOpen( isFanOpen );

        return evt;
    }

    /**
     * The last two bytes must equal the CRC computed over all the bytes before them, and byte 1
     * must be 0x03, or the frame is rejected. Byte 2 gives the payload length, and the payload
     * starts at byte 3. The payload's first byte is the status and its last three bytes form an
     * unsigned 24-bit count.
     */
    private WeightEvent parseWeight(byte[] data, int size ) {
        if (data[0] != WEIGHT_ADDRESS || size < 4) {
            return null;
        }
        // check crc16
        int crc16 = ModbusUtils.calculateCRC( data, 0, size - 2 );
        if (crc16 != ByteUtils.byteToUnsignedInt( data[size - 2], data[size - 1] ) ) {
            return null;
        }
        if (data[1] != 0x03) {
            return null;
        }
        int len = data[2];
        byte[] bs = new byte[len];
        System.arraycopy(data, 3, bs, 0, len);
        byte status = data[3];
        int value = ((bs[len - 3] & 0xFF) << 16) | ((bs[len - 2] & 0xFF) << 8) | (bs[len - 1] & 0xFF);

        Log.e(TAG, "weight status:" + status);
        WeightEvent evt = new WeightEvent();
        evt.setStatus(status);
        evt.setUnit("");
        Log.e(TAG, "weight value:" + value);
        // Dividing by 10 to two places with ROUND_DOWN turns a raw 12345 into 1234.50.
        BigDecimal val = new BigDecimal(value).divide(new BigDecimal(10), WEIGHT_DOT_NUM, BigDecimal.ROUND_DOWN);
        evt.setValue(val);

        return evt;
    }

    /**
     * Posts only when a subscriber is registered for the event's class, so nothing is posted when
     * none is registered.
     */
    private void sendEvent(Object event) {
        if( EventBus.getDefault().hasSubscriberForEvent(event.getClass())) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Feeds a local frame straight into onDataReceived, bypassing the serial port and the sender
     * thread, so parsing and event posting run on the caller's thread.
     */
    public void sendTestData() {
        byte[] data = new byte[]{};
        onDataReceived(data, 9);
    }

    /**
     * The JVM creates the single instance when getInstance first touches this holder class.
     */
    private static final class InstanceHolder {
        static final MainBoardResolver instance = new MainBoardResolver();
    }
}
