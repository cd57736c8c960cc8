/*
 * Opens a Bluetooth RFCOMM link to a printer on a background thread and reports the outcome
 * through a two-method callback interface. A caller passes a device or an address string to
 * doConnectDeviceByBluetooth, which switches the adapter on if needed, resolves the device and
 * hands off to initSocket. initSocket pairs an unbonded device, then tries three UUID-based
 * sockets, and then reflective channel sockets until one connects. A volatile flag shared with a
 * Timer task decides whether the connect path or the timeout sends the failure report. On success
 * the socket's streams and the device name are kept in fields for the getters, and doCloseConnect
 * releases them and resets the instance.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Each instance keeps at most one device, socket and stream pair, and a new attempt replaces them,
 * so separate connections need separate instances.
 */
public class BluetoothConnect_SPP {
    //当前打印机
    private BluetoothDevice mBluetoothDevice = null;
    //当前手机蓝牙
    private BluetoothAdapter mBluetoothAdapter = null;
    //蓝牙连接
    private BluetoothSocket bluetoothSocket = null;
    //打印机输入输出流
    private OutputStream outStream = null;
    /**
     * Both streams stay null until a socket connects, and doCloseConnect sets them back to null.
     */
    private InputStream inStream = null;
    //打印机名字
    private String printerName = "";
    /**
     * 停止连接
     */
    private boolean isStopConnection = false;
    /**
     * 蓝牙连接超时
     */
    private static final int BLUETOOTH_CONNECT_TIMEOUT = 10;
    /**
     * 是否连接超时检测
     */
    private volatile boolean isCheckingConnectionTimeout = false;
    /**
     * Socket连接超时（毫秒）
     */
    private int ConnectionTimeout = 10 * 1000;
    /**
     * 连接超时定时器
     */
    private Timer connectTimeoutTimer;

    /**
     * Nothing is set up here; the adapter is fetched lazily by getBluetoothAdapter.
     */
    public BluetoothConnect_SPP() {
    }

    /**
     * 获取打印机
     *
     * @return
     */
    public BluetoothDevice getBluetoothDevice() {
        // Null before any attempt, after doCloseConnect, or when the last argument was neither a
        // device nor a string.
        return mBluetoothDevice;
    }

    /**
     * 获取蓝牙适配器
     *
     * @return
     */
    public BluetoothAdapter getBluetoothAdapter() {
        // On hardware without Bluetooth getDefaultAdapter returns null, so the field stays null
        // and every call asks again; doCloseConnect also clears it to force a fresh lookup.
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter;
    }

    /**
     * 获取输出流
     *
     * @return
     */
    public OutputStream getOutStream() {
        // Taken from the connected socket in initSocket; writes go straight to the printer link.
        return outStream;
    }

    /**
     * 获取输入流
     *
     * @return
     */
    public InputStream getInStream() {
        // Same socket as getOutStream; null when no connection is held.
        return inStream;
    }

    /**
     * 获取打印机名称
     *
     * @return
     */
    public String getPrinterName() {
        // Empty string initially and after doCloseConnect, otherwise the device name read after a
        // successful connect.
        return printerName;
    }

    public boolean isStopConnection() {
        // initSocket reads this only between steps: before pairing, in the pairing wait, and after
        // each failed connect, so it cannot interrupt a connect call that is blocking.
        return isStopConnection;
    }

    public void setStopConnection(boolean stopConnection) {
        // Setting true cancels the running attempt at its next check; only doCloseConnect sets it
        // back to false, so a true value left over also cancels the next attempt at its first
        // check.
        isStopConnection = stopConnection;
    }

    /**
     * Milliseconds, 10 000 by default, read once when the timeout Timer is scheduled.
     */
    public int getConnectionTimeout() {
        return ConnectionTimeout;
    }

    /**
     * 设置蓝牙连接超时
     *
     * @param connectionTimeout
     */
    public void setConnectionTimeout(int connectionTimeout) {
        // Affects the next attempt that reaches the socket phase, since a running timer keeps the
        // delay it was scheduled with.
        ConnectionTimeout = connectionTimeout;
    }

    /**
     * 连接蓝牙
     *
     * @param bluetoothDevice 可以是蓝牙设备，也可以是蓝牙地址
     */
    public synchronized void doConnectDeviceByBluetooth(Object bluetoothDevice, IBluetoothSPPConnectionInterface iBluetoothConnectionInterface, int ConnectionTimeout) {
        // Zero or a negative value leaves the current timeout in place, e.g. passing 0 keeps the
        // default 10 000 ms.
        if (ConnectionTimeout > 0)
            setConnectionTimeout(ConnectionTimeout);
        // The lock on this instance is reentrant, so this nested synchronized call does not block.
        doConnectDeviceByBluetooth(bluetoothDevice, iBluetoothConnectionInterface);
    }

    /**
     * 开始连接指定设备
     *
     * @param _device
     */
    public synchronized void doConnectDeviceByBluetooth(final Object _device, final IBluetoothSPPConnectionInterface iBluetoothConnectionInterface) {
        //触发连接开始事件
        if (iBluetoothConnectionInterface != null)
            iBluetoothConnectionInterface.OnBluetoothConnectStart();
        // The method returns as soon as the thread starts, so results only arrive via the
        // callback; the synchronized keyword covers just the start, and initSocket, synchronized
        // on the same instance, makes the socket setup of overlapping calls run one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //启动蓝牙
                doOpenBluetooth();
                // doOpenBluetooth has already returned early in this case, so this branch reports
                // the missing adapter as a failure.
                if (getBluetoothAdapter() == null) {//无蓝牙设备
                    System.out.println("获取蓝牙设备失败！");
                    //触发连接结束事件
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    return;
                }
                // Rechecked because enabling in doOpenBluetooth may have failed or timed out
                // without any signal to this thread.
                if (!getBluetoothAdapter().isEnabled()) {//蓝牙设备没启动
                    System.out.println("蓝牙设备未启动！");
                    //触发连接结束事件
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    return;
                }
                // A null argument ends the attempt before any device lookup.
                if (_device == null) {//连接参数不存在
                    System.out.println("获取连接设备失败！");
                    //触发连接结束事件
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    return;
                }
                //获取蓝牙设备
                if (_device instanceof String) {
                    String btAddress = (String) _device;
                    // The Android check accepts only colon-separated hex with uppercase letters,
                    // so a lowercase address is rejected here.
                    if (BluetoothAdapter.checkBluetoothAddress(btAddress)) {
                        mBluetoothDevice = getBluetoothAdapter().getRemoteDevice(btAddress);
                    } else {
                        // mBluetoothDevice is not changed on this path, so initSocket goes on with
                        // whatever device the field already held and fails only if it is null.
                        System.out.println("蓝牙地址无效！");
                    }
                } else if (_device instanceof BluetoothDevice) {
                    mBluetoothDevice = (BluetoothDevice) _device;
                } else {
                    // Any other argument type clears the device so initSocket reports a failure.
                    mBluetoothDevice = null;
                }
                //建立连接
                initSocket(iBluetoothConnectionInterface);
            }
        }).start();
    }


    /**
     * 初始化蓝牙Socket
     */
    private synchronized void initSocket(final IBluetoothSPPConnectionInterface iBluetoothConnectionInterface) {
        // Covers the null-argument-type case and an invalid address with no earlier device.
        if (mBluetoothDevice == null) {
            bluetoothSocket = null;
            System.out.println("连接失败，未获取远程设备！");
            //触发连接结束事件
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }
        // Lowercased with Locale.US so the series check does not depend on the phone's locale; a
        // null name becomes an empty string.
        String blueToothName = mBluetoothDevice.getName() == null ? "" : mBluetoothDevice.getName().toLowerCase(Locale.US);
        if (isStopConnection()) {
            bluetoothSocket = null;
            System.out.println("连接取消！");
            //触发连接结束事件
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }
        // Records that pairing was requested, so after the wait the bond state alone decides
        // success or failure.
        boolean isBond = false;
        if (mBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            isBond = true;
            //需要配对
            System.out.println("请求配对！");
            try {
                // createBond is reached through reflection and its Boolean result is parsed from
                // its string form; false means the pairing request did not start.
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                if (Boolean.parseBoolean(createBondMethod.invoke(mBluetoothDevice).toString())) {
                    System.out.println("等待配对...");
                    Date startTime = new Date();
                    while (true) {
                        // doCloseConnect on another thread can null the device, which also ends
                        // the wait.
                        if (mBluetoothDevice == null || mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            break;
                        }
                        if (isStopConnection()) {
                            bluetoothSocket = null;
                            System.out.println("连接取消！");
                            //触发连接结束事件
                            if (iBluetoothConnectionInterface != null)
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            return;
                        }
                        // Polls every 100 ms for up to 10 s, about 100 checks; on timeout it only
                        // breaks, and the bond-state check further down sends the failure report.
                        if ((new Date().getTime() - startTime.getTime()) <= (10 * 1000)) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            bluetoothSocket = null;
                            System.out.println("配对超时！");
                            break;
                        }

                    }
                } else {
                    bluetoothSocket = null;
                    System.out.println("配对失败！");
                    //触发连接结束事件
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    return;
                }
            } catch (Exception ex) {
                // Covers reflection failures and exceptions thrown from createBond itself.
                bluetoothSocket = null;
                System.out.println("无法配对！");
                //触发连接结束事件
                if (iBluetoothConnectionInterface != null)
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                return;
            }
        }
        // Checked again because doCloseConnect may have cleared the field during the pairing wait.
        if (mBluetoothDevice == null) {
            bluetoothSocket = null;
            System.out.println("连接失败，未获取远程设备！");
            //触发连接结束事件
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }
        // After a pairing timeout the state is still not bonded, so this is where that case is
        // reported.
        if (isBond) {
            if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                System.out.println("配对成功！");
            } else {
                System.out.println("配对失败！");
                //触发连接结束事件
                if (iBluetoothConnectionInterface != null)
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                return;
            }
        }
        System.out.println("开始Socket连接！");
        // Discovery is stopped before connecting because an ongoing scan slows down RFCOMM
        // connects.
        getBluetoothAdapter().cancelDiscovery();
        //1、uuid通信
        if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                // This flag belongs to this instance. The timeout timer and
                // each catch block use it as a claim on the single failure report. Whoever sets it
                // false first sends OnBluetoothConnectOver, and the others return silently, so the
                // callback fires only once per attempt.
                isCheckingConnectionTimeout = true;
                // Cancelling the earlier Timer keeps a task from a previous attempt from firing
                // into this one.
                if (connectTimeoutTimer != null)
                    connectTimeoutTimer.cancel();
                connectTimeoutTimer = new Timer();
                // Fires once after the timeout, e.g. 10 000 ms by default; after a success the
                // flag is already false and the task returns without reporting.
                connectTimeoutTimer.schedule(new TimerTask() {
                                                 @Override
                                                 public void run() {
                                                     if (!isCheckingConnectionTimeout)
                                                         return;
                                                     isCheckingConnectionTimeout = false;
                                                     System.out.println("打印机连接超时！");
                                                     //触发连接结束事件
                                                     if (iBluetoothConnectionInterface != null)
                                                         iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                                                 }
                                             },
                        getConnectionTimeout());
                // First of three UUID sockets, logged as SPP_UUID; each connect blocks this worker
                // thread until it succeeds or throws.
                bluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(UUID
                        .fromString("00001101-0000-1000-8000-00805F9B34FB"));
                bluetoothSocket.connect();
            } catch (Exception ex) {
                // The timer has already reported this attempt, so nothing more is sent or tried.
                if (!isCheckingConnectionTimeout)
                    return;
                String errStr = ex.getMessage();
                System.out.println("创建蓝牙通信失败［SPP_UUID］，原因：" + errStr);
                // The phrase "socket might closed or timeout" in the exception message is read as
                // the printer being switched off, and the attempt ends at once. Printers for which
                // ixvodorPrinterManager.IsH50SeriesPrinter returns true skip this shortcut and go on
                // to the next socket type.
                if (errStr != null && errStr.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(blueToothName)) {
                    isCheckingConnectionTimeout = false;
                    bluetoothSocket = null;
                    System.out.println("打印机未开机！");
                    //触发连接结束事件
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    return;
                }
                // Cancellation is honoured between attempts, since it cannot interrupt a blocking
                // connect.
                if (isStopConnection()) {
                    isCheckingConnectionTimeout = false;
                    bluetoothSocket = null;
                    System.out.println("连接取消！");
                    //触发连接结束事件
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    return;
                }
                try {
                    // Second UUID socket, logged as SPP_UUID_SECURE, tried only after the first
                    // failed without an early return.
                    bluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(UUID
                            .fromString("fa87c0d0-afac-11de-8a39-0800200c9a66"));
                    bluetoothSocket.connect();
                } catch (Exception ex2) {
                    if (!isCheckingConnectionTimeout)
                        return;
                    String errStr2 = ex2.getMessage();
                    System.out.println("创建蓝牙通信失败［SPP_UUID_SECURE］，原因：" + errStr2);
                    if (errStr2 != null && errStr2.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(blueToothName)) {
                        isCheckingConnectionTimeout = false;
                        bluetoothSocket = null;
                        System.out.println("打印机未开机！");
                        //触发连接结束事件
                        if (iBluetoothConnectionInterface != null)
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                        return;
                    }
                    if (isStopConnection()) {
                        isCheckingConnectionTimeout = false;
                        bluetoothSocket = null;
                        System.out.println("连接取消！");
                        //触发连接结束事件
                        if (iBluetoothConnectionInterface != null)
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                        return;
                    }
                    try {
                        // Third try uses an insecure socket, which needs no authenticated link to
                        // connect.
                        bluetoothSocket = mBluetoothDevice
                                .createInsecureRfcommSocketToServiceRecord(UUID
                                        .fromString("8ce255c0-200a-11e0-ac64-0800200c9a66"));
                        bluetoothSocket.connect();
                    } catch (Exception ex3) {
                        if (!isCheckingConnectionTimeout)
                            return;
                        String errStr3 = ex3.getMessage();
                        System.out.println("创建蓝牙通信失败［SPP_UUID_INSECURE］，原因：" + errStr3);
                        if (errStr3 != null && errStr3.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(blueToothName)) {
                            isCheckingConnectionTimeout = false;
                            bluetoothSocket = null;
                            System.out.println("打印机未开机！");
                            //触发连接结束事件
                            if (iBluetoothConnectionInterface != null)
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            return;
                        }
                        // All three UUID sockets failed, and a null socket sends control into the
                        // channel loop below.
                        bluetoothSocket = null;
                    }
                }
            }
        }

        //2、尝试createRfcommSocket
        if (bluetoothSocket == null && mBluetoothDevice != null) {
            if (!isStopConnection()) {
                // Channels 1 to 30 inclusive, each with a secure then an insecure try, up to 60
                // connects in all.
                for (int i = 1; i < 31; i++) {
                    // Leaves silently once the timer has sent the failure report, even mid-loop.
                    if (!isCheckingConnectionTimeout)
                        return;
                    if (mBluetoothDevice == null) {
                        isCheckingConnectionTimeout = false;
                        bluetoothSocket = null;
                        System.out.println("连接失败，未获取远程设备！");
                        //触发连接结束事件
                        if (iBluetoothConnectionInterface != null)
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                        return;
                    }
                    if (isStopConnection()) {
                        isCheckingConnectionTimeout = false;
                        bluetoothSocket = null;
                        System.out.println("连接取消！");
                        //触发连接结束事件
                        if (iBluetoothConnectionInterface != null)
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                        return;
                    }
                    try {
                        // createRfcommSocket is a hidden method reached by reflection;
                        // NoSuchMethodException lands in the catch and is handled like a failed
                        // connect.
                        Method mMethod = mBluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        bluetoothSocket = (BluetoothSocket) mMethod.invoke(mBluetoothDevice, i);
                        bluetoothSocket.connect();
                        // Exits the loop holding the connected socket, which the check below then
                        // confirms.
                        break;
                    } catch (Exception ex) {
                        if (!isCheckingConnectionTimeout)
                            return;
                        String errStr = ex.getMessage();
                        System.out.println("创建蓝牙通信失败［端口" + i + "、Rfcomm］，原因：" + errStr);
                        if (errStr != null && errStr.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(blueToothName)) {
                            isCheckingConnectionTimeout = false;
                            bluetoothSocket = null;
                            System.out.println("打印机未开机！");
                            //触发连接结束事件
                            if (iBluetoothConnectionInterface != null)
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            return;
                        }
                        if (isStopConnection()) {
                            isCheckingConnectionTimeout = false;
                            bluetoothSocket = null;
                            System.out.println("连接取消！");
                            //触发连接结束事件
                            if (iBluetoothConnectionInterface != null)
                                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                            return;
                        }
                        try {
                            // Insecure variant on the same channel number, tried before moving to
                            // the next channel.
                            Method mMethod2 = mBluetoothDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
                            bluetoothSocket = (BluetoothSocket) mMethod2.invoke(mBluetoothDevice, i);
                            bluetoothSocket.connect();
                            break;
                        } catch (Exception ex2) {
                            if (!isCheckingConnectionTimeout)
                                return;
                            String errStr2 = ex2.getMessage();
                            System.out.println("创建蓝牙通信失败［端口" + i + "、Insecure］，原因：" + ex2.getMessage());
                            if (errStr2 != null && errStr2.contains("socket might closed or timeout") && !ixvodorPrinterManager.IsH50SeriesPrinter(blueToothName)) {
                                isCheckingConnectionTimeout = false;
                                bluetoothSocket = null;
                                System.out.println("打印机未开机！");
                                //触发连接结束事件
                                if (iBluetoothConnectionInterface != null)
                                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                                return;
                            }
                            if (isStopConnection()) {
                                isCheckingConnectionTimeout = false;
                                bluetoothSocket = null;
                                System.out.println("连接取消！");
                                //触发连接结束事件
                                if (iBluetoothConnectionInterface != null)
                                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                                return;
                            }
                            // Cleared so a failure on channel 30 leaves the socket null and the
                            // check below reports the failure.
                            bluetoothSocket = null;
                        }
                    }
                }
            }

        }
        boolean isConnected = true;
        // isConnected guards against a socket that was created but is not connected.
        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
            try {
                outStream = bluetoothSocket.getOutputStream();
                inStream = bluetoothSocket.getInputStream();
                // A null device name counts as failure even though the socket and both streams are
                // already stored.
                printerName = mBluetoothDevice.getName();
                if (printerName != null) {
                    System.out.println("连接Socket成功！");

                } else {
                    isConnected = false;
                    System.out.println("获取打印机名失败！");
                }
            } catch (Exception ex) {
                isConnected = false;
                System.out.println("获取数据流失败！");
            }
        } else {
            isConnected = false;
            System.out.println("连接Socket失败！");
        }
        // A timer that has already reported this attempt as failed owns its one report, so a
        // connection that comes late is closed again instead of being reported as well.
        if (!isCheckingConnectionTimeout) {
            doCloseConnect();
            return;
        }
        // Claims the single report before sending it, so the timer task, seeing false, stays
        // silent.
        isCheckingConnectionTimeout = false;
        //触发连接结束事件
        if (iBluetoothConnectionInterface != null)
            iBluetoothConnectionInterface.OnBluetoothConnectOver(isConnected);

    }

    /**
     * 关闭连接
     */
    public void doCloseConnect() {
        // Not synchronized, so it can run during an attempt; initSocket rechecks the device for
        // null after pairing and in the channel loop.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
            // Cleared so the next getBluetoothAdapter call fetches the adapter again.
            mBluetoothAdapter = null;
        }

        if (mBluetoothDevice != null) {
            mBluetoothDevice = null;
        }

        // Streams are closed before the socket, and each close catches its own exception so one
        // failure does not stop the rest from being released.
        if (inStream != null) {
            try {
                inStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            inStream = null;
        }
        if (outStream != null) {
            try {
                // Flushed first so buffered printer data is sent before the stream closes.
                outStream.flush();
                outStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            outStream = null;
        }
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bluetoothSocket = null;
        }
        printerName = "";
        // Resets cancellation so the next attempt is not aborted at its first check.
        setStopConnection(false);
    }

    /**
     * 打开蓝牙设备
     */
    public void doOpenBluetooth() {
        // Without an adapter there is nothing to switch on, and the caller's own adapter check
        // reports it.
        if (getBluetoothAdapter() == null)
            return;
        try {
            if (getBluetoothAdapter().isEnabled()) {
                return;
            }
            System.out.println("启动蓝牙设备！");
            // enable only starts switching on and returns at once, hence the polling loop below.
            if (!getBluetoothAdapter().enable()) {
                System.out.println("启动蓝牙设备失败！");
                return;
            }
            boolean isEnable = true;
            Date startTime = new Date();
            while (true) {
                if (!getBluetoothAdapter().isEnabled()) {
                    // Elapsed time is divided by 1000 with integer math, so waiting goes on while
                    // whole seconds are 5 or less: 5999 ms gives 5 and keeps waiting, 6000 ms
                    // gives 6 and stops, polling every 500 ms.
                    if ((new Date().getTime() - startTime.getTime()) / 1000 <= 5) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        isEnable = false;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!isEnable)
                System.out.println("启动蓝牙设备失败======>超时！");

        } catch (Exception ex) {
            // Any exception from the adapter calls is logged and swallowed; the caller learns the
            // result only from its own isEnabled check.
            System.out.println("启动蓝牙设备失败，原因：" + ex.getMessage());
        }
    }

    /**
     * 关闭蓝牙设备
     */
    public void doCloseBluetooth() {
        // This call fills the field, which is why the next line can use mBluetoothAdapter
        // directly.
        if (getBluetoothAdapter() == null)
            return;
        // Only turns the adapter off; the socket, streams and device fields are left as they are.
        mBluetoothAdapter.disable();
    }


    /**
     * Callbacks other than the start event arrive on the worker thread or the Timer thread, never
     * on the caller's thread.
     */
    public interface IBluetoothSPPConnectionInterface {
        /**
         * Called on the caller's thread before the worker thread starts.
         */
        void OnBluetoothConnectStart();

        /**
         * True only when the socket connected, both streams were obtained and the device name was
         * non-null.
         */
        void OnBluetoothConnectOver(boolean isSuccessful);
    }
}
