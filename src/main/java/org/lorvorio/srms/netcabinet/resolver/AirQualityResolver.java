/*
 * Reads an air-quality sensor over a serial port at 9600 baud, where deviceId picks the port path
 * from a fixed table. The constructor opens the port and calls initConfig, which writes the
 * configuration buffer and registers this object as the port's callback. queryData writes a read
 * request. Each reply frame reaches onDataReceived, which checks its length and function byte,
 * decodes TVOC, temperature and humidity, and forwards them to the listener if one is set.
 */
package org.lorvorio.srms.netcabinet.resolver;

import android.util.Log;

import com.firefly.api.serialport.SerialPort;

import java.io.File;
import java.io.IOException;

import org.lorvorio.srms.netcabinet.utils.ByteUtils;

public class AirQualityResolver implements SerialPort.Callback {
    private static final String TAG = "AirQualityResolver";
    private static final String[] SENSOR_FILES = {
            "/dev/ttysWK2"};

    private int deviceId;
    private String sensorFile;
    private AirQualityCallback callback;

    private SerialPort serialPort;

    public AirQualityResolver(int deviceId, AirQualityCallback callback) throws IOException {
        // Only indexes into SENSOR_FILES are accepted, so with its single entry deviceId must be
        // 0.
        if (deviceId < 0 || deviceId >= SENSOR_FILES.length) throw new IllegalArgumentException("deviceId 错误");

        this.deviceId = deviceId;
        this.callback = callback;
        this.sensorFile = SENSOR_FILES[deviceId];
        Log.i(TAG, String.format("", deviceId, this.sensorFile));

        serialPort = new SerialPort(new File(sensorFile), 9600, 0);

        initConfig();
    }

    public void queryData() {
        final byte[] buffer = {};

        serialPort.sendHexMsg(buffer);
        Log.d(TAG, String.format("已发送读取空气质量指令。", sensorFile));
    }

    private void initConfig() {
        final byte[] buffer = {};

        serialPort.sendHexMsg(buffer);
        Log.d(TAG, String.format("向 %s 发送默认配置成功！", sensorFile));

        serialPort.setCallback(this);
    }

    @Override
    public void onDataReceived(byte[] data, int size) {
        Log.d(TAG, String.format("收到来自 %s 的数据 %d bytes: %s",
                sensorFile, size, ByteUtils.bytesToHex(data, size)));

        // Only 13-byte frames whose second byte is 0x87 are decoded, and any other frame is
        // dropped silently.
        if (size != 13) return;
        if (data[1] != (byte) 0x87) return;

        // Big-endian 16-bit values; temperature and humidity are scaled by 100
        int tvoc = ByteUtils.byteToUnsignedInt(data[6], data[7]);
        // Unlike TVOC and humidity, the high byte keeps its sign here, so temperature can go below
        // zero; bytes 0xFF, 0x38 give -200, which is -2.00 °C.
        float temperature = (data[8] << 8 | data[9] & 0xFF) / 100.0f;
        float humidity = ByteUtils.byteToUnsignedInt(data[10], data[11]) / 100.0f;
        Log.d(TAG, String.format("柜子 %d 空气质量: TVOCs = %d ppb, temperature = %.2f °C, humidity = %.2f %%",
                this.deviceId, tvoc, temperature, humidity));

        // With a null callback the reading is still logged but is not delivered anywhere.
        if (this.callback == null) return;
        this.callback.onData(deviceId, temperature, humidity, tvoc);
    }

    public interface AirQualityCallback {
        void onData(int deviceId, float temperature, float humidity, int TVOCs);
    }

}
