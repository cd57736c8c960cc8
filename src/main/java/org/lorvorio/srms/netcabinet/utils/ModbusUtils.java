package org.lorvorio.srms.netcabinet.utils;

/**
 * Modbus 工具类
 */
public final class ModbusUtils {

    private ModbusUtils() {
    }

    /**
     * Modbus CRC-16 (polynomial 0xA001, initial 0xFFFF) of length bytes from offset, returned in
     * the order the frame carries it (low byte first), so it equals the frame's last two bytes
     * read big-endian.
     */
    public static int calculateCRC(byte[] data, int offset, int length) {
        // The register stays within 16 bits, so crc >> 8 below is exactly the high byte.
        int crc = 0xFFFF;
        // The caller must keep offset + length within data.
        for (int i = offset; i < offset + length; i++) {
            // The mask stops a negative byte from sign-extending into the upper bits.
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        // Swaps the two bytes, e.g. register 0x1234 is returned as 0x3412.
        return (crc & 0xFF) << 8 | (crc >> 8);
    }
}
