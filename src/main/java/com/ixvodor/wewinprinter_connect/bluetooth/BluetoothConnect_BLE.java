/*
 * Manages one Bluetooth LE link to a printer. It turns the adapter on, scans for the requested
 * address, connects over GATT, discovers services and asks for a larger MTU. It then picks a write
 * characteristic, enables notifications on a reply characteristic and reports success through
 * IBluetoothBLEConnectionInterface. The connection steps run as asynchronous callbacks that move
 * the shared connectStatus field from connecting to discovering to connected, and a Handler on the
 * main looper carries the connect and read timeouts. Once connected, SendData or SendDataPro split
 * a buffer into writeMTU-sized packets and write them one by one; SendData then blocks while
 * onCharacteristicChanged gathers notification packets into readBufferArray.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Holds the connection and transfer state for one device at a time; each connect call overwrites
 * mBluetoothDevice, the callback listener and, later, the GATT object.
 */
public class BluetoothConnect_BLE {

    private Context mContext;
    private String printerName = "";//打印机名
    private boolean isSearchingDevice = false;//是否正在搜索设备

    /**
     * Connection timeout in milliseconds. BLUETOOTH_CONNECT_TIMEOUT is -1, so the default is
     * -1000, and doConnect schedules no connect timeout until setConnectionTimeout is given a
     * positive value.
     */
    private int ConnectionTimeout = BLUETOOTH_CONNECT_TIMEOUT * 1000;//连接超时
    private static final int BLUETOOTH_CONNECT_TIMEOUT = -1;
    /**
     * Seconds. DiscoveryBLEDevice uses it as a 5000 ms scan window, and doOpenBluetooth uses it as
     * its wait limit.
     */
    private static final int BLUETOOTH_SEARCH_CONNECT_TIMEOUT = 5;
    /**
     * Seconds that writeData keeps retrying a refused writeCharacteristic call before it gives up
     * on a packet.
     */
    private static final int BLUETOOTH_WRITE_TIMEOUT = 1;
    /**
     * Default read wait; setReadDataTimeout falls back to these 2000 ms for zero or negative
     * input.
     */
    private static final int BLUETOOTH_READ_TIMEOUT = 2;
    private int ReadDataTimeout = BLUETOOTH_READ_TIMEOUT * 1000;//读取数据超时

    /**
     * Set by setStopConnection. The scan, connection-state, service and MTU callbacks check it and
     * report failure instead of moving to the next step.
     */
    private boolean isStopConnection = false;//是否停止连接

    //连接状态
    private ConnectStatus connectStatus = ConnectStatus.disconnected;

    /**
     * Scanner for the current connect attempt, kept so that setStopConnection can stop a scan that
     * is still running.
     */
    private DiscoveryBLEDevice discoveryBLEDevice = null;//搜索蓝牙BLE设备
    private BluetoothAdapter mBluetoothAdapter = null;//蓝牙设备
    private BluetoothDevice mBluetoothDevice = null;//连接设备
    private BluetoothGatt mBluetoothGatt = null;//蓝牙GATT协议对象
    /**
     * Chosen in setBluetoothGattCharacteristic from the matched service; writeData refuses to send
     * while it is null, and doCloseConnect clears it.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;//发送数据写入字节
    /**
     * Set only by setCharacteristicNotification, after the descriptor write was started;
     * onMtuChanged treats a null value as a failed connection.
     */
    private BluetoothGattCharacteristic notifyCharacteristic = null;//发送数据监听字节
    //发送数据分组数组
    private byte[] writeBufferArray = null;
    /**
     * Index of the packet being sent; writeData reads from offset writeBufferArrayIndex *
     * writeMTU. writeMTU starts at a 20-byte payload and becomes mtu - 3 after the MTU exchange.
     * onCharacteristicWrite resets these fields on a failed write, and that ends the send loops.
     */
    private int writeBufferArrayIndex = 0;
    private boolean isWritingBuffer = false;
    //发送数据最大拆分字节数
    private int writeMTU = 20;


    /**
     * Expected reply. SendData sizes it to the caller's bufferIndex, or leaves it empty so that
     * onCharacteristicChanged sizes it from the reply's length header. readData returns it, and
     * the read timeout sets it to null.
     */
    private byte[] readBufferArray = null;
    /**
     * True while readData waits for a reply. writeData also waits on it, so no packet is written
     * while a reply is still being collected.
     */
    private boolean isReadingBuffer = false;
    /**
     * Notification payloads of the current reply, in arrival order; each send and each read
     * timeout clears it.
     */
    private List<byte[]> readBufferArrays = new ArrayList<byte[]>();
    /**
     * onMtuChanged keeps 3 bytes of every MTU out of the payload, so this default of 23 gives the
     * 20-byte packets that writeMTU starts with.
     */
    private static final int DEFAULT_MTU = 23;//默认MTU值
    /**
     * Upper bound that setBleMtu clamps requests to; the connect flow requests this value after
     * service discovery.
     */
    private static final int DEFAULT_MAX_MTU = 512;//默认最大MTU值

    /**
     * Client characteristic configuration descriptor; setCharacteristicNotification writes the
     * enable or disable value into it.
     */
    private static final String UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * The service and its write and notify characteristics below identify the old_printer layout;
     * setBluetoothGattCharacteristic tries them only when the service in
     * UUIDSTR_ESPRESSIF_NEW_SERVICE is absent.
     */
    private static final String UUIDSTR_ESPRESSIF_SERVICE = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
    private static final String UUIDSTR_ESPRESSIF_WRITE = "49535343-8841-43F4-A8D4-ECBE34729BB3";
    private static final String UUIDSTR_ESPRESSIF_NOTIFY = "49535343-1E4D-4BD9-BA61-23C647249616";
    /**
     * The new_printer layout is tried first. Unlike the other UUID constants, this service
     * constant is public.
     */
    public static final String UUIDSTR_ESPRESSIF_NEW_SERVICE = "0000ABF0-0000-1000-8000-00805F9B34FB";
    private static final String UUIDSTR_ESPRESSIF_NEW_WRITE = "0000ABF1-0000-1000-8000-00805F9B34FB";
    private static final String UUIDSTR_ESPRESSIF_NEW_NOTIFY = "0000ABF2-0000-1000-8000-00805F9B34FB";

    /**
     * Set by SendDataPro and cleared by SendData; while it is true, onCharacteristicChanged drops
     * every notification.
     */
    private boolean isNotReadBuffer = false;//是否监听并收集数据
    /**
     * Selects the characteristic pair and how onCharacteristicChanged reads the reply length: one
     * byte for old_printer, two bytes for new_printer.
     */
    private UUIDType uuidType = UUIDType.new_printer;//套接字

    //是否打印调试信息
    private boolean isOutputDebugMessage = false;

    private Context getContext() {
        return mContext;
    }

    /**
     * Stores whatever ixvodorPrinterCommonUtil.getApplicationContext returns for the given
     * context; every later system-service lookup and the connectGatt call go through getContext.
     */
    public void setContext(Context context) {
        mContext = ixvodorPrinterCommonUtil.getApplicationContext(context);
    }

    /**
     * The handler is bound to the main looper. The connect step posted from the scan callback, the
     * cancel notice and both timeout runnables therefore run on the main thread.
     */
    public BluetoothConnect_BLE(Context context) {
        this.setContext(context);
        mHandler = new Handler(Looper.getMainLooper());
    }


    /*获取写入状态*/
    public boolean isWritingBuffer() {
        return isWritingBuffer;
    }


    /*获取读取状态状态*/
    public boolean isReadingBuffer() {
        return isReadingBuffer;
    }

    /*读取打印调试开启状态*/
    public boolean isOutputDebugMessage() {
        return isOutputDebugMessage;
    }

    /*开始或停止打印调试信息*/
    public void setOutputDebugMessage(boolean outputDebugMessage) {
        isOutputDebugMessage = outputDebugMessage;
    }

    /*获取蓝牙设备适配器*/
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter() {
        // Built lazily and cached. On API 18 and up it asks BluetoothManager, and if that yields
        // nothing it falls back to the default adapter; the result is still null when neither
        // provides one.
        if (mBluetoothAdapter == null) {
            if (this.getContext() != null && Build.VERSION.SDK_INT >= 18) {
                BluetoothManager bluetoothManager = (BluetoothManager) this.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                }
            }
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        return mBluetoothAdapter;
    }

    /**
     * Calls getBluetoothAdapter without a null check, so it relies on an adapter being present.
     */
    @SuppressLint("NewApi")
    public BluetoothLeScanner getBluetoothLeScanner() {
        return getBluetoothAdapter().getBluetoothLeScanner();
    }

    /*获取连接设备*/
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /*获取打印机名称*/
    public String getPrinterName() {
        return printerName;
    }

    /*是否停止连接*/
    public boolean isStopConnection() {
        return isStopConnection;
    }

    /*设置停止连接*/
    public void setStopConnection(boolean stopConnection) {
        // Setting true first stops any running scan, which reports failure through onFailedEvent.
        // One second later, on the main thread, failure is reported again if the link is still not
        // disconnected. doConnect clears the flag at the start of each attempt.
        this.isStopConnection = stopConnection;
        if(stopConnection) {
            if(isSearchingDevice && discoveryBLEDevice != null) {
                discoveryBLEDevice.doStopDiscovery();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connectStatus != ConnectStatus.disconnected) {
                        System.out.println("连接取消！");
                        if (iBluetoothConnectionInterface != null)
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }
                }
            }, 1000);
        }
    }

    /*设置连接超时时间*/
    public void setConnectionTimeout(int milliseconds) {
        // Taken as is; zero or negative disables the connect timeout in doConnect.
        this.ConnectionTimeout = milliseconds;
    }

    /*设置读取超时时间*/
    public void setReadDataTimeout(int milliseconds) {
        // Example: 0 or -5 both give 2000 ms, and 3000 gives 3000 ms.
        if (milliseconds > 0)
            ReadDataTimeout = milliseconds;
        else
            ReadDataTimeout = BLUETOOTH_READ_TIMEOUT * 1000;
    }

    /*判断设备是否支持BLE*/
    @SuppressLint("InlinedApi")
    public boolean isSupportedBLE(Context context) {
        if (context == null) {
            System.out.println("判断是否支持蓝牙BLE失败，Context为null！");
            return false;
        }
        // BLE needs API 18, so older systems report false.
        if (context != null && Build.VERSION.SDK_INT >= 18) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return false;
    }

    //GPS状态检查
    public boolean isEnabledLocationService(Context context) {
        if (context == null) {
            System.out.println("判断是否启动GPS定位失败，Context为null！");
            return false;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        // Either GPS or network location counts as enabled; the connect path refuses to start when
        // both are off.
        boolean flag = false;
        //GPS定位或网络定位任一开启即可
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            flag = true;
        }

        return flag;
    }




    /*连接指定的蓝牙设备（BLE协议）*/
    @SuppressLint("NewApi")
    public synchronized void doConnectDeviceByBluetooth(Object obj, IBluetoothBLEConnectionInterface iBluetoothConnectionInterface, int timeoutMilliseconds) {
        // A positive timeout replaces the stored one for this and later connects; zero or negative
        // keeps the previous value.
        if (timeoutMilliseconds > 0)
            setConnectionTimeout(timeoutMilliseconds);
        doConnectDeviceByBluetooth(obj, iBluetoothConnectionInterface);
    }

    /**
     * Runs its checks in order, and each failure reports OnBluetoothConnectOver(false) and
     * returns. doOpenBluetooth can block this synchronized call for several seconds. On success it
     * only starts a scan; the real connect follows asynchronously from the scan callback.
     */
    @SuppressLint("NewApi")
    private synchronized void doConnectDeviceByBluetooth(Object obj, IBluetoothBLEConnectionInterface iBluetoothConnectionInterface) {
        // The listener is stored before any check, so it receives OnBluetoothConnectStart even
        // when a check fails right after.
        this.iBluetoothConnectionInterface = iBluetoothConnectionInterface;
        if (iBluetoothConnectionInterface != null)
            iBluetoothConnectionInterface.OnBluetoothConnectStart();
        if (this.getContext() == null) {
            System.out.println("启动蓝牙BLE连接失败，Context为null！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }

        //启动蓝牙设备
        doOpenBluetooth();

        //未指定连接设备的蓝牙对象
        if (obj == null) {
            System.out.println("获取连接设备失败！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }

        //判断是否支持BLE
        if (!isSupportedBLE(this.getContext())) {
            System.out.println("蓝牙设备不支持BLE模式！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }
        //判断是否启动GPS定位服务
        if (!isEnabledLocationService(this.getContext())) {
            System.out.println("定位服务未开启！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }


        //判断蓝牙设备是否启动
        if (this.getBluetoothAdapter() == null) {
            System.out.println("获取蓝牙设备失败！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }
        if (!this.getBluetoothAdapter().isEnabled()) {
            System.out.println("蓝牙设备未启动！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }

        // Accepts a MAC address string checked with checkBluetoothAddress, or a BluetoothDevice.
        // Anything else, or a malformed address, ends in failure.
        BluetoothDevice connectDevice = null;
        if (obj instanceof String) {
            String address = (String) obj;
            if (BluetoothAdapter.checkBluetoothAddress(address))
                connectDevice = this.getBluetoothAdapter().getRemoteDevice(address);
        } else if (obj instanceof BluetoothDevice) {
            connectDevice = (BluetoothDevice) obj;
        }
        if (connectDevice == null) {
            System.out.println("连接失败，未获取到远程设备！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }

        this.mBluetoothDevice = connectDevice;
        // A new scan starts only when no scan is running and the link is disconnected. Otherwise
        // the call returns after the checks without any OnBluetoothConnectOver.
        if (!isSearchingDevice && connectStatus == ConnectStatus.disconnected) {
            isSearchingDevice = true;
            discoveryBLEDevice = new DiscoveryBLEDevice(this.getBluetoothAdapter(), mBluetoothDevice.getAddress(), new ISearchCallback() {
                @Override
                public void onSuccessEvent() {
                    isSearchingDevice = false;
                    // doConnect is posted to the main-thread handler rather than run inside the
                    // scan callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //开始连接
                            doConnect(ConnectTypeEnum.TRANSPORT_LE);
                        }
                    });
                }

                @Override
                public void onFailedEvent() {
                    isSearchingDevice = false;
                    if (isStopConnection())
                        System.out.println("连接取消！");
                    else {
                        System.out.println("连接蓝牙BLE失败，未搜索到打印机！");
                    }
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                }

                @Override
                public void onTimeoutEvent() {
                    isSearchingDevice = false;
                    System.out.println("连接蓝牙BLE失败，搜索待连接蓝牙BLE超时！");
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                }
            });
            // Results arrive through the three ISearchCallback methods, and each of them clears
            // isSearchingDevice.
            discoveryBLEDevice.doDiscovery();
        }
    }

    //开始连接
    @SuppressLint("NewApi")
    private void doConnect(ConnectTypeEnum connectTypeEnum) {
        // Blocks a second connect while one is in progress or established; the status-133 retry
        // sets disconnected before it calls back in.
        if (connectStatus != ConnectStatus.disconnected)
            return;

        if (this.getContext() == null) {
            System.out.println("创建蓝牙BLE连接失败，Context为null！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
            return;
        }

        //BluetoothGattCallback定义了主要的callback发法
        try {
            //先移除一次连接超时判断Action
            mHandler.removeCallbacks(connectTimeoutRunnable);

            // Clears a cancel left from an earlier attempt, so the connection callbacks do not
            // abort at once.
            setStopConnection(false);

            connectStatus = ConnectStatus.connecting;
            System.out.println("开始蓝牙BLE连接！");
            // Any previous GATT object is closed before a new one replaces it.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }

            // Maps the enum onto BluetoothDevice transport codes; both callers in this class pass
            // TRANSPORT_LE.
            int connectType = BluetoothDevice.TRANSPORT_AUTO; //TRANSPORT_AUTO = 0;TRANSPORT_BREDR = 1;TRANSPORT_LE = 2
            if (connectTypeEnum == ConnectTypeEnum.TRANSPORT_BREDR)
                connectType = BluetoothDevice.TRANSPORT_BREDR;
            else if (connectTypeEnum == ConnectTypeEnum.TRANSPORT_LE)
                connectType = BluetoothDevice.TRANSPORT_LE;

            // Calls the four-argument connectGatt by reflection with autoConnect false. A missing
            // method or a thrown exception lands in the catch, which reports failure.
            mBluetoothGatt = (BluetoothGatt) mBluetoothDevice.getClass().getDeclaredMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class)
                    .invoke(mBluetoothDevice, this.getContext(), false, new BluetoothGattCallbackClass(), connectType);
        } catch (Exception e) {
            mHandler.removeCallbacks(connectTimeoutRunnable);
            System.out.println("连接蓝牙BLE失败，原因：" + e.getMessage());
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
        }
        // Only a positive ConnectionTimeout schedules connectTimeoutRunnable; with the default
        // -1000 no timer is set.
        if (ConnectionTimeout > 0)
            mHandler.postDelayed(connectTimeoutRunnable, ConnectionTimeout);
    }

    /**
     * Drives the connect chain from GATT callbacks: a connected state leads to discoverServices, a
     * finished discovery leads to the MTU request, and onMtuChanged ends by picking
     * characteristics and reporting success.
     */
    @SuppressLint("NewApi")
    private class BluetoothGattCallbackClass extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // A non-success status closes the GATT object. Failure is reported only while
            // connecting or discovering, and status 133 is retried instead of reported.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // 连接错误，释放资源
                gatt.close();
                if (connectStatus == ConnectStatus.connecting || connectStatus == ConnectStatus.discovering) {
                    // Status 133 means an error, and it triggers a fresh doConnect from the
                    // disconnected state; the new attempt reports the outcome.
                    if (status == 133) { //重连
                        connectStatus = ConnectStatus.disconnected;
                        doConnect(ConnectTypeEnum.TRANSPORT_LE);
                        return;
                    } else {
                        System.out.println("连接蓝牙BLE失败，状态：" + status);
                        if (iBluetoothConnectionInterface != null)
                            iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    }
                }
            }

            /**
             * [STATE_CONNECTED]
             * [STATE_DISCONNECTING]
             * [STATE_CONNECTING]
             * [STATE_DISCONNECTED]
             */
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                System.out.println("正在连接...");
            }

            if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                System.out.println("正在断开连接...");
            }

            // This branch fires on every disconnect. The failure callback is raised only while a
            // connect is still in progress, so a normal disconnect after connecting reports
            // nothing; either way the state goes back to disconnected, so a later connect runs.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                //已断开连接，释放资源
				gatt.close();
                if (connectStatus == ConnectStatus.connecting || connectStatus == ConnectStatus.discovering) {
                    System.out.println("连接蓝牙BLE失败，系统拒绝连接！");
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                }
                connectStatus = ConnectStatus.disconnected;
            }

            //BluetoothGatt.STATE_CONNECTED
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                //是否已经搜索了服务
                if (connectStatus == ConnectStatus.connected)
                    return;
                // A cancel requested during the connect is honored here, before service discovery
                // starts.
                if (isStopConnection()) {
                    System.out.println("连接取消！");
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    return;
                }
                //搜索Services
                System.out.println("开始搜索Services！");
                if (!gatt.discoverServices()) {
                    System.out.println("连接蓝牙BLE失败，搜索Services失败！");
                    if (iBluetoothConnectionInterface != null)
                        iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                    return;
                }
                // The status moves to discovering only after discoverServices accepted the
                // request; onServicesDiscovered continues the chain.
                connectStatus = ConnectStatus.discovering;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                System.out.println("连接蓝牙BLE失败，搜索Services失败！");
                if (iBluetoothConnectionInterface != null)
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                return;
            }
            if (isStopConnection()) {
                System.out.println("连接取消！");
                if (iBluetoothConnectionInterface != null)
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                return;
            }

            // A device name is required, and a null name ends the attempt. On success the name
            // stays in printerName until doCloseConnect clears it.
            printerName = mBluetoothDevice.getName();
            if (printerName == null) {
                System.out.println("连接蓝牙BLE失败，未获取到打印机名！");
                if (iBluetoothConnectionInterface != null)
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                return;
            }


            //更改MTU值; when the request cannot be made, the connection goes on with the default
            // MTU, since no onMtuChanged follows.
            if (!setBleMtu(DEFAULT_MAX_MTU))
                onMtuChanged(gatt, DEFAULT_MTU, BluetoothGatt.GATT_FAILURE);

        }

        /**
         * Collects reply packets. Each payload is appended to readBufferArrays, without a leading
         * 4-byte prefix when it starts with ##. Once enough bytes exist, the joined data is copied
         * into readBufferArray and isReadingBuffer is cleared, which releases readData.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Ignored when SendDataPro asked for no reply, when no read is waiting, or when there
            // is no value.
            if (isNotReadBuffer || !isReadingBuffer || characteristic == null || characteristic.getValue() == null)
                return;

            if (isOutputDebugMessage()) {
                System.out.print("系统回调内容：===========>");
                ixvodorPrinterByteHelper.printHexString(characteristic.getValue());
            }

            //根据系统回调的数据收集返回的命令信息(每一次读取大小为MTU值，并去除数据头)
            byte[] readBytes = characteristic.getValue();
            // Example for the prefix strip below: a 24-byte payload starting with ## keeps bytes 4
            // to 23, which is 20 bytes. A 4-byte payload starting with ## is kept whole, because
            // the test needs more than 4 bytes.
            if (readBytes.length < 1)//长度不足不读取
                return;
            //去除指令响应的##开头逻辑
            if (readBytes.length > 4 && readBytes[0] == '#' && readBytes[1] == '#') {
                //去除##长度和SEQ总共4比特
                readBytes = new byte[readBytes.length - 4];
                //复制去除指令包SEQ内容
                System.arraycopy(characteristic.getValue(), 4, readBytes, 0, readBytes.length);
            }

            //读取数据
            readBufferArrays.add(readBytes);

            //全部读取完成
            int bufferArraysLen = 0;
            // Total length over all collected packets. Under 3 bytes the header cannot be read
            // yet, so the method waits for more.
            for (byte[] bytes : readBufferArrays) {
                bufferArraysLen += bytes.length;
            }
            if (bufferArraysLen < 3)//小于3长度不偿
                return;
            // The whole reply is rebuilt from every packet on each notification, so the header
            // checks below always see the first bytes of the reply.
            byte[] tempByteArray = new byte[bufferArraysLen];
            int count = 0;

            for (byte[] bytes : readBufferArrays) {
                System.arraycopy(bytes, 0, tempByteArray, count, bytes.length);
                count += bytes.length;
            }

            //状态响应
            if ((tempByteArray[0] == '*' && tempByteArray[1] == '*')) {
                // A reply starting with ** counts as a complete status reply at whatever length
                // has arrived, whatever size was expected.
                readBufferArray = tempByteArray;
                isReadingBuffer = false;
                //取消超时判断Runnable
                mHandler.removeCallbacks(readDataTimeoutRunnable);
                return;
            }

            // A length of zero means the caller passed bufferIndex 0, so the size comes from the
            // header: byte 1 for old_printer, or bytes 1 and 2 little-endian for new_printer.
            // Example: bytes 0x34 then 0x01 give 0x0134 = 308 for new_printer, and 0x34 = 52 for
            // old_printer.
            if (readBufferArray.length == 0) {//未初始化
                int length = 0;
                if (uuidType == UUIDType.old_printer)
                    length = tempByteArray[1] & 0xFF;
                else
                    length = (tempByteArray[2] & 0xFF) << 8 | (tempByteArray[1] & 0xFF);
                readBufferArray = new byte[length];
            }
            // Waits until the collected total reaches the expected length. A header length of 0
            // keeps waiting until the read timeout, and bytes beyond the expected length are left
            // out of the copy below.
            if (readBufferArray.length == 0 || bufferArraysLen < readBufferArray.length)//结束判断
                return;

            System.arraycopy(tempByteArray, 0, readBufferArray, 0, readBufferArray.length);
            isReadingBuffer = false;
            //取消超时判断Runnable
            mHandler.removeCallbacks(readDataTimeoutRunnable);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // A failed write acknowledgment clears the send state. writeData then has no buffer,
            // so the SendData and SendDataPro loops stop.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                isWritingBuffer = false;
                writeBufferArrayIndex = 0;
                writeBufferArray = null;
                System.out.println("蓝牙BLE写入数据失败，状态：" + status + "！");
            }
        }

        /**
         * The RSSI that requestRemoteRssi asks for arrives here and only goes to the superclass.
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        /**
         * Last step of the connect chain. The system calls it after requestMtu, or
         * onServicesDiscovered calls it directly with DEFAULT_MTU when the request could not be
         * made.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            if (isStopConnection()) {
                System.out.println("连接取消！");
                if (iBluetoothConnectionInterface != null)
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                return;
            }
            // Payload per packet is the MTU minus 3. Example: a granted 512 gives 509-byte
            // packets, and the fallback 23 gives 20.
            writeMTU = mtu - 3;
            if (writeMTU <= 0) {
                System.out.println("蓝牙BLE的MTU值不可用，当前值为" + mtu + "！");
                if (iBluetoothConnectionInterface != null)
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                return;
            }

            // A failed status still keeps the reported mtu and carries on with the connect.
            if (status == BluetoothGatt.GATT_SUCCESS)
                System.out.println("蓝牙BLE的MTU值设置成功，当前值为" + mtu + "！");
            else
                System.out.println("蓝牙BLE的MTU值设置失败，当前值为" + mtu + "！");

            //查询可用的写入和监听套接字对象
            setBluetoothGattCharacteristic(gatt);
            // Both characteristics are required. The write one comes from the service lookup; the
            // notify one is set only if its descriptor write was started.
            if (writeCharacteristic == null || notifyCharacteristic == null) {
                System.out.println("连接蓝牙BLE失败，未获取到对应UUID的套接字 ！");
                if (iBluetoothConnectionInterface != null)
                    iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
                return;
            }

            System.out.println("连接蓝牙BLE成功！");
            // Only here does the status become connected, which SendData, SendDataPro and
            // writeData require.
            connectStatus = ConnectStatus.connected;
            //取消连接超时判断Action
            mHandler.removeCallbacks(connectTimeoutRunnable);
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(true);
        }
    }

    //检查并连接是否连接超时
    @SuppressLint("NewApi")
    private final Runnable connectTimeoutRunnable = new Runnable() {
        // Runs on the main thread ConnectionTimeout ms after doConnect. It does nothing once the
        // attempt has ended either way; otherwise it closes the GATT object and reports failure.
        @Override
        public void run() {
            //未处于连接过程中
            if (connectStatus == ConnectStatus.disconnected || connectStatus == ConnectStatus.connected)
                return;

            //连接超时
            if (mBluetoothGatt != null)
                mBluetoothGatt.close();
            System.out.println("连接蓝牙BLE超时！");
            if (iBluetoothConnectionInterface != null)
                iBluetoothConnectionInterface.OnBluetoothConnectOver(false);
        }
    };

    /*关闭连接*/
    @SuppressLint("NewApi")
    public synchronized void doCloseConnect() {
        // Clearing writeCharacteristic first makes writeData refuse any further packet.
        writeCharacteristic = null;

        if (mBluetoothGatt != null) {
            // Locking on the GATT object matches setBleMtu, requestRemoteRssi and writeData, so
            // teardown does not overlap those calls on the same object.
            synchronized (mBluetoothGatt) {
                // Calls the refresh method found by reflection before notifications are turned off
                // and the link is dropped; its result is ignored.
                refreshDeviceCache(mBluetoothGatt);
                if (notifyCharacteristic != null) {
                    disableNotification(mBluetoothGatt, notifyCharacteristic);
                    notifyCharacteristic = null;
                }
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
        }
        // The status is reset here directly, without waiting for the disconnect callback, so a new
        // connect can start at once.
        connectStatus = ConnectStatus.disconnected;//连接状态

        printerName = "";//打印机名称
    }

    /*启动蓝牙设备*/
    public void doOpenBluetooth() {
        // Blocks the calling thread. After enable() it polls every 500 ms until the adapter
        // reports enabled or the elapsed whole seconds exceed 5, which is up to about 6 seconds.
        // Exceptions, including a missing adapter, are only logged.
        try {
            if (getBluetoothAdapter().isEnabled())
                return;
            System.out.println("启动蓝牙设备！");
            //启动蓝牙
            getBluetoothAdapter().enable();
            Date startTime = new Date();
            //等待蓝牙启动，超时后不再等待
            while (!getBluetoothAdapter().isEnabled()) {
                Date now = new Date();
                // Integer division truncates to whole seconds; for example 5999 ms gives 5, which
                // does not yet end the wait.
                long diff = (now.getTime() - startTime.getTime()) / 1000;
                if (diff > BLUETOOTH_SEARCH_CONNECT_TIMEOUT)
                    break;
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Any classic discovery is cancelled before the LE scan, whether or not enabling
            // finished within the wait.
            getBluetoothAdapter().cancelDiscovery();
        } catch (Exception e) {
            System.out.println("启动蓝牙设备失败，原因：" + e.getMessage());
        }
    }

    /*关闭蓝牙设备*/
    public void doCloseBluetooth() {
        // No null check; it relies on getBluetoothAdapter returning an adapter.
        getBluetoothAdapter().disable();
    }

    /*设置MTU*/
    @SuppressLint("NewApi")
    public boolean setBleMtu(int newMTU) {
        // Returns whether the MTU request was sent; the granted value comes later through
        // onMtuChanged. Requests are clamped to 23..512, so 600 becomes 512 and 10 becomes 23.
        try {
            if (mBluetoothGatt == null) {
                System.out.println("蓝牙BLE设置MTU失败，未获取到BluetoothGatt协议对象！");
                return false;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {// 5.0之前的系统
                System.out.println("蓝牙BLE设置MTU失败，系统版本低于了21！");
                return false;
            }
            if (newMTU < DEFAULT_MTU)
                newMTU = DEFAULT_MTU;
            if (newMTU > DEFAULT_MAX_MTU)
                newMTU = DEFAULT_MAX_MTU;

            boolean flag;
            synchronized (mBluetoothGatt) {
                flag = mBluetoothGatt.requestMtu(newMTU);
            }
            // Immediate refusal falls back to a 20-byte payload. No onMtuChanged follows, so
            // false tells the caller to go on without it.
            if (!flag) {
                writeMTU = DEFAULT_MTU - 3;
                System.out.println("蓝牙BLE的MTU值设置失败，当前值为" + DEFAULT_MTU + "！");
            }
            return flag;
        } catch (Exception e) {
            System.out.println("设置蓝牙BLE的MTU值异常，原因：" + e.getMessage());
            return false;
        }
    }

    /*获取BLE设备的信号值*/
    public void requestRemoteRssi() {
        // Asks for an RSSI read through a reflective readRemoteRssi call. Only whether the request
        // was accepted is logged here; the value goes to onReadRemoteRssi.
        try {
            if (mBluetoothGatt == null) {
                System.out.println("蓝牙BLE设备RSSI值获取失败，未获取到BluetoothGatt协议对象！");
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {// 5.0之前的系统
                System.out.println("蓝牙BLE设备RSSI值获取失败，系统版本低于了21！");
                return;
            }

            boolean flag = false;
            synchronized (mBluetoothGatt) {
                Method m = mBluetoothGatt.getClass().getMethod("readRemoteRssi");
                if (m != null) {
                    flag = (boolean) m.invoke(mBluetoothGatt);
                }
            }
            if (flag)
                System.out.println("蓝牙BLE设备RSSI值获取成功！");
            else
                System.out.println("蓝牙BLE设备RSSI值获取失败！");
        } catch (Exception e) {
            System.out.println("设置蓝牙BLE的MTU值异常，原因：" + e.getMessage());
        }
    }

    //刷新BLE设备缓存
    @SuppressLint("NewApi")
    private synchronized boolean refreshDeviceCache(BluetoothGatt gatt) {
        // Returns the boolean from the reflective refresh call. It returns false when gatt is
        // null, the method is not found or the call throws.
        if (gatt == null)
            return false;
        boolean flag = false;
        try {
            Method m = BluetoothGatt.class.getMethod("refresh");
            if (m != null) {
                flag = (boolean) m.invoke(gatt);
            }
        } catch (Exception e) {
            System.out.println("刷新设备缓存异常，原因：" + e.getMessage());
        }
        return flag;
    }

    /**
     * Looks up a notify characteristic by service and characteristic UUID strings and enables it.
     * A missing service, a missing characteristic or a malformed UUID string gives false.
     */
    @SuppressLint("NewApi")
    private boolean enableNotification(BluetoothGatt gatt, String serviceUUID, String characteristicUUID) {
        if (gatt == null)
            return false;
        boolean enableNotification = false;
        try {
            UUID service = UUID.fromString(serviceUUID);
            UUID notifyUUID = UUID.fromString(characteristicUUID);
            BluetoothGattService mService = gatt.getService(service);
            if (mService == null)
                return false;
            BluetoothGattCharacteristic notifyCharacteristic = mService.getCharacteristic(notifyUUID);
            if (notifyCharacteristic == null)
                return false;
            enableNotification = setCharacteristicNotification(gatt, notifyCharacteristic, true);
        } catch (Exception e) {
            System.out.println("获取并设置NotifyCharacteristic监听异常，原因：" + e.getMessage());
        }
        return enableNotification;
    }

    /**
     * Enables the characteristic chosen by findNotifyCharacteristic, and gives false when there is
     * none.
     */
    @SuppressLint("NewApi")
    private boolean enableNotification(BluetoothGatt gatt) {
        boolean enableNotification = false;
        try {
            //获取打印可用的监听套接字字
            BluetoothGattCharacteristic notifyCharacteristic = findNotifyCharacteristic(gatt);
            if (notifyCharacteristic == null)
                return false;
            enableNotification = setCharacteristicNotification(gatt, notifyCharacteristic, true);
        } catch (Exception e) {
            System.out.println("获取并设置NotifyCharacteristic监听异常，原因：" + e.getMessage());
        }
        return enableNotification;
    }

    //获取非指定的NotifyCharacteristic
    @SuppressLint("NewApi")
    private BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGatt gatt) {
        // Picks a characteristic that has the notify or indicate property, or returns null when
        // none is found.
        BluetoothGattCharacteristic notifyCharacteristic = null;
        if (gatt == null)
            return null;
        try {
            //寻找指定的外部套接字
            //遍历服务
            for (BluetoothGattService gattService : gatt.getServices()) {
                if (gattService == null)
                    continue;
                //遍历服务下的套接字特性
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0 //可监听消息通知
                            && (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) <= 0)//指示
                        continue;
                    // The break ends only the inner loop, so a later service with a notify-capable
                    // characteristic replaces the earlier pick. The result is the first such
                    // characteristic of the last service that has one.
                    notifyCharacteristic = gattCharacteristic;
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("获取非指定的WriteCharacteristic失败，原因：" + e.getMessage());
        }
        return notifyCharacteristic;
    }


    /**
     * Turns delivery on or off in two steps: locally through setCharacteristicNotification, then
     * on the device by writing the configuration descriptor. Null arguments, a missing descriptor
     * or a refused write give false.
     */
    @SuppressLint("NewApi")
    private boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic notifyCharacteristic, boolean enable) {
        if (gatt == null || notifyCharacteristic == null)
            return false;
        if (!gatt.setCharacteristicNotification(notifyCharacteristic, enable))//设置对应的Characteristic可监听
            return false;

        UUID uuidNotify = UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(uuidNotify);
        if (descriptor == null)
            return false;
        boolean isValueSet = false;
        if ((notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
            isValueSet = descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // When both notify and indicate are set, this later assignment wins and indications are
        // requested.
        if ((notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0)
            isValueSet = descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (!isValueSet)
            return false;
        // The return tells whether the descriptor write was started; only then is the
        // characteristic kept in the field.
        boolean writeOK = gatt.writeDescriptor(descriptor);
        if (writeOK)
            this.notifyCharacteristic = notifyCharacteristic;
        return writeOK;
    }


    /**
     * doCloseConnect uses this to turn off the reply characteristic before disconnecting.
     */
    @SuppressLint("NewApi")
    private boolean disableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        boolean disableNotification = false;
        try {
            if (gatt == null || characteristic == null)
                return false;
            disableNotification = setCharacteristicNotification(gatt, characteristic, false);
        } catch (Exception e) {
            System.out.println("获取并设置NotifyCharacteristic监听异常，原因：" + e.getMessage());
        }
        return disableNotification;
    }

    /*设置蓝牙套接字对象，与指定蓝牙设备通讯*/
    @SuppressLint("NewApi")
    private void setBluetoothGattCharacteristic(BluetoothGatt gatt) {
        // The new service wins when the device offers both. When neither exists, the method
        // returns without setting uuidType or either characteristic.
        BluetoothGattService mService = gatt.getService(UUID.fromString(UUIDSTR_ESPRESSIF_NEW_SERVICE));
        if (mService != null)
            uuidType = UUIDType.new_printer;
        else {
            mService = gatt.getService(UUID.fromString(UUIDSTR_ESPRESSIF_SERVICE));
            if (mService != null)
                uuidType = UUIDType.old_printer;
        }
        if (mService == null)
            return;

        //设置对应的WriteCharacteristic
        if (uuidType == UUIDType.new_printer) {
            // Notifications are turned on for the paired notify characteristic. A null lookup
            // makes setCharacteristicNotification return false and leaves notifyCharacteristic
            // unset.
            writeCharacteristic = mService.getCharacteristic(UUID.fromString(UUIDSTR_ESPRESSIF_NEW_WRITE));
            setCharacteristicNotification(gatt, mService.getCharacteristic(UUID.fromString(UUIDSTR_ESPRESSIF_NEW_NOTIFY)), true);
        }
        if (uuidType == UUIDType.old_printer) {
            writeCharacteristic = mService.getCharacteristic(UUID.fromString(UUIDSTR_ESPRESSIF_WRITE));
            setCharacteristicNotification(gatt, mService.getCharacteristic(UUID.fromString(UUIDSTR_ESPRESSIF_NOTIFY)), true);
        }
    }

    //获取指定服务下的指定Characteristic
    @SuppressLint("NewApi")
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String serverUUID, String characteristicUUID) {
        // Returns null when the service is absent, a UUID string is malformed or the
        // characteristic is missing.
        BluetoothGattCharacteristic findCharacteristic = null;
        try {
            UUID service = UUID.fromString(serverUUID);
            UUID characteristic = UUID.fromString(characteristicUUID);
            BluetoothGattService mService = gatt.getService(service);
            if (mService == null)
                return null;
            findCharacteristic = mService.getCharacteristic(characteristic);
        } catch (Exception e) {
            System.out.println("获取指定服务下的指定Characteristic失败，原因：" + e.getMessage());
        }
        return findCharacteristic;
    }

    /**
     * Logs every service and characteristic UUID with Read, Write and Notify flags; Write and
     * Notify each cover two related property bits.
     */
    @SuppressLint("NewApi")
    private void showAllCharacteristicProperties(BluetoothGatt gatt) {
        if (gatt == null)
            return;

        //遍历服务
        for (BluetoothGattService gattService : gatt.getServices()) {
            if (gattService == null)
                continue;
            System.out.println("服务UUID：" + gattService.getUuid());

            //遍历服务下的套接字特性
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                if (gattCharacteristic == null)
                    continue;
                System.out.println("\tCharacteristicUUID：" + gattCharacteristic.getUuid());

                String properties = "\tProperties：";
                //or(｜)运算为只要一方为1，就为1，and(&)运算为2方都为1才为1。

                //Read的判断
                //判断是否有读特性
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0)//可读
                    properties += (" Read");
                //Write的判断
                //判断是否有两个型特性（写，写-无应答）
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0//写
                        || (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0)//写没反应
                    properties += (properties.isEmpty() ? "Write" : " Write");
                //Notify的判断
                //判断是否有两个监听特性（监听通知，指示）
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0//可监听
                        || (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0)//指示
                    properties += (properties.isEmpty() ? "Notify" : " Notify");
                System.out.println(properties);
            }
        }
    }

    /**
     * Same scan as findNotifyCharacteristic, using the write and write-without-response bits.
     * Because of the same inner-only break, the last service with a writable characteristic
     * supplies the result.
     */
    @SuppressLint("NewApi")
    private BluetoothGattCharacteristic findWriteCharacteristic(BluetoothGatt gatt) {
        BluetoothGattCharacteristic findCharacteristic = null;
        if (gatt == null)
            return null;
        try {
            //寻找指定的外部套接字
            //遍历服务
            for (BluetoothGattService gattService : gatt.getServices()) {
                if (gattService == null)
                    continue;
                //遍历服务下的套接字特性
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) <= 0//可写
                            && (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) <= 0)//写入没反应
                        continue;
                    findCharacteristic = gattCharacteristic;
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("获取非指定的WriteCharacteristic失败，原因：" + e.getMessage());
        }
        return findCharacteristic;
    }

    /*发送数据到蓝牙打印机，并监听读取数据*/
    public synchronized byte[] SendData(byte[] buffer, int bufferIndex) {
        // Returns null right away unless the connect chain reached connected.
        synchronized (connectStatus) {
            if (connectStatus != ConnectStatus.connected)
                return null;//未连接
        }

        // Sets up reply collection. A bufferIndex above 0 fixes the expected reply length; 0 lets
        // onCharacteristicChanged take it from the reply header.
        isNotReadBuffer = false;
        readBufferArray = new byte[bufferIndex];
        readBufferArrays.clear();

        //发送数据分包
        writeBufferArrayIndex = 0;
        // The caller's buffer is copied, and writeData works from this copy.
        writeBufferArray = new byte[buffer.length];
        System.arraycopy(buffer, 0, writeBufferArray, 0, buffer.length);
        isWritingBuffer = true;

        //发送第一包
        if (writeData()) {
            //循环发送其他包
            while (isWritingBuffer && writeBufferArrayIndex * writeMTU + buffer.length % writeMTU < buffer.length) {
                // Example: 50 bytes with writeMTU 20 leave a remainder of 10. At index 0, 0+10<50,
                // so bytes 20-39 go out as index 1. At index 1, 20+10<50, so bytes 40-49 go out.
                // At index 2, 40+10=50 stops the loop, three packets in all.
                writeBufferArrayIndex += 1;
                if (!writeData()) {//发送出错，强制停止发送
                    return null;
                }
            }
            // Reached only when every packet was accepted; readData then blocks for the reply and
            // returns null on timeout.
            isWritingBuffer = false;
            writeBufferArrayIndex = 0;
            writeBufferArray = null;
            //读取数据
            return readData();
        } else
            return null;
    }

    /*只发送数据到蓝牙打印机*/
    public synchronized void SendDataPro(byte[] buffer) {
        // Same packet loop as SendData, but no reply is awaited and failures are not returned.
        synchronized (connectStatus) {
            if (connectStatus != ConnectStatus.connected)
                return;//未连接
        }
        // Makes onCharacteristicChanged discard notifications that arrive during or after this
        // send.
        isNotReadBuffer = true;
        readBufferArray = new byte[0];
        readBufferArrays.clear();

        //发送数据分包
        writeBufferArrayIndex = 0;
        writeBufferArray = new byte[buffer.length];
        System.arraycopy(buffer, 0, writeBufferArray, 0, buffer.length);
        isWritingBuffer = true;

        //发送第一包
        if (writeData()) {
            //循环发送其他包
            while (isWritingBuffer && writeBufferArrayIndex * writeMTU + buffer.length % writeMTU < buffer.length) {
                writeBufferArrayIndex += 1;
                if (!writeData()) {//发送出错，强制停止发送
                    return;
                }
            }
            isWritingBuffer = false;
            writeBufferArrayIndex = 0;
            writeBufferArray = null;
            return;
        } else
            return;
    }

    /*发送指定数据到蓝牙打印机*/
    @SuppressLint("NewApi")
    private boolean writeData() {
        //等待读取数据结束
        while (isReadingBuffer) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sends the one packet selected by writeBufferArrayIndex, after waiting for any reply
        // still being read. It fails without writing when there is no GATT object, no connection,
        // no data or no write characteristic.
        if (mBluetoothGatt == null) {
            System.out.println("蓝牙BLE发送数据失败，未获取到BluetoothGatt协议对象");
            return false;
        }
        synchronized (connectStatus) {
            if (connectStatus != ConnectStatus.connected) {
                System.out.println("蓝牙BLE发送数据失败，未连接！");
                return false;
            }
        }

        //写入数据
        if (writeBufferArray == null || writeBufferArray.length <= 0) {
            System.out.println("蓝牙BLE发送数据失败，未获取到发送内容！");
            return false;
        }

        //套接字服务为空
        if (writeCharacteristic == null) {
            System.out.println("蓝牙BLE发送数据失败，未获取到UUID套接字！");
            return false;
        }

        ///写入判断是否写入超时
        boolean isWriteTimeOut = false;

        //发送对应的分包数据
        boolean result = false;
        // Example: index 2 with writeMTU 20 and a 50-byte buffer gives start 40 and count 10.
        int start = writeBufferArrayIndex * writeMTU;
        int count = writeBufferArray.length - start;
        if (count > writeMTU)//最大为writeMTU字节
            count = writeMTU;
        byte[] sendByteArray = new byte[count];
        System.arraycopy(writeBufferArray, start, sendByteArray, 0, count);
        synchronized (writeCharacteristic) {
            writeCharacteristic.setValue(sendByteArray);
        }

        //写入超时判断Action
        long writeStart = new Date().getTime();
        // A refused writeCharacteristic call is retried every 10 ms until about 1000 ms have
        // passed.
        while (!result) {
            synchronized (mBluetoothGatt) {
                result = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
                if (result)
                    break;
            }
            Date now = new Date();
            long ms = now.getTime() - writeStart;
            if (ms > BLUETOOTH_WRITE_TIMEOUT * 1000) {
                isWriteTimeOut = true;
                System.out.println("蓝牙BLE写入数据失败，写入超时！");
                break;
            }
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!result) {
            if (!isWriteTimeOut)//写入超时的判断在前面已打印日志，否则在这里说明是其它原因的写入失败
                System.out.println("蓝牙BLE写入数据失败！");
        }
        return result;
    }

    /*接收指定数据*/
    @SuppressLint("NewApi")
    private byte[] readData() {
        // Blocks the caller until onCharacteristicChanged clears isReadingBuffer or
        // ReadDataTimeout elapses. The same timeout is also posted to the main handler, and
        // whichever side notices first ends the read.
        isReadingBuffer = true;

        //超时判断Runnable
        if (ReadDataTimeout > 0)
            mHandler.postDelayed(readDataTimeoutRunnable, ReadDataTimeout);

        //读取回复信息
        long start = new Date().getTime();
        while (isReadingBuffer) {
            //读取超时判断
            if (ReadDataTimeout > 0) {
                long ms = new Date().getTime() - start;
                if (ms > ReadDataTimeout) {
                    // Running the timeout here sets readBufferArray to null, and SendData returns
                    // that null.
                    readDataTimeoutRunnable.run();
                    break;
                }
            }
            //等待读取缓存
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //取消读取超时判断
        mHandler.removeCallbacks(readDataTimeoutRunnable);

        // Holds the full reply, a status reply starting with **, or null after a timeout.
        return readBufferArray;
    }


    /**
     * Created in the constructor on the main looper, and used for the posted connect step, cancel
     * notices and timeouts.
     */
    private Handler mHandler;
    /**
     * Replaced on each connect call; every success or failure of the connect flow is reported
     * through it.
     */
    private IBluetoothBLEConnectionInterface iBluetoothConnectionInterface;

    //检测读取数据是否超时的线程
    private final Runnable readDataTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            //如果未读取结束，认为超时
            if (isReadingBuffer) {
                isReadingBuffer = false;
                readBufferArray = null;
                readBufferArrays.clear();
                System.out.println("蓝牙BLE读取数据超时！");
            }
        }
    };

    /*回调接口*/
    public interface IBluetoothBLEConnectionInterface {
        /**
         * 连接开始时触发
         */
        void OnBluetoothConnectStart();

        /**
         * 蓝牙连接触发
         *
         * @param isConnected true：连接成功；false：连接失败
         */
        void OnBluetoothConnectOver(boolean isConnected);
    }


    /**
     * 连接状态
     */
    private enum ConnectStatus {
        /**
         * The GATT callbacks move the status through connecting, discovering and connected.
         * doCloseConnect, a disconnect callback and the 133 retry set it back to disconnected.
         */
        connecting, connected, disconnected, discovering//连接中，连接成功，已断开连接，搜索Service
    }

    /**
     * 连接信道
     */
    private enum ConnectTypeEnum {
        TRANSPORT_AUTO, TRANSPORT_BREDR, TRANSPORT_LE
    }

    /**
     * 套接字
     */
    private enum UUIDType {
        /**
         * Chosen by setBluetoothGattCharacteristic; it selects the characteristic pair and the
         * width of the reply length header.
         */
        old_printer, new_printer
    }

    /**
     * 搜索回调接口
     */
    interface ISearchCallback {
        /**
         * DiscoveryBLEDevice raises each event. The connect flow turns success into doConnect, and
         * the other two into OnBluetoothConnectOver(false).
         */
        void onSuccessEvent();
        void onFailedEvent();
        void onTimeoutEvent();
    }

    /**
     * 按地址搜索蓝牙BLE设备
     */
    @SuppressLint("NewApi")
    private class DiscoveryBLEDevice {
        /**
         * Scan window of 5000 ms before onTimeoutEvent fires.
         */
        private int ConnectionSearchTimeout = BLUETOOTH_SEARCH_CONNECT_TIMEOUT * 1000;
        private Timer searchTimeoutTimer;//搜索超时判断
        private String deviceAddress;
        /**
         * Set when the address is seen, so a timer task that still runs afterwards skips the
         * timeout event.
         */
        private boolean discoverySuccess;//搜索到连接设备
        private BluetoothAdapter bluetoothAdapter;
        private ISearchCallback iSearchCallback;

        @SuppressLint("NewApi")
        private DiscoveryBLEDevice(BluetoothAdapter bluetoothAdapter, String deviceAddress, ISearchCallback callback) {
            this.bluetoothAdapter = bluetoothAdapter;
            this.deviceAddress = deviceAddress;
            this.iSearchCallback = callback;
            discoverySuccess = false;
        }

        /**
         * Uses the legacy startLeScan up to API 23 and BluetoothLeScanner above it. A refused
         * legacy start reports failure at once. On the newer path a missing scanner starts no
         * scan, but the timer still fires onTimeoutEvent after 5 s.
         */
        private void doDiscovery() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (!getBluetoothAdapter().startLeScan(leScanCallback)) {
                    iSearchCallback.onFailedEvent();
                    return;
                }
            } else {
                if (getBluetoothLeScanner() != null)
                    getBluetoothLeScanner().startScan(scanCallback);
            }
            if (searchTimeoutTimer == null)
                searchTimeoutTimer = new Timer();
            // The task stops the scan, then reports a timeout unless the device was found.
            searchTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                        bluetoothAdapter.stopLeScan(leScanCallback);
                    else {
                        if (bluetoothAdapter.getBluetoothLeScanner() != null)
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                    }
                    if (discoverySuccess)//成功
                        return;
                    iSearchCallback.onTimeoutEvent();
                }
            }, ConnectionSearchTimeout);
        }

        /*关闭搜索*/
        private void doStopDiscovery() {
            // Stops the scan and the timer, then reports failure; setStopConnection relies on this
            // to end a pending connect.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                getBluetoothAdapter().stopLeScan(leScanCallback);
            else {
                if (getBluetoothLeScanner() != null)
                    getBluetoothLeScanner().stopScan(scanCallback);
            }
            if (searchTimeoutTimer != null) {
                searchTimeoutTimer.cancel();
                searchTimeoutTimer = null;
            }
            iSearchCallback.onFailedEvent();
        }

        //搜索可连接的蓝牙BLE设备
        private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (device == null)
                    return;
                // Matches by exact address string. The scan stop and timer cancel come before
                // onSuccessEvent, so no timeout follows a success.
                if (device.getAddress().equals(deviceAddress)) {
                    bluetoothAdapter.stopLeScan(this);
                    discoverySuccess = true;
                    if (searchTimeoutTimer != null) {
                        searchTimeoutTimer.cancel();
                        searchTimeoutTimer = null;
                    }
                    iSearchCallback.onSuccessEvent();
                }
            }
        };

        @SuppressLint("NewApi")
        private ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                // onFailedEvent is raised only while the search flag is still set, so a failure
                // after success or cancel is not reported again.
                if (getBluetoothLeScanner() != null)
                    getBluetoothLeScanner().stopScan(this);
                if (isSearchingDevice)
                    iSearchCallback.onFailedEvent();
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                if (device == null)
                    return;
                if (device.getAddress().equals(deviceAddress)) {
                    if (bluetoothAdapter.getBluetoothLeScanner() != null)
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                    discoverySuccess = true;
                    if (searchTimeoutTimer != null) {
                        searchTimeoutTimer.cancel();
                        searchTimeoutTimer = null;
                    }
                    iSearchCallback.onSuccessEvent();
                }
            }
        };
    }

}
