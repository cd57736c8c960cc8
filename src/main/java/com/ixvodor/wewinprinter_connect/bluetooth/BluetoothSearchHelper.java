/*
 * Searches for nearby Bluetooth devices through the platform BluetoothAdapter and reports them to
 * a SearchBluetoothListener on the main thread. search stores the listener and an application
 * context, then runs one shared worker either inside a cancelable progress dialog or on a new
 * thread. The worker enables the adapter if needed, registers two broadcast receivers, starts
 * discovery and blocks on a lock condition until stopSearch signals or five seconds pass. Found
 * devices collect in one shared list that the receiver and the final callback both read, and
 * mDiscoveryFinished tells an early stop apart from a timeout.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("all")
public class BluetoothSearchHelper {
    /**
     * Set only by search through setContext; while it is null, getBluetoothAdapter skips the
     * BluetoothManager path.
     */
    private Context mContext;
    /**
     * Filled lazily by getBluetoothAdapter and kept for the life of the helper.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * SEARCH_BLUETOOTH_CANCEL is reported whenever the wait ended through stopSearch with no
     * devices, which includes the system's discovery-finished broadcast, not only a dismissed
     * dialog.
     */
    public enum BluetoothErrorType {
        SEARCH_BLUETOOTH_TIMEOUT,
        BLUETOOTH_ENABLE_ERROR,
        BLUETOOTH_ADAPTER_ERROR,
        NO_CONTEXT,
        SEARCH_BLUETOOTH_CANCEL
    }
    /**
     * Every callback is posted to the main thread. onSearchBluetoothSuccess fires once per newly
     * added device with the whole list so far, onSearchBluetoothOver fires at the end when the
     * list is non-empty, and onSearchBluetoothFailed fires otherwise. The same list instance is
     * passed each time and is cleared when the next search starts.
     */
    public interface SearchBluetoothListener {
        void onSearchBluetoothSuccess(List<BluetoothDevice> lstDevices);
        void onSearchBluetoothFailed(BluetoothErrorType errorType);
        void onSearchBluetoothOver(List<BluetoothDevice> lstDevices);
    }
    private SearchBluetoothListener mSearchBluetoothListener;
    /**
     * Written by _foundReceiver and read by the posted callbacks; contains() rejects a device
     * already present by equals.
     */
    private List<BluetoothDevice> lstDevices = new ArrayList<>();
    /**
     * Upper bound, in seconds, on the worker's wait on mCondition.
     */
    private static final int BLUETOOTH_SEARCH_TIMEOUT = 5;              //搜索超时时间（秒）
    /**
     * True while idle; the worker sets it false just before discovery, and every stopSearch sets
     * it true again.
     */
    private boolean mDiscoveryFinished = true;
    /**
     * Captured once in the constructor; a value containing "zh" picks the Chinese progress text.
     */
    private String localeLanguage = "";
    /**
     * Set true before registering and false if registration throws, so the finally block
     * unregisters only when both registrations went through.
     */
    private boolean hasRegisterReceiver = false;
    /**
     * Runs on the dialog helper's thread or on the thread started by search, never on the main
     * thread here, since it blocks for seconds and reports only through mHandler.
     */
    private Runnable _discoveryWorker = new Runnable() {
        @Override
        public void run() {
            try {
                if (!hasAdapter()) {
                    System.out.println("获取蓝牙设备失败！");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchBluetoothListener != null) {
                                mSearchBluetoothListener.onSearchBluetoothFailed(BluetoothErrorType.BLUETOOTH_ADAPTER_ERROR);
                            }
                        }
                    });
                    return;
                }
                // Local copy of the cached adapter; hasAdapter above has already shown it is not
                // null.
                BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
                if (mBluetoothAdapter.isEnabled() == false) {
                    // enable() only requests the change and returns before the adapter is on,
                    // hence the polling loop below.
                    mBluetoothAdapter.enable();
                }
                Date dtNow = new Date();
                while (mBluetoothAdapter.isEnabled() == false) {
                    // Integer division of elapsed milliseconds: at 3900 ms the quotient is 3 and
                    // polling goes on, so the loop breaks once 4000 ms have passed, checking every
                    // 100 ms.
                    if ((new Date().getTime() - dtNow.getTime()) / 1000 > 3) break;
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mBluetoothAdapter.isEnabled() == false) {
                    System.out.println("蓝牙设备未开启！");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchBluetoothListener != null) {
                                mSearchBluetoothListener.onSearchBluetoothFailed(BluetoothErrorType.BLUETOOTH_ENABLE_ERROR);
                            }
                        }
                    });
                    return;
                }
                // Wakes any worker still waiting from an earlier search before this search resets
                // the flag.
                stopSearch();
                // The list and the flag are reset before the receivers and discovery start, so a
                // device found or a stop that comes early is kept.
                lstDevices.clear();
                mDiscoveryFinished = false;
                try {
                    hasRegisterReceiver = true;
                    IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    getContext().registerReceiver(_discoveryFinishedReceiver, filter);
                    filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    getContext().registerReceiver(_foundReceiver, filter);
                } catch (Exception ee) {
                    hasRegisterReceiver = false;
                    System.out.println("注册蓝牙接收器异常，原因：" + ee.getMessage());
                }
                // Discovery runs asynchronously; devices arrive through _foundReceiver, and the
                // end of discovery through _discoveryFinishedReceiver.
                mBluetoothAdapter.startDiscovery();
                mLock.lock();
                try {
                    // Returns early when stopSearch signals, either from the discovery-finished
                    // broadcast or the dialog's dismiss listener, and does not wait when it already
                    // has; otherwise it waits the full BLUETOOTH_SEARCH_TIMEOUT of 5 seconds. The
                    // lock is held from here until the unlock below.
                    if (!mDiscoveryFinished)
                        mCondition.await(BLUETOOTH_SEARCH_TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    System.out.println("搜索蓝牙时阻塞异常，原因：" + e.getMessage());
                }
                // Read now: the stopSearch below sets the flag before the posted result runs.
                final boolean discoveryFinished = mDiscoveryFinished;
                // lstDevices is read when the posted runnable runs, not at post time. Example: an
                // empty list with discoveryFinished false means the full 5 seconds passed with no
                // stop, giving SEARCH_BLUETOOTH_TIMEOUT.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchBluetoothListener != null) {
                            if( lstDevices == null || lstDevices.isEmpty() ) {
                                if ( discoveryFinished ) {
                                    mSearchBluetoothListener.onSearchBluetoothFailed(BluetoothErrorType.SEARCH_BLUETOOTH_CANCEL);
                                } else {
                                    mSearchBluetoothListener.onSearchBluetoothFailed(BluetoothErrorType.SEARCH_BLUETOOTH_TIMEOUT);
                                }
                            } else {
                                mSearchBluetoothListener.onSearchBluetoothOver(lstDevices);
                            }
                        }
                    }
                });
                // Marks the search finished so isScanning returns false from here on.
                stopSearch();
                mLock.unlock();
                // After a timeout, discovery may still be running and is cancelled here.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
            } catch (Exception e) {
                // Enabling or discovery can throw, e.g. without the Bluetooth permission; the
                // search is marked finished and the listener still gets a result.
                System.out.println("搜索蓝牙线程异常，原因：" + e.getMessage());
                stopSearch();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchBluetoothListener != null) {
                            mSearchBluetoothListener.onSearchBluetoothFailed(BluetoothErrorType.BLUETOOTH_ADAPTER_ERROR);
                        }
                    }
                });
            } finally {
                try {
                    // Runs on every path after registration, including early returns, so the
                    // receivers do not outlive the search.
                    if ( hasRegisterReceiver ) {
                        getContext().unregisterReceiver(_foundReceiver);
                        getContext().unregisterReceiver(_discoveryFinishedReceiver);
                    }
                } catch (Exception ee) {
                    System.out.println("卸载蓝牙接收器异常，原因：" + ee.getMessage());
                }
            }
        }
    };

    /**
     * Delivered on the main thread; devices without a name are skipped, and each new one triggers
     * an onSearchBluetoothSuccess post.
     */
    private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent == null ) return;
            BluetoothDevice _device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if( _device == null  || _device.getName() == null || _device.getName().isEmpty() ) return;
            if( lstDevices.contains(_device)) return;
            lstDevices.add(_device);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSearchBluetoothListener != null) {
                        mSearchBluetoothListener.onSearchBluetoothSuccess(lstDevices);
                    }
                }
            });
        }
    };

    /**
     * Ends the worker's wait early when the system reports that discovery is over.
     */
    private BroadcastReceiver _discoveryFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSearch();
        }
    };
    /**
     * The worker checks the flag and awaits while holding this lock, and stopSearch sets the flag
     * and signals under it, so a stop cannot slip in between the check and the wait.
     */
    private Lock mLock = new ReentrantLock();
    private Condition mCondition = mLock.newCondition();
    /**
     * Stores whatever the util returns for the given context; a null here makes search report
     * NO_CONTEXT.
     */
    private void setContext(Context context) {
        mContext = ixvodorPrinterCommonUtil.getApplicationContext(context);
    }
    private Context getContext() {
        return mContext;
    }
    /**
     * Bound to the main looper; every listener callback is posted here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public BluetoothSearchHelper() {
        localeLanguage = Locale.getDefault().getLanguage();
    }

    public Boolean hasAdapter() {
        return getBluetoothAdapter() != null;
    }

    public boolean isEnabled() {
        return getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled();
    }

    /**
     * On API 18 and up with a context, asks BluetoothManager; otherwise, or if that gives null,
     * falls back to getDefaultAdapter. A null result is not cached, so the next call tries again.
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter() {
        if( mBluetoothAdapter == null ) {
            if ( getContext() != null && Build.VERSION.SDK_INT >= 18 ) {
                BluetoothManager manager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                if(manager != null) {
                    mBluetoothAdapter = manager.getAdapter();
                }
            }
            if ( mBluetoothAdapter == null ) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        return mBluetoothAdapter;
    }

    /**
     * True from the worker's reset until the next stopSearch call.
     */
    public boolean isScanning() {
        return !mDiscoveryFinished;
    }

    public enum SearchType {
        Search,                         //在带“取消”按钮的进度框中搜索
        SearchByThread                  //在新线程中搜索，不显示进度框
    }

    /**
     * Returns at once; results come later through the listener, which replaces any listener from
     * an earlier call. A null searchType throws inside the switch and is only logged, with no
     * callback.
     */
    public void search(Context context, SearchBluetoothListener listener, SearchType searchType) {
        mSearchBluetoothListener = listener;
        setContext(context);
        try {
            if ( getContext() == null ) {
                System.out.println("启动蓝牙SPP搜索失败，Context为null！");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchBluetoothListener != null) {
                            mSearchBluetoothListener.onSearchBluetoothFailed(BluetoothErrorType.NO_CONTEXT);
                        }
                    }
                });
                return;
            }
            switch (searchType) {
                case Search:
                    // The dismiss listener cancels discovery and calls stopSearch, so closing the
                    // dialog ends the worker's wait; with no devices found, that yields
                    // SEARCH_BLUETOOTH_CANCEL.
                    ixvodorPrinterAsyncProgress.progressRingShowCancelButton(getContext(), mHandler,
                            "", (localeLanguage.contains("zh")?"正在搜索...":"Searching..."), "", "",
                            _discoveryWorker, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                                mBluetoothAdapter.cancelDiscovery();
                            }
                            stopSearch();
                        }
                    }, null);
                    break;
                default:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The thread gets a looper, which is quit once the search ends, so
                            // Looper.loop() returns at once and the thread ends.
                            Looper.prepare();
                            _discoveryWorker.run();
                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                    }).start();
                    break;
            }
        } catch (Exception e) {
            System.out.println("搜索蓝牙设备列表异常，原因：" + e.getMessage());
        }
    }

    /**
     * Sets the flag and wakes every waiter under the lock; repeated calls just keep the flag true.
     */
    public void stopSearch() {
        mLock.lock();
        mDiscoveryFinished = true;
        mCondition.signalAll();
        mLock.unlock();
    }

    /**
     * Only requests the change when the adapter is off; the adapter turns on asynchronously after
     * this returns.
     */
    public void openBluetooth() {
        if ( getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled() == false) {
            getBluetoothAdapter().enable();
        }
    }

    /**
     * Only requests the change when the adapter is on; it turns off asynchronously.
     */
    public void closeBluetooth() {
        if ( getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled() == true) {
            getBluetoothAdapter().disable();
        }
    }
}
