/*
 * Wraps one shared ixvodorPrinterOperateAPI object in a process-wide singleton that searches for
 * printers, connects to them, sends single settings and prints lists of Label or Bitmap objects.
 * Callers first get the instance through getInstance, whose context is then used by Wi-Fi lookups,
 * searches and dialogs. Each print request goes through createLabelList and then asyncPrint, which
 * picks a connection type and hands off either to the PrinterW10/PrinterH50 objects or to
 * commonPrint. commonPrint registers callback objects on the API and then either opens a
 * connection or starts printing. syncPrint blocks on a semaphore around asyncPrint, and
 * previewPrint shows a dialog first; the public static flags are read during these calls, so set
 * them beforehand.
 */
package cn.com.ixvodor.extapi.universal;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.com.ixvodor.extapi.bitmap.BitmapUtils;
import cn.com.ixvodor.extapi.crash.CrashHandler;
import cn.com.ixvodor.extapi.declare.PrinterH50;
import cn.com.ixvodor.extapi.declare.PrinterW10;
import cn.com.ixvodor.extapi.imp.IBluetoothDeviceSelectedCallback;
import cn.com.ixvodor.extapi.imp.IPrintLabelCallback;
import cn.com.ixvodor.extapi.imp.IPrintPieceLabelCallback;
import cn.com.ixvodor.extapi.imp.IPrintPreviewCallback;
import cn.com.ixvodor.extapi.imp.IPrintSetCallback;
import cn.com.ixvodor.extapi.imp.OperatePrinterThreadClass;
import cn.com.ixvodor.extapi.imp.SetLabelParamThreadClass;
import cn.com.ixvodor.extapi.imp.SyncPrintLabelCallbackClass;
import cn.com.ixvodor.extapi.imp.SyncPrinterConnectionClass;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.permissions.PermissionsChecker;
import cn.com.ixvodor.extapi.toast.ApplicationUtil;
import cn.com.ixvodor.extapi.toast.ToastUtils;
import cn.com.ixvodor.extapi.ui.BluetoothDeviceDialog;
import cn.com.ixvodor.extapi.ui.PreviewDialog;
import cn.com.ixvodor.extapi.ui.UIUtils;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Every method works on the single operateApi, so registering a listener in one method replaces
 * whatever listener another method registered earlier.
 */
public class WwPrintUtils {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile WwPrintUtils instance = null;
    /**
     * Static and replaced on every getInstance call, so later searches, Wi-Fi lookups and dialogs
     * all use the most recently passed context.
     */
    private static Context context;
    private static final String version = "0.1.11";
    /**
     * Shared by every connection and print path; its isConnected, isPrinting and isSerialWorking
     * state decides which branch each method takes.
     */
    private ixvodorPrinterOperateAPI operateApi;
    /**
     * Used directly by w10Print and closed by closeConnection.
     */
    private PrinterW10 w10;
    /**
     * Used directly by h50OldPrint and closed by closeConnection.
     */
    private PrinterH50 h50;

    public static boolean ifDebug = false;
    /**
     * 是否在UI上显示打印批次编辑框（默认：false），请在调用打印方法前设置
     */
    public static boolean ifShowPrintCountEdit = false;
    /**
     * 打印时未连接是否弹出已绑定蓝牙设备列表，请在调用打印方法前设置
     */
    public static boolean ifShowBluetoothList = false;
    //是否取消根据打印方向自动切换开关
    public static boolean cancelAlignmentAutoSwitch = true;
    //自动切换后，预览样式是否跟随打印方向，请在调用打印方法前设置
    public static boolean previewFollowPaperDirection = true;

    /**
     * Always returns unknow; the real type is chosen on each print call from the stored Wi-Fi
     * device and the bound device.
     */
    @Deprecated
    public WwCommon.ConnectType getConnectType(){
        return WwCommon.ConnectType.unknow;
    }

    /**
     * Ignores the argument and only returns the singleton, so the call can still be chained.
     */
    @Deprecated
    public WwPrintUtils setConnectType(WwCommon.ConnectType type){
        return instance;
    }

    /**
     * Given in seconds and multiplied by 1000 at each use, so every timed connection attempt
     * passes 5000 ms.
     */
    private static final int CONNECT_DEVICE_TIMEOUT = 5;

    /**
     * Read when commonPrint runs, so it must be set before a print call to receive per-piece
     * events; it stays null if never set.
     */
    private IPrintPieceLabelCallback iPrintPieceLabelCallback;

    /**
     * Only the first getInstance call runs this, so only that call's context reaches the crash
     * handler and the permission checker. Toast setup is posted to the main thread's queue, so it
     * runs after the constructor returns rather than inline.
     */
    private WwPrintUtils(Context appContext){
        //初始化Api
        if(operateApi == null){
            operateApi = ixvodorPrinterOperateAPI.getInstance(appContext);
            operateApi.setOutputDebugMessage(false);
        }
        if (w10==null) {
            w10 = new PrinterW10();
        }
        if (h50==null) {
            h50 = new PrinterH50();
        }
        //初始化全局异常处理类
        CrashHandler.getInstance().init(appContext);
        //权限检查类初始化
        PermissionsChecker.getInstance().init(appContext);
        //toast初始化
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.init(ApplicationUtil.application());
            }
        });
    }

    /**
     * If instance is still null after the unlocked check, the synchronized block checks again, so
     * only one thread builds it. The context assignment happens before either check, so it updates
     * the static context even when the instance already exists.
     */
    public static WwPrintUtils getInstance(Context appContext){
        context = appContext;
        if (instance == null){
            synchronized (WwPrintUtils.class){
                if (instance == null){
                    instance = new WwPrintUtils(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * 检验连接设备类型
     */
    private WwCommon.ConnectType autoConnectType(){
        // Wi-Fi is chosen only when the stored Wi-Fi device is a non-empty String; an empty string
        // or a non-String object falls back to Bluetooth, so the result is never anything but wifi
        // or bluetooth.
        Object device = WwBoundDeviceUtils.getWwWifiDevice(context).getDevice();
        if(device instanceof String){
            String ip = (String) device;
                if(ip != null && !"".equals(ip)){
                    System.out.println("使用WIFI连接，进行打印");
                    return WwCommon.ConnectType.wifi;
                }
            System.out.println("使用蓝牙连接，进行打印");
            return WwCommon.ConnectType.bluetooth;
        }else{
            System.out.println("使用蓝牙连接，进行打印");
            return WwCommon.ConnectType.bluetooth;
        }
    }

    /**
     * 单独设置黑度（只建立连接，设置黑度，不打印）
     * @param darkness
     * @param iPrintSetCallback
     */
    public void singleSetDarkness(final int darkness,final IPrintSetCallback iPrintSetCallback){
        // When not connected, the listener is registered before doOpenConnection so the connect
        // event reaches it, and the darkness command and result callback then run from that
        // listener, not from this call.
        if(!operateApi.isConnected()){
            operateApi.setIPrinterConnectionInterface(new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                @Override
                public void OnPrinterConnectionChangeListener(boolean isConnected, Object obj) {
                    if(isConnected){
                        operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateDarkness,darkness);
                        if(iPrintSetCallback != null)
                            iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.darknessSetSuccess);
                    }else{
                        ToastUtils.show("打印机连接失败");
                        if(iPrintSetCallback != null)
                            iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.darknessSetfailed);
                    }
                }
                @Override
                public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
                    ToastUtils.show("连接断开，原因:"+reason);
                }
            });
            //获取连接类型（AUTO模式）
            WwCommon.ConnectType connectType = autoConnectType();
            // Because autoConnectType only returns bluetooth or wifi, the failure branch is
            // reached only when Wi-Fi is chosen while context is null.
            if(connectType == WwCommon.ConnectType.bluetooth){
                operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth,
                        WwBoundDeviceUtils.getWwBoundDevice().getDevice(),
                        CONNECT_DEVICE_TIMEOUT*1000);
            }else if(connectType == WwCommon.ConnectType.wifi && context != null) {
                operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi,
                        WwBoundDeviceUtils.getWwWifiDevice(context).getDevice(),
                        CONNECT_DEVICE_TIMEOUT*1000);
            }else{
                ToastUtils.show("黑度设置失败");
                if(iPrintSetCallback != null)
                    iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.darknessSetfailed);
            }
        }else{
            // When already connected, the command is sent and success is reported at once, without
            // waiting for any reply from the printer.
            operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateDarkness,darkness);
            if(iPrintSetCallback != null)
                iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.darknessSetSuccess);
        }
    }

    /**
     * 单独设置切刀（只建立连接，设置切刀对应的功能选项，不打印）
     * @param cutOption
     * @param iPrintSetCallback
     */
    public void singleSetCutOption(final WwCommon.CutOption cutOption, final IPrintSetCallback iPrintSetCallback){
        // Same connect-then-act flow as singleSetDarkness. Option0 sends the tear-paper command,
        // Option1 sends the manual-cut command, and any other option sends nothing but still
        // reports cutOptionSetSuccess.
        if(!operateApi.isConnected()) {
            operateApi.setIPrinterConnectionInterface(new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                @Override
                public void OnPrinterConnectionChangeListener(boolean isConnected, Object obj) {
                    if (isConnected) {
                        //切刀操作
                        if(cutOption == WwCommon.CutOption.Option0) {
                            operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateTearPaper,0);
                        }else if(cutOption == WwCommon.CutOption.Option1) {
                            operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateManualCuttingPaper,0);
                        }
                        if(iPrintSetCallback != null)
                            iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.cutOptionSetSuccess);
                    }else{
                        ToastUtils.show("打印机连接失败");
                        if(iPrintSetCallback != null)
                            iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.cutOptionSetfailed);
                    }
                }
                @Override
                public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
                    ToastUtils.show("连接断开，原因:"+reason);
                }
            });
            //获取连接类型（AUTO模式）
            WwCommon.ConnectType connectType = autoConnectType();
            if(connectType == WwCommon.ConnectType.bluetooth){
                operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth,
                        WwBoundDeviceUtils.getWwBoundDevice().getDevice(),
                        CONNECT_DEVICE_TIMEOUT*1000);
            }else if(connectType == WwCommon.ConnectType.wifi && context != null) {
                operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi,
                        WwBoundDeviceUtils.getWwWifiDevice(context).getDevice(),
                        CONNECT_DEVICE_TIMEOUT*1000);
            }else{
                ToastUtils.show("切刀设置失败");
                if(iPrintSetCallback != null)
                    iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.cutOptionSetfailed);
            }
        }else{
            //切刀操作
            if(cutOption == WwCommon.CutOption.Option0) {
                operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateTearPaper,0);
            }else if(cutOption == WwCommon.CutOption.Option1) {
                operateApi.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateManualCuttingPaper,0);
            }
            if(iPrintSetCallback != null)
                iPrintSetCallback.OnSetResultEvent(WwCommon.SetResult.cutOptionSetSuccess);
        }
    }

    /**
     * 断开当前连接
     */
    public void closeConnection(){
        // Closes the API connection and both dedicated printer objects, whichever one was in use.
        operateApi.doCloseConnection();
        w10.Close();
        h50.Close();
    }

    /**
     * 搜索蓝牙设备
     * @param searchBluetoothListener
     */
    public void searchDevice(BluetoothSearchHelper.SearchBluetoothListener searchBluetoothListener){
        // Without fine-location permission, a toast is shown and the listener is never called.
        if (PermissionsChecker.getInstance().lacksPermissions("android.permission.ACCESS_FINE_LOCATION")) {
            ToastUtils.show("蓝牙搜索，需要开启定位权限");
            return;
        }
        operateApi.doSearchBluetooth(context,searchBluetoothListener);
    }

    /**
     * 搜索局域网WIFI设备
     * @param searchWifiListener
     */
    public void searchDevice(WifiSearchHelper.SearchWifiListener searchWifiListener){
        // Same permission gate as the Bluetooth search, but the search goes through the Wi-Fi
        // helper.
        if (PermissionsChecker.getInstance().lacksPermissions("android.permission.ACCESS_FINE_LOCATION")) {
            ToastUtils.show("WIFI搜索，需要开启定位权限");
            return;
        }
        operateApi.doSearchWifi(context,searchWifiListener);
    }

    /**
     * 连接指定设备
     * @param printerType
     * @param paramObj
     * @param connectionInterface
     */
    public void connectDevice(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printerType, Object paramObj, ixvodorPrinterOperateAPI.IPrinterConnectionInterface connectionInterface){
        // Only the bluetooth and wifi types act; for any other type, such as serialport, nothing
        // is opened and the listener is never registered or called. This path uses the
        // doOpenConnection overload that takes no timeout.
        if (PermissionsChecker.getInstance().lacksPermissions("android.permission.ACCESS_FINE_LOCATION")) {
            ToastUtils.show("连接打印机，需要开启定位权限");
            return;
        }
        if (printerType.equals(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth)) {
            operateApi.setIPrinterConnectionInterface(connectionInterface);
            operateApi.doOpenConnection(printerType,paramObj);
        }else if(printerType.equals(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi)){
            operateApi.setIPrinterConnectionInterface(connectionInterface);
            operateApi.doOpenConnection(printerType,paramObj);
        }
    }

    /*--------------------------------同步打印操作-----------------------------------*/

    public WwCommon.PrintResult syncPrint(Object object){
        // Prints one copy of each label.
        return this.syncPrint(1,object);
    }

    /**
     * Returns printError at once when the device-choice dialog would be needed, because the
     * calling thread is about to block and no choice could be made.
     */
    private WwCommon.PrintResult syncPrint(int count,Object object){
        if(ifShowBluetoothList && !operateApi.isConnected()){
            System.out.println("同步打印请使用配对方式，无法弹出设备选出框：设置ifShowBluetoothList=false");
            return WwCommon.PrintResult.printError;
        }
        // Starts with zero permits, so acquire blocks until a permit is released; the callback
        // object is the only other holder of this semaphore. An interrupt ends the wait with
        // unknowError.
        final Semaphore semaphore = new Semaphore(0);
        SyncPrintLabelCallbackClass callback = new SyncPrintLabelCallbackClass(semaphore);
        this.asyncPrint(count,object,callback);
        try {
            semaphore.acquire();//申请
        } catch (InterruptedException e) {
            e.printStackTrace();
            ToastUtils.show("未知异常"+e.getMessage());
            return WwCommon.PrintResult.unknowError;
        }
        return callback.getPrintResult();
    }

    /*--------------------------------异步打印操作-----------------------------------*/

    /**
     * 对外Api,异步打印，展示预览对话框
     * @param object 打印对象（ArrayList，元素为Bitmap或Label）
     * @param iPrintLabelCallback 需要接收打印结果是请实现并传入,不需要直接传null
     */
    public void previewPrint(final Object object, final IPrintLabelCallback iPrintLabelCallback){
        // The list is built on the caller's thread only to check the input and feed the preview;
        // the dialog itself runs on the main thread.
        final List<Object> labelList = createLabelList(object);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(context != null && UIUtils.isContextExisted(context) && labelList != null) {
                    PreviewDialog.getInstance(context).preview(labelList, new IPrintPreviewCallback() {
                        @Override
                        public void OnPrintAction(int count) {
                            // Passes the original object rather than labelList, so createLabelList
                            // runs again, and uses the copy count chosen in the dialog. Cancelling
                            // does nothing, and the result callback is never invoked.
                            asyncPrint(count,object,iPrintLabelCallback);
                        }

                        @Override
                        public void OnCancelAction() {
                            //操作取消，用户取消了本次预览，放弃打印
                        }
                    });
                }else{
                    ToastUtils.show("预览异常-context或者labelList为null");
                    if(iPrintLabelCallback != null)
                        iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.previewError);
                }
            }
        });
    }

    public void setiPrintPieceLabelCallback(IPrintPieceLabelCallback iPrintPieceLabelCallback) {
        this.iPrintPieceLabelCallback = iPrintPieceLabelCallback;
    }

    /**
     * 对外Api,异步打印
     * @param object 打印对象（ArrayList，元素为Bitmap或Label）
     * @param iPrintLabelCallback 需要接收打印结果是请实现并传入,不需要直接传null
     */
    public void asyncPrint(Object object, final IPrintLabelCallback iPrintLabelCallback){
        // Prints one copy; only preview and syncPrint reach the overload that takes a count.
        this.asyncPrint(1,object,iPrintLabelCallback);
    }
    private void asyncPrint(int count,Object object, final IPrintLabelCallback iPrintLabelCallback){
        // Refuses the job while the API is printing or serial work is running, and reports
        // printingError instead of queuing it.
        if(!operateApi.isPrinting() && !operateApi.isSerialWorking()) {
            final List<Object> labelList = createLabelList(object);
            if(labelList == null){
                ToastUtils.show("创建标签异常-labelList为null");
                if(iPrintLabelCallback != null)
                    iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.createLabelError);
                return;
            }
            //获取连接类型（AUTO模式）
            WwCommon.ConnectType connectType = autoConnectType();
            // A configured Wi-Fi device takes priority. Otherwise the bound device's own type
            // decides the route, which may be w10, h50_old, serialport, bluetooth or unknow.
            if(connectType != WwCommon.ConnectType.wifi)//没有配置WIFI才走手动选择
                connectType = WwBoundDeviceUtils.getWwBoundDevice().getConnectType();
            if(connectType == WwCommon.ConnectType.unknow){
                ToastUtils.show("连接设备异常-未知设备，请先在系统设置连接打印机");
                if(iPrintLabelCallback != null)
                    iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.connectDeviceError);
                return;
            }
            // The w10 and h50_old paths skip operateApi and print on the calling thread, so their
            // callback fires before asyncPrint returns.
            if(connectType == WwCommon.ConnectType.w10){
                w10Print(count,labelList,iPrintLabelCallback);
                return;
            }
            if(connectType == WwCommon.ConnectType.h50_old){
                h50OldPrint(count,labelList,iPrintLabelCallback);
                return;
            }
            // serialport, bluetooth and wifi all end in commonPrint and differ only in the printer
            // type and the device object passed.
            if(connectType == WwCommon.ConnectType.serialport) {
                serialportPrint(count,labelList,iPrintLabelCallback);
                return;
            }
            if(connectType == WwCommon.ConnectType.bluetooth) {
                bluetoothSppPrint(count,labelList,iPrintLabelCallback);
                return;
            }
            if(connectType == WwCommon.ConnectType.wifi) {
                wifiPrint(count,labelList,iPrintLabelCallback);
                return;
            }
        }else{
            ToastUtils.show("打印机被占用（或正在打印）");
            if(iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.printingError);
        }
    }

    /*--------------------------------对象转换List<Object>-----------------------------------*/

    private List<Object> createLabelList(Object object){
        // Only an ArrayList is unpacked; any other object, such as a single Label, leaves the list
        // empty and yields null. For example, [Label 40x30, Label 0x30, a String] keeps only the
        // first item and shows two toasts. Null tells callers to report createLabelError or
        // previewError.
        if(object == null){
            ToastUtils.show("初始调用===============>null");
            return null;
        }
        List<Object> labelList = new ArrayList<>();
        //获取对象：标签List
        if(object instanceof ArrayList){
            ArrayList labels = (ArrayList) object;
            for(Object obj:labels){
                if(obj instanceof Label){
                    Label label = (Label) obj;
                    if(label.getLabelWidth() > 0 && label.getLabelHeight() > 0 )
                        labelList.add(label);
                    else
                        ToastUtils.show("有标签宽度或者高度<=0");
                }else if(obj instanceof Bitmap){
                    Bitmap bitmap = (Bitmap) obj;
                    if(bitmap != null)
                        labelList.add(bitmap);
                    else
                        ToastUtils.show("有空图片");
                }else{
                    ToastUtils.show("打印模块支持bitmap和Label数组");
                }
            }
        }
        if(labelList.size() < 1){
            ToastUtils.show("初始调用===============> 数量 0");
            return null;
        }
        return labelList;
    }

    /*--------------------------------不同打印类型打印-----------------------------------*/

    private void w10Print(int count,List<Object> labelList,final IPrintLabelCallback iPrintLabelCallback){
        // Renders the labels at the Dots8 value, in colour and not rotated. A LabelPrint return of
        // 3 counts as success and any other value as printError; the error toast is shown only
        // when a callback is given.
        int w10DPI = WwCommon.DPIDots.Dots8.getValue();
        boolean w10BlackAndWhite = false;
        boolean w10Horizontal = false;
        List<Bitmap> printList = BitmapUtils.createLabelBitmap(labelList,w10DPI,w10BlackAndWhite,w10Horizontal);
        if(printList != null && printList.size() >= 1){
            int backValue = w10.LabelPrint(printList,count);
            if(iPrintLabelCallback != null){
                //打印结果
                if(backValue == 3){
                    iPrintLabelCallback.OnPrintSuccessEvent();
                }else{
                    ToastUtils.show("W10打印异常");
                    iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.printError);
                }
            }
        }else{
            ToastUtils.show("W10创建标签异常");
            if(iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.createLabelError);
        }
    }

    private void h50OldPrint(int count,List<Object> labelList,final IPrintLabelCallback iPrintLabelCallback){
        int h50oldDPI = WwCommon.DPIDots.Dots8.getValue();
        boolean h50oldBlackAndWhite = false;
        boolean h50oldHorizontal = false;
        List<Bitmap> printList = BitmapUtils.createLabelBitmap(labelList,h50oldDPI,h50oldBlackAndWhite,h50oldHorizontal);
        if(printList != null && printList.size() >= 1){
            //构造对应打印数据
            ArrayList <HashMap<String, Object>> hashMaps = new ArrayList<>();
            int labelWidth = 0;
            int labelHeight = 0;
            for(Bitmap bitmap:printList){
                labelWidth = bitmap.getWidth();
                labelHeight = bitmap.getHeight();
                hashMaps.add(PrinterH50.GetPrintHashMap(bitmap));
            }
            // The gap value comes from the shared operateApi even though printing itself goes
            // through the separate PrinterH50 object; a return of 3 again means success.
            int backValue = h50.PrintContent_H50(hashMaps,count,context,labelWidth,labelHeight,operateApi.getDdfGap());
            if(iPrintLabelCallback != null){
                //打印结果
                if(backValue == 3){
                    iPrintLabelCallback.OnPrintSuccessEvent();
                }else{
                    ToastUtils.show("H50打印异常");
                    iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.printError);
                }
            }
        }else{
            ToastUtils.show("H50创建标签异常");
            if(iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.createLabelError);
        }
    }

    private void serialportPrint(int count,List<Object> labelList,final IPrintLabelCallback iPrintLabelCallback){
        // The serial port needs no device object, so null is passed as the connection parameter.
        commonPrint(count,labelList,
                ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport,
                null,iPrintLabelCallback);
    }

    private void bluetoothSppPrint(int count,List<Object> labelList,final IPrintLabelCallback iPrintLabelCallback){
        // A missing bound device is an error only when the device-choice dialog is off; with the
        // dialog on, commonPrint shows it if no connection exists.
        Object sppObject = WwBoundDeviceUtils.getWwBoundDevice().getDevice();
        if(sppObject == null && !ifShowBluetoothList){
            ToastUtils.show("连接蓝牙操作异常-未获取配对打印机");
            if(iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.connectError);
            return;
        }
        commonPrint(count,labelList,
                ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth,
                WwBoundDeviceUtils.getWwBoundDevice().getDevice(),iPrintLabelCallback);
    }

    private void wifiPrint(int count,List<Object> labelList,IPrintLabelCallback iPrintLabelCallback) {
        // The Wi-Fi device is looked up through context, so a null context stops the job with
        // connectError before commonPrint runs.
        if(context == null){
            ToastUtils.show("连接WIFI操作异常-context为null");
            if(iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.connectError);
            return;
        }
        commonPrint(count,labelList,
                ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi,
                WwBoundDeviceUtils.getWwWifiDevice(context).getDevice(),iPrintLabelCallback);
    }

    private void commonPrint(int count,List<Object> labelList,
                             ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printerType,
                             Object paramObj,final IPrintLabelCallback iPrintLabelCallback){
        // Page count, copy count and the hidden print button are set, and the operation and
        // label-parameter interfaces are registered, before connecting or printing so that events
        // from either route find them.
        operateApi.setPrintListCount(labelList.size());
        operateApi.setPrintCounts(count);
        operateApi.setHiddenPrintButton(true);//隐藏打印按钮
        //设置打印状态接口
        operateApi.setIPrinterOperationInterface(new OperatePrinterThreadClass(iPrintLabelCallback,iPrintPieceLabelCallback));
        //操作标签参数设置接口
        operateApi.setIPrinterSetLabelParamInterface(new SetLabelParamThreadClass(operateApi,labelList,iPrintLabelCallback));
        // When no connection exists, printing starts through the newly registered connection
        // listener once the connection opens; when already connected, doOperatePrinter starts it
        // right away.
        if(!operateApi.isConnected()){
            if(ifShowBluetoothList){
                //弹出对话框，选择已绑定设备
                BluetoothDeviceDialog.getInstance(operateApi,context).show(new IBluetoothDeviceSelectedCallback() {
                    @Override
                    public void OnSelected(BluetoothDevice bluetoothDevice) {
                        operateApi.setIPrinterConnectionInterface(new SyncPrinterConnectionClass(operateApi,context,iPrintLabelCallback));
                        operateApi.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth,
                                bluetoothDevice,CONNECT_DEVICE_TIMEOUT*1000);
                    }
                    @Override
                    public void OnCancel() {
                        //取消操作
                    }
                });
            }else {
                //连接设备
                operateApi.setIPrinterConnectionInterface(new SyncPrinterConnectionClass(operateApi,context,iPrintLabelCallback));
                // The direct route uses the printer type and device object that the caller passed.
                operateApi.doOpenConnection(printerType,paramObj, CONNECT_DEVICE_TIMEOUT*1000);
            }
        }else {
            operateApi.doOperatePrinter(context);
        }
    }

    /**
     * Returns the fixed version string held in the static field.
     */
    public String getVersion() {
        return version;
    }
}
