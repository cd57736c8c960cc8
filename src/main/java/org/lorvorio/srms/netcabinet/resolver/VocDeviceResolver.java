/*
 * Reads VOC readings from one of two serial ports at 9600 baud, picked by the id given to the
 * constructor. setDataListener installs a serial callback that decodes three 16-bit values and
 * passes them on with that id, or removes the callback when given null.
 */
package org.lorvorio.srms.netcabinet.resolver;

import com.firefly.api.serialport.SerialPort;

import java.io.File;
import java.io.IOException;

public class VocDeviceResolver {

    private static final String TAG = "VocDeviceResolver";

    /**
     * Only ids 0 and 1 are valid; any other id makes the constructor throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] VOC_DEVICE = new String[]{ "/dev/ttysWK3", "/dev/ttysWK2" };

    private SerialPort serialPort;

    private int deviceId;

    public VocDeviceResolver(int id) throws IOException {
        serialPort = new SerialPort( new File(VOC_DEVICE[id]), 9600, 0 );
        deviceId = id;
    }

    /**
     * Computes a CRC-16 over data[start, end), starting from 0xFFFF and shifting right with the
     * reflected polynomial 0xA001, with no final XOR.
     */
    private int crc16(byte[] data, int start, int end) {
        int crc = 0xFFFF;
        for (int i = start; i < end; i++) {
            crc ^= data[i];
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x0001) > 0) {
                    crc >>= 1;
                    crc ^= 0xa001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }

    public void setDataListener(OnDataListener dataListener) {
        if (dataListener == null) {
            serialPort.setCallback(null);
        } else {
            serialPort.setCallback((data, size) -> {
                // A short or partial frame does not hold the values.
                if (size < 15) return;
                // Each value is big-endian across two bytes, so 0x01, 0xF4 gives 500. pid masks
                // both bytes and stays in 0 to 65535. eCo2 and voc leave the high byte signed, so
                // a high byte of 0x80 or more yields a negative value.
                int pid = ((data[9] & 0xff) << 8) | ((data[10] & 0xff));
                int eCo2 = (data[11] << 8) | ((data[12] & 0xff));
                int voc = (data[13] << 8) | ((data[14] & 0xff));
                dataListener.onData(deviceId, pid, eCo2, voc);
            });
        }
    }

    public void close() {
        if (serialPort != null) {
            serialPort.closeSerialPort();
        }
    }

    public interface OnDataListener {
        void onData(int deviceId, int pid, int eCo2, int voc);
    }
}
