/*
 * Keeps one shared printer connection for an Android app over classic Bluetooth, BLE, Wi-Fi or a
 * bound serial-port service, and routes command bytes to whichever link is open. openSocket stops
 * any device search, closes an existing link, then hands the connect to the matching transport.
 * The transport's completion callback records the streams or service, the printer name and the
 * connected flag, starts the heartbeat and tells the connection listener. SendByteData and
 * SendByteDataPro dispatch on the stored transport type, and use the stream-based
 * SendData/ReceiveData pair for classic Bluetooth and Wi-Fi. The inner ConnectedListener polls the
 * printer on a Timer, forwards the status bytes it gets back, and calls closeSocket and the
 * listener when a poll yields nothing.
 */
package com.ixvodor.wewinprinter_api;

import android.content.Context;

import com.ixvodor.wewinprinter2015_interface.IPrinterService;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_BLE;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_SPP;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.serial.SerialPortConnect;
import com.ixvodor.wewinprinter_connect.wifi.WifiConnect;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Single shared instance, obtained through getInstance, whose transports, streams and flags are
 * touched by caller threads, transport callbacks and the heartbeat Timer thread alike.
 */
class ixvodorPrinterConnectionHelper {
    private final static int READ_SOCKET_DATA_TIMEOUT = 2; // 设置读取socket流时的超时时间（单位：秒）

    /**
     * Chooses the charset name given to getBytes and new String in the string-based SendData and
     * ReceiveData.
     */
    public enum charsetType {
        GB2312,
        GBK,
        UTF8;
    }

    private Context mContext;

    /**
     * Keeps the context returned by ixvodorPrinterCommonUtil.getApplicationContext, not the
     * caller's own, and forwards it to the BLE, Wi-Fi and serial transports. getInstance calls
     * this on every call, so the transports always receive the context from the latest call.
     */
    public void setContext(Context mContext) {
        this.mContext = ixvodorPrinterCommonUtil.getApplicationContext(mContext);
        if (bluetoothConnect_ble != null) bluetoothConnect_ble.setContext(getContext());
        if (wifiConnect != null) wifiConnect.setContext(getContext());
        if (serialPortConnect != null) serialPortConnect.setContext(getContext());
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ixvodorPrinterConnectionHelper _instence;

    private BluetoothConnect_SPP bluetoothConnect_spp = null;
    private BluetoothConnect_BLE bluetoothConnect_ble = null;
    private WifiConnect wifiConnect = null;
    /**
     * Service handle used only by the serial-port transport; it is set by a successful serial
     * connect and cleared by closeSocket.
     */
    private IPrinterService _iService = null;
    private SerialPortConnect serialPortConnect = null;
    /**
     * Search helpers are created lazily by the matching doSearch method and then reused for later
     * searches.
     */
    private BluetoothSearchHelper bluetoothSearchHelper = null;
    private BluetoothBLESearchHelper bluetoothBleSearchHelper = null;
    private WifiSearchHelper wifiSearchHelper = null;

    /**
     * Only classic Bluetooth and Wi-Fi connects set these streams. BLE and serial connects leave
     * them as they are, because those transports send through their own objects.
     */
    private OutputStream _outStream = null; // 获取流中 的 输出流信息
    private InputStream _inStream = null; // 获取流中 的 输入流信息

    /**
     * Timeout in milliseconds for the byte-based ReceiveData wait loops. SendByteData sets it on
     * each stream-based call, either to the caller's value or back to 2000.
     */
    private int ReadDataTimeout = 2000; // 设置读取数据时的超时时间（单位：毫秒）

    /**
     * Records which helper isScanning should ask.
     */
    protected enum SearchMode {
        none, bluetooth, bluetooth_ble, wifi
    }

    /**
     * Transport of the current link. Every send, every close and the heartbeat dispatch on it, and
     * closeSocket resets it to none.
     */
    private ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType _operateType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none; // 标记打印机的连接类型
    private String m_printerName = ""; // 打印机信息
    /**
     * Set only inside each transport's start callback, and cleared when that connect finishes, by
     * closeSocket, or by setStopConnection(true). While it is true, openSocket ignores new
     * requests.
     */
    private boolean m_isConnecting = false; // 标记是否处于连接状态（true:正在连接中，false:已结束）
    /**
     * Every connect-over callback clears this flag again before it handles the result, so a cancel
     * affects only the attempt that was running.
     */
    private boolean m_isStopConnection = false; // 标记是否强制停止连接（此变量可用于异步取消连接操作）
    private boolean m_isPausedCheckConnection = false; // 标记是否暂停检查打印机连接状态
    /**
     * True while the heartbeat task is talking to the printer; isCheckingConnection reports it.
     */
    private boolean m_isRunning_Public = false; // 标记是否正在对打印机进行操作
    private boolean m_isOutputDebugMessage = false; // 标记是否输出调试信息
    private SearchMode searchMode = SearchMode.none;
    /**
     * Set true only in the success branch of a connect callback; closeSocket clears it.
     */
    private boolean m_isConnected = false;
    private ConnectedListener connectedListener;

    /**
     * 私有构造函数
     */
    private ixvodorPrinterConnectionHelper(Context context) {
        // All four transports are built before setContext runs, because setContext forwards the
        // context to them. Methods such as setStopConnection and openBluetooth can then call the
        // SPP and Wi-Fi objects without null checks.
        this.bluetoothConnect_spp = new BluetoothConnect_SPP();
        this.bluetoothConnect_ble = new BluetoothConnect_BLE(context);
        this.wifiConnect = new WifiConnect(context);
        this.serialPortConnect = new SerialPortConnect(context);
        this.connectedListener = new ConnectedListener();
        // 设置Context用于子功能响应界面交互操作
        this.setContext(context);
    }


    /**
     * 获取绑定的打印机名称
     */
    public String getPrinterName() {
        // A null name becomes "", so callers such as the heartbeat can call toLowerCase and
        // IsNewProtocolPrinter on the result without a null check.
        if (this.m_printerName == null) this.m_printerName = "";
        return this.m_printerName;
    }

    /**
     * 获取是否正在连接
     */
    public boolean isConnecting() {
        return this.m_isConnecting;
    }

    /**
     * 获取是否强制停止连接状态（true:停止，false:继续）
     */
    public boolean isStopConnection() {
        return this.m_isStopConnection;
    }

    /**
     * 设置是否强制停止连接状态（true:停止，false:继续）
     */
    public void setStopConnection(boolean stopConnection) {
        // Stopping also clears the connecting flag, which unblocks openSocket for a new attempt.
        // The flag goes to the SPP, BLE and Wi-Fi transports but not to the serial one.
        this.m_isStopConnection = stopConnection;
        if (stopConnection) {
            this.m_isConnecting = false;
        }
        this.bluetoothConnect_spp.setStopConnection(stopConnection);
        this.bluetoothConnect_ble.setStopConnection(stopConnection);
        this.wifiConnect.setStopConnection(stopConnection);
    }

    /**
     * 获取是否暂停检查打印机连接状态（true:暂停，false:开始）
     */
    public boolean isPausedCheckConnection() {
        return this.m_isPausedCheckConnection;
    }

    /**
     * 设置是否暂停检查打印机连接状态（true:暂停，false:开始）
     */
    public void setPausedCheckConnection(boolean pausedCheckConnection) {
        // The heartbeat task reads this at the start of each tick and skips that tick while it is
        // true; the timer itself keeps running.
        this.m_isPausedCheckConnection = pausedCheckConnection;
    }

    /**
     * 获取是否正在检查打印机连接状态（true:正在操作中，false:操作结束）
     */
    public boolean isCheckingConnection() {
        return this.m_isRunning_Public;
    }

    /**
     * 设置是否输出调试信息（true:输出，false:不输出）
     */
    public void setOutputDebugMessage(boolean isOutputDebugMessage) {
        // Only the BLE transport receives the flag. The stream reader in this class reads the
        // field directly when it prints timeouts.
        this.m_isOutputDebugMessage = isOutputDebugMessage;
        if (this.bluetoothConnect_ble != null) {
            this.bluetoothConnect_ble.setOutputDebugMessage(isOutputDebugMessage);
        }
    }

    /****************************** 核心自定义事件 ******************************/
    /**
     * 设置连接状态监听事件
     */
    private IPropertyConnectedListener iPropertyConnectedListener;

    /**
     * The listener receives connection changes and disconnect reasons, and supplies the status
     * bytes for the first heartbeat tick.
     */
    public void setIPropertyConnectedListener(IPropertyConnectedListener listener) {
        iPropertyConnectedListener = listener;
    }

    /**
     * 设置自动检查打印机状态的监听事件
     */
    private IPropertyAutoCheckStatusListener iPropertyAutoCheckStatusListener;

    /**
     * The listener receives every non-null reply that the heartbeat gets from the printer.
     */
    public void setIPropertyAutoCheckStatusListener(IPropertyAutoCheckStatusListener listener) {
        iPropertyAutoCheckStatusListener = listener;
    }

    /**
     * 获取操作类的实例
     */
    public static ixvodorPrinterConnectionHelper getInstance(Context context) {
        // Double-checked locking builds the instance once. A context passed on a later call does
        // not rebuild anything, but the setContext call below still applies it.
        if (_instence == null) {
            synchronized (ixvodorPrinterConnectionHelper.class) {
                if (_instence == null) {
                    _instence = new ixvodorPrinterConnectionHelper(context);
                }
            }
        }
        _instence.setContext(context);
        return _instence;
    }


    /**
     * 创建Socket通道
     *
     * @param operateType 打印机类型
     * @param obj         对于蓝牙则是 void 或 BluetoothDevice 的对象，对于网络则是 String 类型的ip
     * @param port        网络端口号,蓝牙则为超时时间
     */
    public synchronized void openSocket(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType operateType, Object obj, int port) {
        // 结束对未连接设备的搜索
        this.doStopSearch();
        // A connect is still pending, so this request is dropped. Cancel first with
        // setStopConnection(true) to replace it.
        if (this.isConnecting()) {// 异步操作时通过连接状态锁定
            return;
        }
        // Closing first stops the heartbeat and releases the old transport before any new connect
        // reuses the shared fields.
        if (this.isConnected()) {// 关闭已有连接
            this.closeSocket();
        }
        // 开始连接操作
        try {
            // Stored before the connect starts, so a closeSocket from a failure callback releases
            // the transport that was tried.
            _operateType = operateType;
            if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth) {//创建蓝牙Socket连接
                // port is handed to the SPP transport as its timeout, and obj identifies the
                // device.
                this.bluetoothConnect_spp.doConnectDeviceByBluetooth(obj, new BluetoothConnect_SPP.IBluetoothSPPConnectionInterface() {
                    @Override
                    public void OnBluetoothConnectStart() {
                        m_isConnecting = true; // 标记当前正在连接
                    }

                    @Override
                    public void OnBluetoothConnectOver(boolean isConnected) {
                        // Clears any cancel request, so it cannot abort the next openSocket.
                        setStopConnection(false);
                        if (!isConnected) {
                            // On failure, closeSocket resets the type to none, clears both flags
                            // and empties the printer name.
                            closeSocket();
                        } else {// 连接成功
                            // Taking the transport's streams lets SendData, ReceiveData and the
                            // heartbeat talk to the printer directly.
                            _outStream = bluetoothConnect_spp.getOutStream();
                            _inStream = bluetoothConnect_spp.getInStream();
                            m_printerName = bluetoothConnect_spp.getPrinterName();
                            m_isConnected = true;
                            // 开启定时检查通道是否畅通
                            connectedListener.startCheck(1000);
                        }
                        m_isConnecting = false;// 标记当前连接结束
                        if (iPropertyConnectedListener != null) {//连接状态改变事件触发
                            // The listener is called after both success and failure, with
                            // m_isConnected showing which one happened, plus the transport's
                            // device object.
                            iPropertyConnectedListener.UpdatePrinterConnection(m_isConnected, bluetoothConnect_spp.getBluetoothDevice());
                        }
                    }
                }, port);
            }

            if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {//创建BLE蓝牙Socket连接
                this.bluetoothConnect_ble.doConnectDeviceByBluetooth(obj, new BluetoothConnect_BLE.IBluetoothBLEConnectionInterface() {
                    @Override
                    public void OnBluetoothConnectStart() {
                        m_isConnecting = true; // 标记当前正在连接
                    }

                    @Override
                    public void OnBluetoothConnectOver(boolean isConnected) {
                        setStopConnection(false);
                        if (!isConnected) {
                            closeSocket();
                        } else {// 连接成功
                            // No streams are copied here. BLE traffic goes through
                            // bluetoothConnect_ble.SendData and SendDataPro, so the stream fields
                            // keep whatever value they had before.
                            m_printerName = bluetoothConnect_ble.getPrinterName();
                            m_isConnected = true;
                            // 开启定时检查通道是否畅通
                            connectedListener.startCheck(1000);
                        }
                        m_isConnecting = false;// 标记当前连接结束
                        if (iPropertyConnectedListener != null) {//连接状态改变事件触发
                            iPropertyConnectedListener.UpdatePrinterConnection(m_isConnected, bluetoothConnect_ble.getBluetoothDevice());
                        }
                    }
                }, port);
            }

            if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi) {//创建WIFI的Socket通道
                // obj and port are passed straight to the Wi-Fi transport as its target.
                this.wifiConnect.doConnectDeviceByWifi(obj, new WifiConnect.IWifiConnectionInterface() {
                    @Override
                    public void OnWifiConnectStart() {
                        m_isConnecting = true; // 标记当前正在连接
                    }

                    @Override
                    public void OnWifiConnectOver(boolean isConnected) {
                        setStopConnection(false);
                        if (!isConnected) {
                            closeSocket();
                        } else {// 连接成功
                            _outStream = wifiConnect.getOutStream();
                            _inStream = wifiConnect.getInStream();
                            m_printerName = wifiConnect.getPrinterName();
                            m_isConnected = true;
                            // 开启定时检查通道是否畅通
                            connectedListener.startCheck(1000);
                        }
                        m_isConnecting = false;// 标记当前连接结束
                        if (iPropertyConnectedListener != null) {//连接状态改变事件触发
                            // For Wi-Fi the listener receives the transport's Wi-Fi info object
                            // instead of a Bluetooth device.
                            iPropertyConnectedListener.UpdatePrinterConnection(m_isConnected, wifiConnect.getWifiInfo());
                        }
                    }
                }, port);
            }

            if (operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {//创建串口Socket通道
                // Serial connects ignore obj and port and bind the printer service instead.
                this.serialPortConnect.doBindService(new SerialPortConnect.ISerialPortConnectionInterface() {
                    @Override
                    public void OnSerialPortConnectStart() {
                        m_isConnecting = true; // 标记当前正在连接
                    }

                    @Override
                    public void OnSerialPortConnectOver(boolean isConnected) {
                        setStopConnection(false);
                        if (!isConnected) {
                            closeSocket();
                        } else {// 连接成功
                            // The service is kept for SendDataBySerial, for the heartbeat command
                            // and for battery updates.
                            _iService = serialPortConnect.getService();
                            m_printerName = serialPortConnect.getPrinterName();
                            m_isConnected = true;
                            // 开启定时检查通道是否畅通
                            connectedListener.startCheck(10000); // 串口降低检查频率
                        }
                        m_isConnecting = false;// 标记当前连接结束
                        if (iPropertyConnectedListener != null) {//连接状态改变事件触发
                            // No device object exists for serial links, so the listener receives
                            // null.
                            iPropertyConnectedListener.UpdatePrinterConnection(m_isConnected, null);
                        }
                    }
                });
            }

        } catch (Exception e) {
            // An exception thrown while starting the connect is only printed, and openSocket
            // returns normally without calling the listener.
            System.out.println(e.getMessage() + "");
        }
    }

    /**
     * 断开Socket通道
     */
    public void closeSocket() {
        // The heartbeat is stopped first, so a tick that runs while the transport closes skips its
        // status check.
        try {
            // 释放检查连接状态对象
            this.connectedListener.stopCheck();
            // 释放蓝牙流和打印机连接对象
            if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth) {
                this.bluetoothConnect_spp.doCloseConnect();
            }
            if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {
                this.bluetoothConnect_ble.doCloseConnect();
            }
            if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi) {
                this.wifiConnect.doCloseConnect();
            }
            if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {
                // Dropping the service reference makes SendDataBySerial and SendDataBySerialPro
                // return early.
                if (this._iService != null) {
                    this._iService = null;
                }
                this.serialPortConnect.unBindService();
            }
            _operateType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
            // Clearing the connecting flag too lets openSocket accept a new attempt right away.
            m_isConnected = m_isConnecting = false;
            m_printerName = "";
            System.out.println("连接已断开！");
        } catch (Exception e) {
            System.out.println(e.getMessage() + "");
        }
    }

    /**
     * 获取是否连接上打印机
     */
    public boolean isConnected() {
        return this.m_isConnected;
    }

    /**
     * 获取是否正在扫描状态
     */
    public boolean isScanning() {
        // Only the helper for the current searchMode is asked. A mode whose helper was never
        // created, or mode none, gives false.
        switch (searchMode) {
            case none:
                return false;
            case bluetooth:
                if (this.bluetoothSearchHelper != null) {
                    return this.bluetoothSearchHelper.isScanning();
                }
                return false;
            case bluetooth_ble:
                if (this.bluetoothBleSearchHelper != null) {
                    return this.bluetoothBleSearchHelper.isScanning();
                }
                return false;
            case wifi:
                if (this.wifiSearchHelper != null) {
                    return this.wifiSearchHelper.isScanning();
                }
                return false;
        }
        return false;
    }

    /**
     * 主动打开蓝牙
     */
    public void openBluetooth() {
        // Bluetooth adapter on/off goes through the SPP transport, and the BLE paths use that same
        // adapter.
        this.bluetoothConnect_spp.doOpenBluetooth();
    }

    /**
     * 关闭蓝牙适配器
     */
    public void closeBluetooth() {
        this.bluetoothConnect_spp.doCloseBluetooth();
    }

    /**
     * 主动打开WIFI
     */
    public void openWifi() {
        this.wifiConnect.doOpenWifi();
    }

    /**
     * 关闭WIFI
     */
    public void closeWifi() {
        this.wifiConnect.doCloseWifi();
    }

    /**
     * 设置蓝牙Low Energy(BLE)的MTU（最大传输单元值)
     */
    public void setBluetoothBleMtu(int mtu) {
        // Ignored when no BLE transport exists.
        if (this.bluetoothConnect_ble == null) return;
        this.bluetoothConnect_ble.setBleMtu(mtu);
    }

    /**
     * 搜索局域网内网络打印机
     */
    public void doSearchWifi(WifiSearchHelper.SearchWifiListener listener) {
        // The mode is set before the search starts, so isScanning reports this search even while
        // it is starting.
        this.searchMode = SearchMode.wifi;
        if (this.wifiSearchHelper == null) this.wifiSearchHelper = new WifiSearchHelper();
        this.wifiSearchHelper.search(getContext(), listener);
    }

    /**
     * 开启蓝牙适配器并搜索蓝牙打印机
     */
    public void doSearchBluetooth(BluetoothSearchHelper.SearchBluetoothListener listener) {
        this.searchMode = SearchMode.bluetooth;
        if (this.bluetoothSearchHelper == null) this.bluetoothSearchHelper = new BluetoothSearchHelper();
        // Classic Bluetooth searches always run as SearchByThread.
        this.bluetoothSearchHelper.search(getContext(), listener, BluetoothSearchHelper.SearchType.SearchByThread);
    }

    /**
     * 开启蓝牙适配器并搜索BLE蓝牙打印机
     */
    public void doSearchBluetoothBLE(BluetoothBLESearchHelper.SearchBluetoothBLEListener listener) {
        this.searchMode = SearchMode.bluetooth_ble;
        if (this.bluetoothBleSearchHelper == null) this.bluetoothBleSearchHelper = new BluetoothBLESearchHelper();
        this.bluetoothBleSearchHelper.scanLeDevice(getContext(), listener);
    }

    /**
     * 结束搜索打印机
     */
    public void doStopSearch() {
        // Stops every helper that has been created, whatever the current mode, and then resets the
        // mode.
        if (this.bluetoothSearchHelper != null) this.bluetoothSearchHelper.stopSearch();
        if (this.bluetoothBleSearchHelper != null) this.bluetoothBleSearchHelper.stopScanLeDevice();
        if (this.wifiSearchHelper != null) this.wifiSearchHelper.stopSearch();
        this.searchMode = SearchMode.none;
    }


    /**
     * 检测串口是否处于打印中
     *
     * @return true：打印中，false：不是打印中
     */
    public boolean isSerialPortWorking() {
        // Serial links ask the transport. Any other link uses the flag the heartbeat sets when a
        // poll answer equals four 0x2A bytes.
        if (this._operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {
            return this.serialPortConnect.isSerialPortWorking();
        }
        return this.connectedListener.isSerialPortWorking();
    }


    /**
     * 发送指令并获取反馈
     *
     * @param charByte 输入指令
     * @return 反馈结果 ( 如果执行操作后未反馈或无法返回，则返回值为 null )
     */
    public synchronized byte[] SendByteData(byte[] charByte) {
        // A size of 0 means the length is read from the reply header, and a timeout of 0 means the
        // 2000 ms default.
        return SendByteData(charByte, 0);
    }

    /**
     * 发送指令并获取反馈
     *
     * @param charByte        输入指令
     * @param receiveDataSize 打印机反馈尺寸（小于等于0时按协议读取长度）
     * @return 反馈结果 ( 如果执行操作后未反馈或无法返回，则返回值为 null )
     */
    public synchronized byte[] SendByteData(byte[] charByte, int receiveDataSize) {
        return SendByteData(charByte, receiveDataSize, 0);
    }

    /**
     * 发送指令并获取反馈
     *
     * @param charByte        输入指令
     * @param receiveDataSize 打印机反馈尺寸（小于等于0时按协议读取长度）
     * @param readDataTimeout 读取数据超时时间（单位：毫秒，小于等于0时使用默认值）
     * @return 反馈结果 ( 如果执行操作后未反馈或无法返回，则返回值为 null )
     */
    public synchronized byte[] SendByteData(byte[] charByte, int receiveDataSize, int readDataTimeout) {
        byte[] result = null;
        // BLE receives the caller's timeout and size as given, and the transport applies its own
        // defaults.
        if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {//BLE蓝牙通讯
            this.bluetoothConnect_ble.setReadDataTimeout(readDataTimeout);
            result = bluetoothConnect_ble.SendData(charByte, receiveDataSize);
        } else if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {//串口通讯
            // Serial sends ignore receiveDataSize and readDataTimeout and return whatever the
            // service returns.
            result = this.SendDataBySerial(charByte);
        } else {//默认蓝牙或WIFI通讯
            // Resetting to 2000 when the value is 0 or less keeps an earlier caller's custom
            // timeout from carrying over to this call.
            if (readDataTimeout > 0) {
                this.ReadDataTimeout = readDataTimeout;
            } else {
                this.ReadDataTimeout = 2000;
            }
            // SendData returns -1 when there is no output stream or a write throws. The send is
            // retried once, and the result stays null if both tries fail.
            if (SendData(charByte, 1024) >= 0) {//先试发送数据，如果执行失败则重试一次
                result = ReceiveData(receiveDataSize);
            } else {
                if (SendData(charByte, 1024) >= 0) {
                    result = ReceiveData(receiveDataSize);
                }
            }
        }
        return result;
    }


    /**
     * 直接发送指令数据(不需要反馈)
     *
     * @param charByte 输入指令
     */
    public synchronized void SendByteDataPro(byte[] charByte) {
        // Same dispatch as SendByteData, but no reply is read. A second failed stream send is
        // ignored.
        if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {//BLE蓝牙通讯
            bluetoothConnect_ble.SendDataPro(charByte);
        } else if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {//串口通讯
            this.SendDataBySerialPro(charByte);
        } else {//默认蓝牙或WIFI通讯
            if (SendData(charByte, 1024) < 0) {//先试发送数据，如果执行失败则重试一次
                SendData(charByte, 1024);
            }
        }
    }

    /**
     * 读取数据,如未反馈或超时则无返回数据
     *
     * @param receiveDataSize 输入需要接收原始数据的尺寸值（小于等于0时按协议读取长度）
     * @return 数据
     */
    private synchronized byte[] ReceiveData(int receiveDataSize) { // Socket流接收数据方法
        // For receiveDataSize 0 or less, the method waits for the start byte 0x66, reads the
        // length field, and then waits until the whole packet has arrived. Trace for a
        // new-protocol reply 66 06 00 ...: the size becomes 0x0006 = 6, iLength becomes 3, the
        // loop waits until 3 more bytes are available, and the result is all 6 bytes, header
        // included. Any timeout returns null.
        byte[] result = null;
        try {
            if (_inStream != null) {//读取数据
                Date startTime = new Date();
                // The reply is collected in this fixed 256-byte buffer. The mask applied later
                // limits the packet size to 255.
                byte[] byteArr = new byte[256];// 最大读取256字节
                int iLength = 0;
                if (receiveDataSize <= 0) {
                    // 如果长度小于1时，说明没有指定长度，需要读取协议指定长度
                    while ((_inStream != null ? _inStream.available() : 0) < 1) {
                        if ((new Date().getTime() - startTime.getTime()) > ReadDataTimeout) {
                            if (this.m_isOutputDebugMessage)
                                System.out.println("读取数据不成功，接收数据超时！======>" + iLength + "");
                            return result;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 未读到协议开始标志时继续读取
                    if ((iLength = _inStream.read(byteArr, 0, 1)) < 1 || (int) (byteArr[0] & 0xFF) != 0x66) {
                        // The recursive call starts a fresh timeout window. Each discarded byte
                        // therefore restarts the wait, and the call ends only at a 0x66 byte or
                        // after a quiet period of ReadDataTimeout.
                        return ReceiveData(receiveDataSize);
                    }

                    // The timer restarts so the length field gets its own full timeout window.
                    startTime = new Date();
                    if (receiveDataSize <= 0) {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(this.getPrinterName())) {// 新协议要读取2位
                            while ((_inStream != null ? _inStream.available() : 0) < 2) {
                                if ((new Date().getTime() - startTime.getTime()) > ReadDataTimeout) {
                                    if (this.m_isOutputDebugMessage)
                                        System.out.println("读取数据不成功，接收数据超时！======>" + iLength + "");
                                    return result;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // New-protocol packets store a two-byte little-endian length at
                            // indexes 1 and 2. For bytes 06 00 the size is 6, and for 2C 01 it is
                            // 0x012C = 300.
                            iLength += _inStream.read(byteArr, 1, 2);
                            // 取得剩余数据长度
                            receiveDataSize = ((byteArr[2] & 0xFF) << 8 | (byteArr[1] & 0xFF));
                        } else {
                            while ((_inStream != null ? _inStream.available() : 0) < 1) {
                                if ((new Date().getTime() - startTime.getTime()) > ReadDataTimeout) {
                                    if (this.m_isOutputDebugMessage)
                                        System.out.println("读取数据不成功，接收数据超时！======>" + iLength + "");
                                    return result;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Older packets keep a single length byte at index 1. For example, 66
                            // 0D gives a packet size of 13.
                            iLength += _inStream.read(byteArr, 1, 1);
                            // 取得剩余数据长度
                            receiveDataSize = ((int) (byteArr[1] & 0xFF));
                        }
                    }
                }
                // Only the low 8 bits of the size are kept. For example, 300 (0x012C) becomes 44
                // (0x2C), and 26 stays 26.
                receiveDataSize = receiveDataSize & 0xFF;
                startTime = new Date();
                while (true) {
                    int available = (_inStream != null ? _inStream.available() : 0);
                    // A size given by the caller skips the header, so iLength is 0 and the loop
                    // waits for all of it. ReceiveData(26) waits until 26 bytes are available.
                    // Everything available is read, but only the first receiveDataSize bytes are
                    // returned.
                    if (available >= receiveDataSize - iLength) {
                        _inStream.read(byteArr, iLength, available);
                        result = new byte[receiveDataSize];
                        System.arraycopy(byteArr, 0, result, 0, receiveDataSize);
                        break;
                    }
                    // A timeout here leaves result null, and the partial bytes in the buffer are
                    // dropped.
                    if ((new Date().getTime() - startTime.getTime()) > ReadDataTimeout) {
                        if (this.m_isOutputDebugMessage)
                            System.out.println("读取数据不成功，接收数据超时！======>" + (iLength + available) + "");
                        break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage() + "");
        }
        return result;
    }

    /**
     * 发送数据
     *
     * @param byteArr   发送指令
     * @param iPackSize 每次发送最大包尺寸值
     * @return 返回实际发送大小
     */
    private synchronized int SendData(byte[] byteArr, int iPackSize) { // Socket流发送数据方法
        // An array longer than iPackSize is written in full chunks, each flushed, followed by one
        // tail write. For 2500 bytes with 1024 per chunk, the writes are 1024, 1024 and 452.
        // Arrays that fit, and any iPackSize of 0 or less, go out in a single write. The full
        // length is returned on success, and -1 when no stream exists or a write throws.
        int iLength = -1;
        try {
            if (_outStream != null) {//向打印机发送打印指令
                if (iPackSize > 0 && byteArr.length > iPackSize) {
                    int iLength2 = byteArr.length;
                    for (int i = 0; i < byteArr.length; ) {
                        // The loop ends once less than a full chunk is left. For exactly 2048
                        // bytes it writes two chunks, the remainder is 0, and the tail write below
                        // is skipped.
                        if (iLength2 < iPackSize) break;
                        this._outStream.write(byteArr, i, iPackSize);
                        i = i + iPackSize; // 遍历下一个
                        iLength2 = iLength2 - iPackSize; // 剩余字节数
                        this._outStream.flush();
                    }
                    if (iLength2 > 0) {
                        this._outStream.write(byteArr, byteArr.length - iLength2, iLength2);
                        this._outStream.flush();
                    }
                } else {
                    this._outStream.write(byteArr);
                    this._outStream.flush();
                }
                iLength = byteArr.length;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage() + "");
        }
        return iLength;
    }

    /**
     * 串口发送信息并获取反馈
     *
     * @param byteArr 发送信息
     * @return 反馈数据
     */
    private synchronized byte[] SendDataBySerial(byte[] byteArr) {
        // Requires a connected link. It then waits up to one second, in 50 ms steps, while a
        // connect is still pending. It returns null when the service is missing or the call
        // throws.
        if (!this.isConnected()) return null;
        try {
            // 等待连接结束（最多1秒）后才执行
            Date startTime = new Date();
            while (this.isConnecting() && ((new Date().getTime() - startTime.getTime()) <= 1000)) {
                Thread.sleep(50);
            }
            if (this._iService == null) {
                return null;
            }
            return _iService.callIxvodorPrinterService(byteArr);
        } catch (Exception e) {
            System.out.println("串口操作发送消息异常，原因：" + e.getMessage());
        }
        return null;
    }

    /**
     * 连续发送数据后直接退出（不需要反馈）
     *
     * @param byteArr 发送信息
     */
    private synchronized void SendDataBySerialPro(byte[] byteArr) {
        // Same waiting rules as SendDataBySerial, but the service's reply is discarded.
        if (!this.isConnected()) return;
        try {
            // 等待连接结束（最多1秒）后才执行
            Date startTime = new Date();
            while (this.isConnecting() && ((new Date().getTime() - startTime.getTime()) <= 1000)) {
                Thread.sleep(50);
            }
            if (this._iService == null) {
                return;
            }
            _iService.callIxvodorPrinterService(byteArr);
        } catch (Exception e) {
            System.out.println("串口操作发送消息异常，原因：" + e.getMessage());
        }
    }

    /**
     * 发送指令并获取反馈
     *
     * @param charStr     输入指令
     * @param outCharType 输出编码
     * @return 反馈结果 ( 如果执行操作后未反馈则返回空字符串 )
     */
    public synchronized String SendByteData(String charStr, charsetType outCharType) {
        // The printer's answer is read only after a successful send. A failed send, or no answer,
        // gives an empty string.
        String result = "";
        if (SendData(charStr, outCharType) >= 0) {//将打印机发回的数据覆盖给原有字符串
            result = ReceiveData(outCharType);
        }
        return result;
    }

    /**
     * 发送数据
     *
     * @param dataStr 发送数据
     * @return 返回长度
     */
    private synchronized int SendData(String dataStr, charsetType outCharType) { // Socket流发送数据方法
        // Returns -1 when not connected or when no output stream exists. Encoding and write errors
        // are caught below and also leave -1.
        if (!this.isConnected()) return -1;
        int iLength = -1;
        try {
            if (_outStream != null) {//向打印机发送打印指令
                String _charsetName = "";
                switch (outCharType) {
                    case GB2312:
                        _charsetName = "";
                        break;
                    case GBK:
                        _charsetName = "";
                        break;
                    case UTF8:
                        _charsetName = "UTF-8";
                        break;
                }
                byte[] byteArr = dataStr.getBytes(_charsetName);
                this._outStream.write(byteArr);
                iLength = byteArr.length;
                this._outStream.flush();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage() + "");
        }
        return iLength;
    }

    /**
     * 读取打印机返回数据
     *
     * @return 数据
     */
    private synchronized String ReceiveData(charsetType inCharType) {
        // Checks available() every 5 ms for at most 400 rounds, about 2 seconds, instead of using
        // ReadDataTimeout. It then reads whatever has arrived with a single read and decodes it.
        String result = "";
        if (!this.isConnected()) return result;
        try {
            if (_inStream != null) {//读取数据
                int iLength = 0;
                int icount = 0;
                // 取得Socket流数据
                iLength = (_inStream != null ? _inStream.available() : 0);
                while (iLength == 0 && icount < 400) {
                    icount++;
                    Thread.sleep(5);
                    iLength = (_inStream != null ? _inStream.available() : 0);
                }
                if (iLength > 0) {
                    byte[] byteArr = new byte[iLength];
                    // 读取Socket流数据到字节数组中
                    iLength = (_inStream != null ? _inStream.read(byteArr) : 0);

                    String _charsetName = "";
                    switch (inCharType) {
                        case GB2312:
                            _charsetName = "";
                            break;
                        case GBK:
                            _charsetName = "";
                            break;
                        case UTF8:
                            _charsetName = "UTF-8";
                            break;
                    }
                    if (iLength > 0) {
                        // A read of 0 or fewer bytes keeps the empty result.
                        result = new String(byteArr, _charsetName);
                    }
                } else {
                    System.out.println("未收到应答，接收数据超时！");
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage() + "");
        }
        return result;
    }


    /**
     * 连接监听类(主要检查打印机活跃性)
     */
    class ConnectedListener {
        /**
         * Created lazily by startCheck, and cancelled and set to null when a tick gets no reply,
         * so the next startCheck builds a new Timer.
         */
        private Timer _mScanConnectionTimer;
        /**
         * On the first tick after startCheck, the status bytes come from the connection listener
         * instead of from a heartbeat command.
         */
        private boolean m_isFirstStart = false;// 标记是否首次启动
        /**
         * Set by stopCheck. A tick that sees it skips polling, so its reply stays null and the
         * teardown branch cancels the timer.
         */
        private boolean m_isStopScan = false;// 标记是否停止定时扫描状态
        /**
         * Keeps ticks from overlapping when one poll takes longer than the timer period.
         */
        private boolean m_isRunning_Private = false; // 标记是否正在对打印机进行操作
        private boolean m_isSerialPortWorking = false;

        /**
         * Seven bytes kept from the first tick's reply, starting at offset 13. checkConnectOperate
         * appends them to later 13-byte replies.
         */
        byte[] tempP70ReceiveB5Byte;

        /**
         * 开启循环检查任务（timerPeriod：检查间隔，单位：毫秒）
         */
        public void startCheck(int timerPeriod) {
            // Uses Timer.schedule(task, 0, period), so the first tick runs at once and later ticks
            // are spaced by period after the previous one. A startCheck while the timer still
            // exists adds another task to the same timer.
            m_isStopScan = false;
            m_isFirstStart = true;
            if (_mScanConnectionTimer == null) _mScanConnectionTimer = new Timer();
            System.out.println("启动心跳监测！");
            _mScanConnectionTimer.schedule(ConnectedListenerTimerTask(), 0, timerPeriod);
        }

        /**
         * 结束打印机连接监听
         */
        public void stopCheck() {
            // 停止定时任务
            m_isStopScan = true;
            System.out.println("结束心跳监测！");
            // Instead of cancelling the timer, this schedules one immediate tick. Because the stop
            // flag is set, that tick skips polling, cancels the timer, and reports to the listener
            // only if it gets past the guards at the start of run. No tick is added while one is
            // still running.
            if (!m_isRunning_Private && _mScanConnectionTimer != null) {
                _mScanConnectionTimer.schedule(ConnectedListenerTimerTask(), 0);
            }
        }

        /**
         * 获取串口是否正在打印中
         */
        public boolean isSerialPortWorking() {
            return m_isSerialPortWorking;
        }

        /**
         * 创建循环操作事件
         */
        private synchronized TimerTask ConnectedListenerTimerTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    // A tick is skipped while another is running, while checks are paused, while
                    // the link is down, or while a check is already in progress.
                    if (m_isRunning_Private) return;
                    if (isPausedCheckConnection()) return;
                    if (!isConnected()) return;
                    if (isCheckingConnection()) return; // 不在检查打印机活跃状态时执行
                    m_isRunning_Private = true;
                    m_isRunning_Public = true;
                    byte[] btPackDataArr = null;
                    boolean isClearForPressureStick = false;
                    if (!m_isStopScan) {
                        if (m_isFirstStart) {
                            // 首次启动时通过属性事件获取打印机状态
                            tempP70ReceiveB5Byte = null;
                            m_isFirstStart = false;
                            // The public flag is cleared during the listener callback, so
                            // isCheckingConnection returns false while that callback runs.
                            m_isRunning_Public = false;
                            // 获取打印机状态
                            if (iPropertyConnectedListener != null) {
                                btPackDataArr = iPropertyConnectedListener.CheckPrinterAttributeEvent();
                            }
                            m_isRunning_Public = true;
                            String _printerName = getPrinterName().toLowerCase(Locale.US);
                            // The tail bytes are kept only when the first reply holds at least 20
                            // bytes and the printer name checks pass. That makes indexes 13 to 19
                            // valid.
                            if (btPackDataArr != null && btPackDataArr.length >= 20
                                    && _printerName.startsWith("")
                                    && !_printerName.startsWith("")) {
                                tempP70ReceiveB5Byte = new byte[7];
                                System.arraycopy(btPackDataArr, 13, tempP70ReceiveB5Byte, 0, tempP70ReceiveB5Byte.length);
                            }
                        } else {
                            // Every later tick sends a heartbeat command suited to the printer
                            // type.
                            btPackDataArr = checkConnectOperate();
                        }

                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
                            // 说明关机时收到的数据(2A 2A 2A 2A 2A)
                            if (btPackDataArr != null && btPackDataArr.length >= 9
                                    && btPackDataArr[3] == 0X2A && btPackDataArr[4] == 0X2A
                                    && btPackDataArr[5] == 0X2A && btPackDataArr[6] == 0X2A
                                    && btPackDataArr[7] == 0X2A) {
                                // 打印机已关机
                                if (iPropertyConnectedListener != null) {
                                    // Setting the reply to null below sends this tick into the
                                    // teardown branch. isClearForPressureStick stops that branch
                                    // from also reporting the reason "others".
                                    iPropertyConnectedListener.PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason.power_off);
                                }
                                btPackDataArr = null;
                                isClearForPressureStick = true;
                            }
                            // 说明被其它程序占用时收到的数据(66 06 00 11 00 83)
                            if (btPackDataArr != null && btPackDataArr.length == 6
                                    && btPackDataArr[0] == 0X66 && btPackDataArr[1] == 0X06 && btPackDataArr[2] == 0X00
                                    && btPackDataArr[3] == 0X11 && btPackDataArr[4] == 0X00 && btPackDataArr[5] == (byte) 0X83) {
                                if (iPropertyConnectedListener != null) {
                                    // The same teardown path runs for an occupied printer, so the
                                    // listener receives only the occupied reason.
                                    iPropertyConnectedListener.PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason.occupied);
                                }
                                btPackDataArr = null;
                                isClearForPressureStick = true;
                            }
                            // 处理电池电量显示
                            if (btPackDataArr != null && btPackDataArr.length >= 6) {
                                if (_iService != null) {
                                    try {
                                        // The battery level is the low 7 bits of byte 5, and 127
                                        // is reported as 100. For example, 0x85 gives 5 and 0xFF
                                        // gives 127, which becomes 100.
                                        int value = (int) (btPackDataArr[5] & 0X7F);
                                        // 127视为100%
                                        if (value == 127) value = 100;
                                        _iService.setBatteryLevel(value);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // Both flags are cleared before teardown, so the closeSocket and stopCheck
                    // calls below do not see a tick still running.
                    m_isRunning_Public = false;
                    m_isRunning_Private = false; // 准备循环检查
                    // 如果打印机为断开时关闭线程对象
                    if (btPackDataArr == null) {
                        if (_mScanConnectionTimer != null) {
                            _mScanConnectionTimer.cancel();// 停止timer对象
                            _mScanConnectionTimer = null;
                        }
                        // closeSocket runs only when the heartbeat found the loss itself. A stop
                        // requested through stopCheck already came from closeSocket or another
                        // caller.
                        if (!m_isStopScan) {
                            System.out.println("打印机已关机或超出范围...");
                            if (isConnected()) {
                                closeSocket();
                            }
                        }
                        if (iPropertyConnectedListener != null) {
                            // Unless the reason was already reported as power_off or occupied, the
                            // reason sent is "others".
                            if (!isClearForPressureStick) {
                                iPropertyConnectedListener.PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason.others);
                            }
                            iPropertyConnectedListener.UpdatePrinterConnection(false, null);
                        }
                    } else {
                        // A live reply, even an empty array, is passed on as the tick's status.
                        if (iPropertyAutoCheckStatusListener != null) {
                            iPropertyAutoCheckStatusListener.OnPrinterAutoCheckStatusEvent(btPackDataArr);
                        }
                    }
                }
            };
        }

        /**
         * 向打印机发送指令获取反馈
         */
        private byte[] checkConnectOperate() {
            // Returns the printer's answer to one heartbeat, or null when it could not be
            // obtained. New-protocol printers get the same six-byte command on every transport,
            // and the stream path reads it back in header mode.
            byte[] _recArr = null;
            if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
                byte[] byteArray = new byte[]{(byte) 0x66, (byte) 0x06, (byte) 0x00, (byte) 0x10, (byte) 0x00, (byte) 0x84};
                if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {//BLE蓝牙通讯
                    _recArr = bluetoothConnect_ble.SendData(byteArray, 0);
                } else if (_operateType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport) {//串口通讯
                    try {
                        // A missing service or a failed call leaves the reply null, which ends the
                        // connection on this tick.
                        _recArr = _iService.callIxvodorPrinterService(byteArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//默认蓝牙或WIFI通讯
                    if (_outStream != null && _inStream != null) {
                        this.m_isSerialPortWorking = false;
                        byte defaultMaxArr[] = new byte[]{(byte) 0x66, (byte) 0x06, (byte) 0x00, (byte) 0x10, (byte) 0x00, (byte) 0x84};
                        if (SendData(defaultMaxArr, 0) > 0) {
                            _recArr = ReceiveData(0);
                            // 通过特征信息知道是串口正在打印(2A 2A 2A 2A)
                            this.m_isSerialPortWorking = Arrays.equals(_recArr, new byte[]{(byte) 0x2A, (byte) 0x2A, (byte) 0x2A, (byte) 0x2A});
                        }
                    } else {
                        System.out.println("Socket通道已关闭！");
                    }
                }
            } else {
                if (_outStream != null && _inStream != null) {
                    String _printerName = getPrinterName().toLowerCase(Locale.US);
                    if (_printerName.startsWith("")) {
                        if (SendData(new byte[]{}, 0) > 0) {
                            _recArr = ReceiveData(26);
                        }
                    } else if (_printerName.startsWith("")) {
                        if (_printerName.startsWith("")) {
                            if (SendData(new byte[]{}, 0) > 0) {
                                _recArr = ReceiveData(0);
                            }
                        } else {
                            if (SendData(new byte[]{}, 0) > 0) {
                                // A 13-byte reply is joined with the 7 bytes saved on the first
                                // tick, giving 20 bytes. If either part is missing, the reply
                                // stays null and the connection is torn down.
                                byte[] receiveArr = ReceiveData(13);
                                if (receiveArr != null && tempP70ReceiveB5Byte != null) {
                                    _recArr = ixvodorPrinterByteHelper.byteArrayMerger(receiveArr, tempP70ReceiveB5Byte);
                                }
                            }
                        }
                    } else {// 其它机型
                        // Other models are sent four zero bytes. The loop then spins without
                        // sleeping for up to 100 ms until input arrives, and afterwards reads
                        // whatever is available.
                        boolean waiting = true;
                        try {
                            _outStream.write(new byte[4]);// 发送4字节空值
                            _outStream.flush();
                            Date startTime = new Date();
                            while (waiting) {
                                int _available = 0;
                                if (_inStream != null) {
                                    _available = _inStream.available();
                                }
                                if (_available == 0 && ((new Date().getTime() - startTime.getTime()) <= 100)) {//最多等待100毫秒
                                    continue;
                                }
                                m_isSerialPortWorking = false;
                                // No answer yields an empty array rather than null, so the tick
                                // counts as alive and the status listener receives a zero-length
                                // array.
                                byte[] byteArr = new byte[_available < 0 ? 0 : _available];
                                if (_available > 0) {
                                    if (_inStream != null) {
                                        _inStream.read(byteArr);
                                    }
                                    // 通过特征信息知道是串口正在打印(2A 2A 2A 2A)
                                    m_isSerialPortWorking = Arrays.equals(byteArr, new byte[]{(byte) 0x2A, (byte) 0x2A, (byte) 0x2A, (byte) 0x2A});
                                }
                                _recArr = byteArr;
                                waiting = false;
                            }
                        } catch (IOException ioe) {

                        }
                    }
                } else {
                    // Without streams the reply stays null, which ends the connection on this
                    // tick.
                    System.out.println("Socket通道已关闭！");
                }
            }
            return _recArr;
        }
    }

    //-----------------------------------------------------------------------------//
    public interface IPropertyConnectedListener {
        /**
         * The second argument is the transport's device or Wi-Fi info object, or null for serial
         * links and for losses found by the heartbeat.
         */
        void UpdatePrinterConnection(boolean isConnected, Object obj);

        void PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason);

        /**
         * Called on the Timer thread during the first heartbeat tick. The returned bytes become
         * that tick's status, and null tears down the connection.
         */
        byte[] CheckPrinterAttributeEvent();
    }

    public interface IPropertyAutoCheckStatusListener {
        /**
         * Called on the Timer thread with each non-null heartbeat reply.
         */
        void OnPrinterAutoCheckStatusEvent(byte[] byteArr);
    }

}
