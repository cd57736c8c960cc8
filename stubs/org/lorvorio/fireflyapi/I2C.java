/*
 * Stand-in for the board's I2C API over a device file, looked up like SerialPort.deviceFile does.
 * read() returns the device's reply registers, the first bytes of the file; write() sends a
 * command, appended to the file.
 */
package org.lorvorio.fireflyapi;

import com.firefly.api.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class I2C {

    private final Map<Integer, RandomAccessFile> files = new HashMap<>();
    private int nextFd = 3;

    /**
     * @return a file descriptor, or -1 when the device cannot be opened
     */
    public synchronized int open(String path, int address) {
        try {
            files.put(nextFd, new RandomAccessFile(SerialPort.deviceFile(new File(path)), "rw"));
            return nextFd++;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized int read(int fd, byte[] buffer, int length) {
        RandomAccessFile file = files.get(fd);
        if (file == null) return -1;
        try {
            file.seek(0);
            return file.read(buffer, 0, length);
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized int write(int fd, byte[] data) {
        RandomAccessFile file = files.get(fd);
        if (file == null) return -1;
        try {
            file.seek(file.length());
            file.write(data);
            return data.length;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void close(int fd) {
        RandomAccessFile file = files.remove(fd);
        if (file == null) return;
        try {
            file.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
