/*
 * Runs a Bluetooth Low Energy device search on a background thread and reports progress and
 * outcome to a SearchBluetoothBLEListener, mostly on the main thread. scanLeDevice checks the
 * context, BLE support, location service and adapter, switches Bluetooth on if needed, then starts
 * either the BluetoothLeScanner path or the older startLeScan path depending on the SDK level. The
 * two inner callback classes add each named, not yet listed device to the shared synchronized
 * scanDevices list and post a copy of it to the listener. The search thread then blocks on
 * mCondition for up to five seconds. stopScanLeDevice ends that wait early by setting
 * mDiscoveryFinished and signalling under mLock, after which the thread posts the final result and
 * stops the scans.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds one listener, one context and one device list at a time, so a second scanLeDevice call
 * replaces the listener that the callbacks of an earlier search still read.
 */
public class BluetoothBLESearchHelper {

    /**
     * 定义蓝牙BLE搜索异常的枚举
     */
    public enum BluetoothBLEErrorType{
        NO_CONTEXT, //执行时没有Context
        SEARCH_BLUETOOTH_TIMEOUT, //搜索超时（搜索不到蓝牙设备）
        SEARCH_BLUETOOTH_CANCEL, //手动取消搜索
        BLUETOOTH_ENABLE_ERROR, //无法开启蓝牙
        BLUETOOTH_UNSUPPORT_BLE, //设备不支持低功耗模式（既BLE模式）
        BLUETOOTH_ADAPTER_ERROR, //获取bluetoothAdapter失败
        BLUETOOTH_SCAN_ERROR, //搜索蓝牙异常
        LOCATION_SERVICE_UNENABLE, //定位服务未开启
    }

    /**
     * 手动关闭蓝牙搜索异常：SEARCH_BLUETOOTH_CANCEL
     */

    /**
     * 该回调用于蓝牙的扫描BLE设备的回调接口
     */
    public interface SearchBluetoothBLEListener {
        /**
         * 搜索到一个设备，调用一次。成功回调方法，已过滤设备重复搜索
         * @param remoteDevices 搜索到的设备列表
         */
        public void onSearchBluetoothSuccess(List<BluetoothDevice> remoteDevices);
        /**
         * 蓝牙BLE搜索完成，只调用一次
         * @param remoteDevices 最终搜索到的所有设备列表
         */
        public void onSearchBluetoothOver(List<BluetoothDevice> remoteDevices);
        /**
         * 蓝牙BLE搜索失败
         * @param errorType 蓝牙搜索异常的类型
         */
        public void onSearchBluetoothFailed(BluetoothBLEErrorType errorType);
    }


    //-------------------------------------------初始化区域开始-------------------------------------------
    private static final int BLUETOOTH_SEARCH_TIMEOUT = 5; //蓝牙BLE搜索的超时时间（单位：秒）
    /**
     * Starts true, so isScanning reports false before the first search. The search thread sets it
     * false only just before its timed wait, and stopScanLeDevice sets it true.
     */
    private boolean mDiscoveryFinished = true; //蓝牙BLE搜索服务的标志位
    private Context mContext; //Context
    private BluetoothAdapter mBluetoothAdapter = null; //蓝牙适配器
    private SearchBluetoothBLEListener mSearchBluetoothBLEListener; //扫描BLE设备的回调接口
    /**
     * Created on first use and kept across searches, so the stop calls at the end of a search pass
     * the same object that started the scan.
     */
    private LeScanCallbackClass leScanCallbackClass;
    private ScanCallbackClass scanCallbackClass;
    // Filled on the scan callback threads and read on the main thread, so it is synchronized and
    // listeners get copies.
    private List<BluetoothDevice> scanDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
    /**
     * Guards mDiscoveryFinished and backs mCondition; the search thread waits on mCondition and
     * stopScanLeDevice signals it.
     */
    private Lock mLock = new ReentrantLock();
    private Condition mCondition = mLock.newCondition();
    /**
     * Every listener call except the one in onScanFailed is posted through this handler, so those
     * calls run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //-------------------------------------------初始化区域结束-------------------------------------------


    //-------------------------------------------必要的获取参数区域开始-------------------------------------------
    private Context getContext() {
        return mContext;
    }

    /**
     * The stored value is read by the search thread and by getBluetoothAdapter; if it is null,
     * scanLeDevice reports NO_CONTEXT.
     */
    private void setContext(Context context) {
        this.mContext = ixvodorPrinterCommonUtil.getApplicationContext(context);
    }

    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter() {
        // The adapter is looked up once and cached. On API 18 and above with a context it comes
        // from BluetoothManager; otherwise, or if that gives null, it comes from
        // BluetoothAdapter.getDefaultAdapter.
        if (mBluetoothAdapter == null) {
            if (getContext() != null &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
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
    //-------------------------------------------必要的获取参数区域结束-------------------------------------------


    //-------------------------------------------暴露对外服务区域开始-------------------------------------------
    /**
     * 蓝牙BLE搜索服务的状态
     */
    public boolean isScanning() {
        // True only from just before the timed wait until stopScanLeDevice runs, so it stays false
        // while the checks run and Bluetooth is being switched on.
        return !mDiscoveryFinished;
    }

    /**
     * 开启蓝牙BLE搜索服务
     */
    @SuppressLint("NewApi")
    public void scanLeDevice(final Context context, SearchBluetoothBLEListener searchBluetoothBLEListener) {
        // The listener and context are set on the calling thread before the search thread starts,
        // so the checks below see them.
        mSearchBluetoothBLEListener = searchBluetoothBLEListener;
        setContext(context);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Gives the search thread a looper of its own; the looper is quit and run at the
                // end, and the early returns below end the thread without ever looping.
                Looper.prepare();


                //判断上下文参数
                if(getContext() == null){
                    System.out.println("启动蓝牙BLE搜索失败，Context为null！");
                    //搜索异常回调
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchBluetoothBLEListener != null) {
                                mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLEErrorType.NO_CONTEXT);
                            }
                        }
                    });
                    return;
                }

                //判断设备是否支持蓝牙BLE模式
                if(!isSupportedBLE(getContext())){
                    System.out.println("蓝牙设备不支持BLE模式！");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchBluetoothBLEListener != null) {
                                mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_UNSUPPORT_BLE);
                            }
                        }
                    });
                    return;
                }

                //判断定位服务是否开启
                if(!isEnabledLocationService(getContext())){
                    System.out.println("定位服务未开启！");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchBluetoothBLEListener != null) {
                                mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLEErrorType.LOCATION_SERVICE_UNENABLE);
                            }
                        }
                    });
                    return;
                }

                BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
                if(mBluetoothAdapter == null){
                    System.out.println("获取蓝牙设备失败！");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchBluetoothBLEListener != null) {
                                mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_ADAPTER_ERROR);
                            }
                        }
                    });
                    return;
                }

                //若蓝牙未开启，尝试开启蓝牙
                if(!mBluetoothAdapter.isEnabled()){
                    // enable() only requests the change; the adapter may report enabled some time
                    // later, hence the polling loop below.
                    mBluetoothAdapter.enable();
                }

                //延迟3秒等待蓝牙开启
                Date startTime = new Date();
                // Polls every 100 ms. The elapsed time is divided by 1000 with integer division,
                // so at 3999 ms the quotient is 3 and the loop continues, and at 4000 ms it is 4
                // and the loop stops, giving up to about four seconds.
                while (!mBluetoothAdapter.isEnabled() && (new Date().getTime() - startTime.getTime()) / 1000 <= 3) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //延迟3秒后，蓝牙未开启
                if (!mBluetoothAdapter.isEnabled()) {
                    System.out.println("蓝牙设备未开启！");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchBluetoothBLEListener != null) {
                                mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_ENABLE_ERROR);
                            }
                        }
                    });
                    return;
                }

                //先尝试关闭BLE搜索服务
                stopScanLeDevice();

                // The list is cleared before the scan starts, so results that come early are kept.
                scanDevices.clear();

                //开启搜索服务，监听扫描到的设备：Android 6.0以下和Android 6.0以上
                if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M){

                    if(scanCallbackClass==null){
                        scanCallbackClass = new ScanCallbackClass();
                    }

                    BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    if(mBluetoothLeScanner == null){
                        System.out.println("蓝牙设备启动搜索失败！");
                        // Like the other failure paths, the callback runs on the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mSearchBluetoothBLEListener != null) {
                                    mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_SCAN_ERROR);
                                }
                            }
                        });
                        return;
                    }else{
                        mBluetoothLeScanner.startScan(scanCallbackClass);
                    }
                }else{
                    if(leScanCallbackClass==null){
                        leScanCallbackClass = new LeScanCallbackClass();
                    }

                    // startLeScan returns false when the scan could not be started, which is
                    // reported as BLUETOOTH_SCAN_ERROR.
                    boolean isCanScan = mBluetoothAdapter.startLeScan(leScanCallbackClass);

                    if(!isCanScan){
                        System.out.println("蓝牙设备启动搜索失败！");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mSearchBluetoothBLEListener != null) {
                                    mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_SCAN_ERROR);
                                }
                            }
                        });
                        return;
                    }
                }

                // Held until after the final stopScanLeDevice. await releases it while waiting, so
                // another thread can take it in stopScanLeDevice. The nested lock taken by
                // stopScanLeDevice on this same thread succeeds because the lock is reentrant.
                mLock.lock();

                // 设置已经完成搜索标志位为false,表明正在进行搜索
                mDiscoveryFinished = false;

                // The wait returns early when stopScanLeDevice signals, or else after
                // BLUETOOTH_SEARCH_TIMEOUT seconds. An interrupt is printed and also ends the
                // wait.
                try {
                    // 等待BLUETOOTH_SEARCH_TIMEOUT时间，去扫描蓝牙服务
                    mCondition.await(BLUETOOTH_SEARCH_TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    System.out.println("搜索蓝牙时阻塞异常，原因：" + e.getMessage());
                }
                // Read now: the stopScanLeDevice below sets the flag before the posted result runs.
                final boolean discoveryFinished = mDiscoveryFinished;
                // The snapshot is taken on this thread, so the posted result does not change with
                // callbacks that arrive later or with the clear at the start of the next search.
                final List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>(scanDevices);

                // With no listener nothing is posted. For example, if two devices were found,
                // onSearchBluetoothOver gets both. If none were found and the full five seconds
                // passed, the flag is still false and SEARCH_BLUETOOTH_TIMEOUT is reported; if
                // stopScanLeDevice ended the wait, SEARCH_BLUETOOTH_CANCEL is reported.
                if(mSearchBluetoothBLEListener!=null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //已有搜到数据，回调搜索结束方法
                            if(!foundDevices.isEmpty()){
                                // The listener receives a copy of the devices found, which a
                                // later search does not clear.
                                mSearchBluetoothBLEListener.onSearchBluetoothOver(foundDevices);
                            }else{
                                // The flag as it was when the wait ended: true when the search
                                // was stopped from outside, false when the wait ran out.
                                if(discoveryFinished){ //被外部触发取消BLE搜索
                                    mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLESearchHelper.BluetoothBLEErrorType.SEARCH_BLUETOOTH_CANCEL);
                                }else{ //超时
                                    mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLESearchHelper.BluetoothBLEErrorType.SEARCH_BLUETOOTH_TIMEOUT);
                                }
                            }
                        }
                    });
                }

                //停止搜索
                stopScanLeDevice();
                mLock.unlock();

                //停止搜索服务
                if(leScanCallbackClass!=null){
                    // leScanCallbackClass is non-null only if the startLeScan branch ran in this
                    // or an earlier search on this helper.
                    mBluetoothAdapter.stopLeScan(leScanCallbackClass);
                }
                // The scanner is null once Bluetooth has been turned off, and then nothing scans.
                BluetoothLeScanner leScanner = mBluetoothAdapter.getBluetoothLeScanner();
                if(scanCallbackClass!=null && leScanner!=null){
                    leScanner.stopScan(scanCallbackClass);
                }

                // The looper is quit first, so the message loop returns at once and the thread
                // ends.
                Looper.myLooper().quit();
                Looper.loop();
            }

        }).start();
    }


    /**
     * 停止搜索服务
     */
    public void stopScanLeDevice() {
        // Can be called from any thread. It only ends the wait; the scan itself is stopped by the
        // search thread after it wakes.
        mLock.lock();
        // 设置已经完成搜索标志位为true
        mDiscoveryFinished = true;
        // 发送信号给等待搜索的线程，已经完成搜索了。
        mCondition.signalAll();
        mLock.unlock();
    }
    //-------------------------------------------暴露对外服务区域结束-------------------------------------------


    //-------------------------------------------对外公共服务区域开始-------------------------------------------
    /**
     * 用于判断该设备是否支持蓝牙BLE模式
     */
    @SuppressLint("InlinedApi")
    public boolean isSupportedBLE(Context context){
        // Returns false for a null context. Otherwise it returns true only on API 18 or above when
        // the package manager reports FEATURE_BLUETOOTH_LE.
        if (context == null){
            System.out.println("判断设备是否支持蓝牙BLE失败，Context为null！");
            return false;
        }

        return (context != null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                    context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) ? true:false;
    }

    /**
     * 用于判断定位服务是否开启
     */
    public boolean isEnabledLocationService(Context context){
        if (context == null) {
            System.out.println("判断设备是否支持蓝牙BLE失败，Context为null！");
            return false;
        }
        // Location counts as on when either the GPS or the network provider is enabled; a missing
        // LocationManager counts as off.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager == null){
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    //-------------------------------------------对外公共服务区域结束-------------------------------------------


    //---------内部类扫描设备接口---------开始
    /**
     * 针对于Android 6.0及以下扫描设备的接口类
     */
    @SuppressLint("NewApi")
    class LeScanCallbackClass implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // 找到设备做后续的动作
            if (device != null) {
                // Devices whose name is null or empty are skipped and never reach the list or the
                // listener.
                if(device.getName()==null || device.getName().isEmpty()){
                    return;
                }
                //重复搜索到的设备过滤
                if(scanDevices.contains(device)){
                    return;
                }
                // Each new device triggers one onSearchBluetoothSuccess. The list is copied inside
                // the posted runnable when it runs on the main thread, so the copy may already
                // include devices added after this one.
                scanDevices.add(device);
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(mSearchBluetoothBLEListener!=null){
                            //回调页面最新的设备列表数据
                            mSearchBluetoothBLEListener.onSearchBluetoothSuccess(new ArrayList<BluetoothDevice>(scanDevices));
                        }
                    }
                });
            }
        }
    };

    /**
     * 针对于Android 6.0以上扫描设备的接口类
     */
    @SuppressLint("NewApi")
    class ScanCallbackClass extends ScanCallback {

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Stops this callback's scan on the adapter's current scanner, then calls the listener
            // directly on the scanner's callback thread rather than through mHandler. The search
            // thread is not signalled and keeps waiting until its timeout.
            getBluetoothAdapter().getBluetoothLeScanner().stopScan(this);
            System.out.println("蓝牙BLE搜索设备异常，错误码：======>" + errorCode);

            if(mSearchBluetoothBLEListener!=null){
                mSearchBluetoothBLEListener.onSearchBluetoothFailed(BluetoothBLESearchHelper.BluetoothBLEErrorType.BLUETOOTH_SCAN_ERROR);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Applies the same filtering as LeScanCallbackClass: unnamed and already listed
            // devices are dropped, and each new one is added and posted.
            BluetoothDevice device = result.getDevice();
            if (device != null) {
                if(device.getName()==null || device.getName().isEmpty()){
                    return;
                }
                //重复搜索到的设备过滤
                if(scanDevices.contains(device)){
                    return;
                }
                scanDevices.add(device);
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(mSearchBluetoothBLEListener!=null){
                            //回调页面最新的设备列表数据
                            mSearchBluetoothBLEListener.onSearchBluetoothSuccess(new ArrayList<BluetoothDevice>(scanDevices));
                        }
                    }
                });
            }
        }
    };
    //---------内部类扫描设备接口---------结束
}
