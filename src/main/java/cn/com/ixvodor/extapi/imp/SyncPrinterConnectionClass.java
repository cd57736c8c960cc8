/*
 * Listens for printer connection events and either starts printing or reports a failure through
 * the print callback. Unless the callback is a SyncPrintLabelCallbackClass, the constructor shows
 * a blocking progress dialog while connecting. A three-second timer makes that dialog cancelable
 * if no event arrives in time. A successful connection triggers doOperatePrinter, either directly
 * or posted to the main thread, while a failed one reports connectError.
 */
package cn.com.ixvodor.extapi.imp;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import cn.com.ixvodor.extapi.toast.ToastUtils;
import cn.com.ixvodor.extapi.ui.AsyncProgressDialog;
import cn.com.ixvodor.extapi.ui.UIUtils;
import cn.com.ixvodor.extapi.universal.WwCommon;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

public final class SyncPrinterConnectionClass implements ixvodorPrinterOperateAPI.IPrinterConnectionInterface {
    private ProgressDialog progressDialog;
    private Context context;
    private ixvodorPrinterOperateAPI operateApi;
    private IPrintLabelCallback iPrintLabelCallback;
    /**
     * Created only in the same branch as progressDialog, so a non-null dialog always comes with a
     * non-null timer.
     */
    private CountDownTimer countTimer;

    public SyncPrinterConnectionClass(ixvodorPrinterOperateAPI operateApi, Context context, IPrintLabelCallback iPrintLabelCallback) {
        this.operateApi = operateApi;
        this.context = context;
        this.iPrintLabelCallback = iPrintLabelCallback;
        if (context != null) {
            if (UIUtils.isContextExisted(context)) {
                // The synchronous callback type never gets a dialog, so later dialog handling is
                // skipped for it as well.
                if (!(iPrintLabelCallback instanceof SyncPrintLabelCallbackClass)) {
                    progressDialog = AsyncProgressDialog.initProcessDialog(context, "连接打印机...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Runs 3000 ms with 1000 ms ticks. Only onFinish does any work.
                    countTimer = new CountDownTimer(1000 * 3, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            // The dialog stays open but can now be dismissed by the user. A toast
                            // says the wait has timed out.
                            progressDialog.setCancelable(true);
                            ToastUtils.show("进度框弹出超时，可手动取消");
                        }
                    };
                    countTimer.start();
                }
            }
        }
    }

    @Override
    public void OnPrinterConnectionChangeListener(boolean isConnected, Object printerExtInfo) {
        // The dialog and its timer are cleared first, whatever the outcome of the connection.
        if (progressDialog != null) {
            if (UIUtils.isContextExisted(context) && context != null) {
                if (!(this.iPrintLabelCallback instanceof SyncPrintLabelCallbackClass)) {
                    progressDialog.dismiss();
                    countTimer.cancel();
                }
            }
        }
        if (isConnected) {
            // If the serial link is already busy, the new connection is closed and printingError
            // is reported instead of printing.
            if (operateApi.isSerialWorking()) {
                operateApi.doCloseConnection();
                if (iPrintLabelCallback != null)
                    iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.printingError);
            } else {
                if (printerExtInfo != null) {
                    if (printerExtInfo instanceof WifiInfo) {
                        WifiInfo ssid = (WifiInfo) printerExtInfo;
                        ToastUtils.show("WIFI连接(" + ssid.getSSID() + ")成功");
                    } else if (printerExtInfo instanceof BluetoothDevice) {
                        BluetoothDevice device = (BluetoothDevice) printerExtInfo;
                        String name = device.getName();
                        ToastUtils.show("蓝牙连接(" + name + ")成功");
                    }
                }
                // The synchronous callback runs the print on the calling thread. Any other
                // callback has the print posted to the main looper.
                if (this.iPrintLabelCallback instanceof SyncPrintLabelCallbackClass) {
                    operateApi.doOperatePrinter(context);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            operateApi.doOperatePrinter(context);
                        }
                    });
                }
            }
        } else {
            // A failed connection is toasted and reported as connectError to the callback, if one
            // is set.
            ToastUtils.show("打印机连接失败");
            if (iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.connectError);
        }
    }

    @Override
    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
        ToastUtils.show("连接断开，原因:" + reason);
        // Dismisses the dialog only if it is still showing, since a connection event may already
        // have closed it.
        if (progressDialog != null) {
            if (UIUtils.isContextExisted(context) && context != null) {
                if (!(this.iPrintLabelCallback instanceof SyncPrintLabelCallbackClass)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        countTimer.cancel();
                    }
                }
            }
        }
    }
}
