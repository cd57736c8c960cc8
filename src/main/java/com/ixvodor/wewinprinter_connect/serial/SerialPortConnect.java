/*
 * Connects to a separate printer service app through Android service binding and exposes its state
 * to callers. doBindService first checks that the service is present with hasBoundedService, then
 * binds with a ServiceConnection. When the connection arrives, onServiceConnected fills iService
 * and printerName, sets isServiceConnected and registers a myClient callback that shows service
 * messages as long toasts. The caller's ISerialPortConnectionInterface gets
 * OnSerialPortConnectStart at each attempt, then OnSerialPortConnectOver with the result; it also
 * gets false when the service disconnects. isSerialPortWorking and unBindService only touch the
 * service while isServiceConnected is true, so they depend on a prior successful connection.
 */
package com.ixvodor.wewinprinter_connect.serial;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvodor.wewinprinter2015_interface.IPrinterClient;
import com.ixvodor.wewinprinter2015_interface.IPrinterService;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterMessageBox;

import java.util.List;

/**
 * 串口连接
 */
public class SerialPortConnect {

    /**
     * Binder proxy to the remote service; set in onServiceConnected and cleared to null in
     * onServiceDisconnected.
     */
    private IPrinterService iService = null;
    /**
     * Set true after a connection yields a service proxy and cleared on disconnect; guards both
     * unbinding and the working query.
     */
    private boolean isServiceConnected = false;
    /**
     * Empty until a connection supplies a name; falls back to "H50_SerialPort" when the service
     * returns null or blank, or the call throws.
     */
    private String printerName = "";
    private Context mContext;
    /**
     * Listener from the latest doBindService call; the ServiceConnection reports to whatever
     * listener is stored when its callbacks run.
     */
    private ISerialPortConnectionInterface iSerialPortConnectionInterface;

    private Context getContext() {
        return this.mContext;
    }

    public void setContext(Context mContext) {
        // Keeps the context returned by the util's getApplicationContext; binding, unbinding and
        // the service lookup all use it, and a null here makes each of them stop early.
        this.mContext = ixvodorPrinterCommonUtil.getApplicationContext(mContext);
    }

    public SerialPortConnect(Context mContext) {
        setContext(mContext);
    }

    /**
     * 获取打印服务引用
     */
    public IPrinterService getService() {
        return this.iService;
    }

    public String getPrinterName() {
        return this.printerName;
    }

    /**
     * ISerialPortConnectionInterface:客户端串口连接接口
     */
    public interface ISerialPortConnectionInterface {
        void OnSerialPortConnectStart();

        void OnSerialPortConnectOver(boolean result);
    }


    /**
     * 连接本地打印服务
     */
    public void doBindService(ISerialPortConnectionInterface serialPortConnectionInterface) {
        // Stored before the start callback so the asynchronous connection callbacks later report
        // to this listener.
        this.iSerialPortConnectionInterface = serialPortConnectionInterface;
        if (this.iSerialPortConnectionInterface != null) {
            this.iSerialPortConnectionInterface.OnSerialPortConnectStart();
        }
        try {
            if (getContext() != null) {
                // Binding is attempted only if a service with this class name shows up among the
                // first 100 running services (from Android 8.0 on: among the installed services
                // that answer the action of the same name); otherwise no bind is made.
                if (hasBoundedService("com.ixvodor.wewinprinter.service.ixvodorPrinterService")) {
                    // The constructor's action is replaced at once by setAction; with setPackage
                    // the intent becomes explicit, which bindService requires for services since
                    // Android 5.0.
                    Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                    intent.setAction("com.ixvodor.wewinprinter.service.ixvodorPrinterService");
                    intent.setPackage("com.ixvodor.wewinprinter.service");
                    // On success the outcome arrives later through serviceConnection, so the
                    // method returns without reporting; failed binds, missing services, a null
                    // context and exceptions all fall through to OnSerialPortConnectOver(false).
                    if (getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                        System.out.println("获取串口服务成功！");
                        return;
                    }
                    System.out.println("获取串口服务失败！");
                } else {
                    System.out.println("获取串口服务失败，原因：服务未启动或不存在！");
                }
            } else {
                System.out.println("获取串口服务失败，原因：Context为null！");
            }
        } catch (Exception e) {
            System.out.println("获取串口服务失败，原因：" + e.getMessage());
        }
        if (this.iSerialPortConnectionInterface != null) {
            this.iSerialPortConnectionInterface.OnSerialPortConnectOver(false);
        }
    }

    /**
     * Binder callback object handed to the service so it can push text back to this app.
     */
    class myClient extends IPrinterClient.Stub {
        private Context context;

        private myClient(Context context) {
            this.context = context;
        }

        @Override
        public void callIxvodorPrinterClient(String jsonStr) throws RemoteException {
            // A null context or an empty message shows no toast.
            if (this.context != null && jsonStr.length() > 0) {
                ixvodorPrinterMessageBox.ToastMessage(jsonStr, this.context, ixvodorPrinterMessageBox.timeType.longTime);
            }
        }
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // asInterface wraps the binder in a proxy, or returns null for a null binder,
                // which leads to the failure message below.
                iService = IPrinterService.Stub.asInterface(service);
                if (iService != null) {
                    try {
                        // Failures in the name lookup are absorbed here so they don't cancel the
                        // connection; for example, a name of " " trims to empty and becomes
                        // "H50_SerialPort".
                        printerName = iService.getPrinterName();
                        if (printerName == null || printerName.trim().isEmpty()) {
                            printerName = "H50_SerialPort";
                        }
                    } catch (Exception ex) {
                        printerName = "H50_SerialPort";
                    }
                    isServiceConnected = true;
                    //注册客户端接口
                    iService.register(new myClient(getContext()));
                    System.out.println("连接串口成功！");
                    if (iSerialPortConnectionInterface != null) {
                        iSerialPortConnectionInterface.OnSerialPortConnectOver(true);
                    }
                    return;
                }
                System.out.println("连接串口失败，未获取到串口服务！");
            } catch (RemoteException e) {
                System.out.println("连接串口失败，原因：" + e.getMessage());
            }
            if (iSerialPortConnectionInterface != null) {
                iSerialPortConnectionInterface.OnSerialPortConnectOver(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs when the service's process goes away; the listener treats this as a failed
            // connection, and isSerialPortWorking returns false from then on.
            iService = null;
            isServiceConnected = false;
            if (iSerialPortConnectionInterface != null) {
                iSerialPortConnectionInterface.OnSerialPortConnectOver(false);
            }
        }
    };

    /**
     * 断开与打印服务的连接
     */
    public void unBindService() {
        if (getContext() == null) {
            System.out.println("断开串口打印服务失败，Context为null！");
            return;
        }

        try {
            // Skips unbinding when no connection has been made.
            if (isServiceConnected) {
                getContext().unbindService(serviceConnection);
            }
        } catch (Exception e) {
            System.out.println("断开打印服务异常，原因：" + e.getMessage());
        }
    }

    /**
     * 串口是否正在工作
     */
    public boolean isSerialPortWorking() {
        try {
            if (iService != null && isServiceConnected) {
                // A result of -1 counts as idle and any other value as working; a failing call is
                // printed and treated as idle.
                return iService.queryWorkingDev() != -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 判断服务是否启动
     */
    private boolean hasBoundedService(String serviceName) {
        if (getContext() == null) {
            System.out.println("判断服务是否存在失败，Context为null！");
            return false;
        }

        // Since Android 8.0 the running-services list holds only this app's own services, so
        // another app's service is looked up by its action among the installed ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With flags 0 this matches any installed service that declares the action, whether it
            // is running or not.
            return !getContext().getPackageManager().queryIntentServices(new Intent(serviceName), 0).isEmpty();
        }
        ActivityManager myManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 entries are checked, and the match uses the class name alone, not the
        // package.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            if (serviceName.equals(runningService.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
