/*
 * Stand-in for the Firefly board's root shell API. Commands run in /bin/sh on this machine; device
 * paths in them (/dev/...) are looked up under the "netcabinet.devices" folder like
 * SerialPort.deviceFile does. The shell is a root shell when this process runs as root.
 */
package com.firefly.api.shell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Shell {

    private boolean rootShell;

    public void getRoot() {
        rootShell = "0".equals(execute("id -u").output.trim());
    }

    public boolean isRootShell() {
        return rootShell;
    }

    public Result execute(String command) {
        String root = System.getProperty("netcabinet.devices");
        if (root != null && !root.isEmpty()) {
            command = command.replace("/dev/", root + "/dev/");
        }
        Result result = new Result();
        try {
            Process process = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            result.exitStatus = process.waitFor();
            result.output = out.toString();
        } catch (IOException | InterruptedException e) {
            result.exitStatus = -1;
            result.output = String.valueOf(e.getMessage());
        }
        return result;
    }

    public static class Result {
        public int exitStatus;
        public String output = "";
    }
}
