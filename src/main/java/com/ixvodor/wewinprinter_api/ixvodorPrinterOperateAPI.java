/*
 * Presents the label-printer SDK's public surface as one shared object: getInstance lazily creates
 * a single ixvodorPrinterOperateAPI and gives it the caller's Context on every call. Apart from
 * getInstance, the constructor and getOperatePrinterType, each method forwards to the method of
 * the same name in the inherited ixvodorPrinterOperateHelper. Behaviour and state therefore live
 * in the helper. The nested interfaces are the callback contracts that callers register through
 * the set...Interface methods or pass into the firmware, date and status-check calls. The nested
 * enums supply the connection types, check keys, commands, DPI values and save modes that those
 * calls take and return.
 */
package com.ixvodor.wewinprinter_api;

import android.content.Context;

import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/***
 *
 *     实现了标签机连接、操作功能
 *     API功能类，所有成员变量/功能函数(除公共方法外)均通过此类 调用/设置
 *
 */
public class ixvodorPrinterOperateAPI extends ixvodorPrinterOperateHelper {
    /**
     * volatile ensures that a thread reading a non-null instance outside the synchronized block
     * also sees a fully constructed object; the double-checked locking in getInstance depends on
     * this.
     */
    private static volatile ixvodorPrinterOperateAPI instance = null;

    /***
     *
     * 获取wewinPrinterOperateAPI单例对象
     *
     * @param context Context
     * @return ixvodorPrinterOperateAPI对象
     *
     */
    public static ixvodorPrinterOperateAPI getInstance(Context context) {
        // The outer null check avoids taking the class lock once the singleton exists. The inner
        // check inside the lock stops two threads that both saw null from each constructing an
        // instance.
        if (instance == null) {
            synchronized (ixvodorPrinterOperateAPI.class) {
                if (instance == null) {
                    instance = new ixvodorPrinterOperateAPI(context);
                }
            }
        }
        // Runs on every call, not only the first, so the shared instance always holds the Context
        // of the most recent caller. On the very first call the same Context reaches both the
        // constructor and this setter.
        instance.setContext(context);
        return instance;
    }

    /***
     *
     * ixvodorPrinterOperateAPI初始化
     *
     * @param context Context
     *
     */
    public ixvodorPrinterOperateAPI(Context context) {
        // Because this constructor is public, it can also build instances apart from the one
        // getInstance shares, and those never get the per-call setContext done in getInstance.
        super(context);
    }

    /***
     *
     * 获取 【当前连接的标签机类型】
     *
     * @return 标签机类型
     *
     */
    public ixvodorPrinterOperatePrinterType getOperatePrinterType() {
        // Reads the inherited operatePrinterType field directly instead of calling a helper
        // method, so it reports whatever value the helper last stored there.
        return operatePrinterType;
    }

    /***
     *
     * 【连接标签机】
     *
     * @param printerType 标签机类型
     * @param printerObject 标签机对象
     * @param connectParam 连接参数
     *
     */
    @Override
    public void doOpenConnection(ixvodorPrinterOperatePrinterType printerType, Object printerObject, int connectParam) {
        // This and the other overrides below only forward to ixvodorPrinterOperateHelper. They exist
        // so that the whole API surface is declared on this class.
        super.doOpenConnection(printerType, printerObject, connectParam);
    }

    /***
     *
     * 【连接标签机】
     *
     * @param printerType 标签机类型
     * @param printerObject 标签机对象
     *
     */
    @Override
    public void doOpenConnection(ixvodorPrinterOperatePrinterType printerType, Object printerObject) {
        // This overload omits connectParam and leaves its handling to the helper's two-argument
        // version.
        super.doOpenConnection(printerType, printerObject);
    }

    /***
     *
     * 【断开标签机连接】
     *
     */
    @Override
    public void doCloseConnection() {
        super.doCloseConnection();
    }

    /***
     *
     * 【停止连接标签机】
     *
     */
    @Override
    public void doStopConnection() {
        super.doStopConnection();
    }

    /***
     *
     * IPrinterOperationInterface
     * 接口回调：操作结果接口(标签打印等操作)
     *
     * void OnPrinterOperateSuccessEvent(int currPrintOrder)
     * void OnPrinterOperateFailedEvent(int errorCode, int errorCount, String errorMessage)
     * void OnPrinterOperateOverEvent()
     *
     */
    public interface IPrinterOperationInterface {

        /***
         *
         * 操作(打印)成功(返回成功的标签顺序)
         *
         * @param currPrintOrder 返回成功的标签顺序
         *
         */
        void OnPrinterOperateSuccessEvent(int currPrintOrder);

        /***
         *
         * 操作(打印)失败
         *
         * @param errorCode 错误码
         * @param errorCount 错误个数
         * @param errorMessage 错误码描述
         *
         */
        void OnPrinterOperateFailedEvent(int errorCode, int errorCount, String errorMessage);

        /***
         *
         * 操作(打印)执行结束
         *
         */
        void OnPrinterOperateOverEvent();
    }

    /**
     * Registers the listener for print results: success per label with its order, failure with an
     * error code, count and message, and a final over event.
     */
    @Override
    public void setIPrinterOperationInterface(IPrinterOperationInterface onPrinterOperationInterface) {
        super.setIPrinterOperationInterface(onPrinterOperationInterface);
    }

    /***
     *
     * IPrinterAutoPauseInterface
     * 接口回调：操作暂停接口(标签打印自动暂停等操作)
     *
     * void OnPrinterPausedEvent(int errorCode, int errorCount, String errorMessage)
     * void OnPrinterRestoredEvent()
     *
     */
    public interface IPrinterAutoPauseInterface {
        /***
         *
         * 自动缓存模式下暂停(当标签机出现错误时将自动停止,并返回错误编号)
         *
         * @param errorCode 错误编号
         * @param errorCount 错误标签数量
         * @param errorMessage 错误描述
         *
         */
        void OnPrinterPausedEvent(int errorCode, int errorCount, String errorMessage);

        /***
         *
         * 自动缓存模式下恢复打印
         *
         */
        void OnPrinterRestoredEvent();
    }

    /**
     * Registers the listener for automatic pauses caused by printer errors and for the matching
     * restore event.
     */
    @Override
    public void setIPrinterAutoPauseInterface(IPrinterAutoPauseInterface onPrinterAutoPauseInterface) {
        super.setIPrinterAutoPauseInterface(onPrinterAutoPauseInterface);
    }

    /***
     *
     * IPrinterConnectionInterface
     * 接口回调：标签机连接状态回调
     *
     * void OnPrinterConnectionChangeListener(boolean isConnected, Object miniPrinter)
     * void OnPrinterDisconnectChangeListener(PrinterDisconnectReason printerDisconnectReason)
     *
     */
    public interface IPrinterConnectionInterface {
        /***
         *
         * 标签机连接状态变更事件
         *
         * @param isConnected 标签机连接状态
         * @param miniPrinter 标签机对象
         *
         */
        void OnPrinterConnectionChangeListener(boolean isConnected, Object miniPrinter);

        /***
         *
         * 标签机断开连接事件
         *
         * @param printerDisconnectReason 断开连接原因
         *
         */
        void OnPrinterDisconnectChangeListener(PrinterDisconnectReason printerDisconnectReason);
    }

    /**
     * Registers the listener for connection changes and for disconnects, whose cause arrives as a
     * PrinterDisconnectReason.
     */
    @Override
    public void setIPrinterConnectionInterface(IPrinterConnectionInterface onPrinterConnectionInterface) {
        super.setIPrinterConnectionInterface(onPrinterConnectionInterface);
    }

    /***
     *
     * IPrinterSetLabelParamInterface
     * 接口回调：自动打印功能,设置标签参数与数据回调
     *
     * void SetLabelParamThread(ixvodorPrinterLabelParamHelper ixvodorPrinterLabelParam, int startIndex)
     *
     */
    public interface IPrinterSetLabelParamInterface {
        /***
         *
         * 用于自动打印功能时的设置标签参数以及数据
         *
         * @param ixvodorPrinterLabelParam 需要设置的标签参数变量
         * @param startIndex 需要设置的标签顺序
         *
         */
        void SetLabelParamThread(ixvodorPrinterLabelParamHelper ixvodorPrinterLabelParam, int startIndex);
    }

    /**
     * Registers the supplier for automatic printing. SetLabelParamThread receives a label
     * parameter object to fill and the index of the label being prepared.
     */
    @Override
    public void setIPrinterSetLabelParamInterface(IPrinterSetLabelParamInterface onPrinterSetLabelParamInterface) {
        super.setIPrinterSetLabelParamInterface(onPrinterSetLabelParamInterface);
    }

    /***
     *
     * IPrinterAutoCheckStatusInterface
     * 接口回调：自动检测标签机状态回调
     *
     */
    public interface IPrinterAutoCheckStatusInterface {
        /***
         *
         * 自动检测状态返回的事件
         *
         * @param checkParam 检测结果
         *
         */
        void OnPrinterAutoCheckStatusEvent(HashMap<OperateCheckStatus, Object> checkParam);
    }

    /**
     * Registers the automatic status listener. The one-shot IPrinterCheckStatusInterface is not
     * registered here; it is passed with each doOperateCheckPrinter call instead.
     */
    @Override
    public void setIPrinterCheckStatusInterface(IPrinterAutoCheckStatusInterface onPrinterAutoCheckStatusInterface) {
        super.setIPrinterCheckStatusInterface(onPrinterAutoCheckStatusInterface);
    }

    /***
     *
     * IPrinterCheckStatusInterface
     * 接口回调：检测标签机状态回调
     *
     */
    public interface IPrinterCheckStatusInterface {
        /***
         *
         * 获取检测状态返回的事件
         *
         * @param checkParam 检测结果
         *
         */
        void OnPrinterCheckStatusEvent(HashMap<OperateCheckStatus, Object> checkParam);
    }

    /***
     *
     * IPrinterSetDateInterface
     * 接口回调：设置标签机日期和时间回调
     *
     */
    public interface IPrinterSetDateInterface {
        /***
         *
         * 设置日期和时间失败事件
         *
         */
        void OnPrinterSetDateFailedEvent();

        /***
         *
         * 设置日期和时间成功事件
         *
         * @param dateNum 返回值
         *
         */
        void OnPrinterSetDateSuccessEvent(int dateNum);
    }

    /**
     * Callback contract for doUpdatePrinterFirmware. Progress is reported as current and total
     * sizes, followed by a failure or success event; for example, currSize 512 with totalSize 2048
     * means a quarter is done.
     */
    public interface IPrinterUpdateFirmwareInterface {
        /***
         *
         * 向标签机更新固件时，返回当前更新进度
         *
         * @param currSize 当前更新大小
         * @param totalSize 总的更新大小
         *
         */
        void OnPrinterUpdateFirmwareProgressEvent(long currSize, long totalSize);

        /***
         *
         * 向标签机更新固件时，更新失败事件
         *
         */
        void OnPrinterUpdateFirmwareFailedEvent();

        /***
         *
         * 向标签机更新固件时，更新成功事件
         *
         */
        void OnPrinterUpdateFirmwareSuccessEvent();
    }

    /***
     *
     * 设置 【是否保存调试图片】
     *
     * @param saveDebugImage false:不保存  true:保存
     *
     */
    public void setSaveDebugImage(boolean saveDebugImage) {
        // This and the option setters that follow pass their argument straight to the helper; no
        // range or null check happens in this class.
        super.setSaveDebugImage(saveDebugImage);
    }

    /***
     *
     * 设置【是否输出调试信息】
     *
     * @param isDebug false:不输出  true:输出
     *
     */
    public void setOutputDebugMessage(boolean isDebug) {
        super.setOutputDebugMessage(isDebug);
    }

    /***
     *
     * 设置 【标签名字】
     *
     * @param labelName 标签名字
     *
     */
    public void setLabelName(String labelName) {
        super.setLabelName(labelName);
    }

    /***
     *
     * 设置 【设置打印份数】
     *
     * @param labelCount 打印份数
     *
     */
    public void setPrintCounts(int labelCount) {
        // Takes a plain int with no check here, so zero or negative counts reach the helper as
        // given.
        super.setPrintCounts(labelCount);
    }

    /***
     *
     * 设置 【设置打印方向】
     *
     * @param printDirect
     *
     */
    public void setPrintDirect(int printDirect) {
        super.setPrintDirect(printDirect);
    }

    /***
     *
     * 设置 【ddf纸张定位间隙】
     *
     * @param ddfGap
     *
     */
    public void setDdfGap(int ddfGap) {
        super.setDdfGap(ddfGap);
    }

    /***
     *
     * 设置 【打印黑度级别】
     *
     * @param darkness
     *
     */
    public void setDarkness(int darkness) {
        super.setDarkness(darkness);
    }

    /***
     *
     * 设置 【标签切刀模式】
     *
     * @param labelCutType
     *
     */
    public void setLabelCutType(int labelCutType) {
        super.setLabelCutType(labelCutType);
    }

    /***
     *
     * 设置 【是否保存标签(1:应答的标签 2:今天的标签)】
     *
     * @param saveLabelType 保存标签类型
     *
     */
    public void setLabelSaveType(SaveLabelType saveLabelType) {
        super.setLabelSaveType(saveLabelType);
    }

    /***
     *
     * 设置 【标签列表个数】
     *
     * @param printListCount
     *
     */
    public void setPrintListCount(int printListCount) {
        super.setPrintListCount(printListCount);
    }

    /***
     *
     * 设置【打印超厚纸张模式】
     *
     * @param cardThickMode
     *
     */
    public void setCardThickMode(int cardThickMode) {
        super.setCardThickMode(cardThickMode);
    }

    /***
     *
     * 设置【是否隐藏打印按钮,false:打印按钮正常显示  true:打印按钮被隐藏】
     *
     * @param hiddenPrintButton
     *
     */
    public void setHiddenPrintButton(boolean hiddenPrintButton) {
        super.setHiddenPrintButton(hiddenPrintButton);
    }

    /***
     *
     * 设置【标签机是否弹窗提示】
     *
     * @param isPopupToast
     *
     */
    public void setPopupToastMessage(boolean isPopupToast) {
        super.setPopupToastMessage(isPopupToast);
    }

    /***
     *
     * 设置【设置标签间隙类型】
     *
     * @param labelClearanceType
     *
     */
    public void setLabelClearanceType(LableClearanceType labelClearanceType) {
        super.setLabelClearanceType(labelClearanceType);
    }

    /***
     *
     * 获取 【当前连接标签机名字】
     *
     * @return
     *
     */
    public String getPrinterName() {
        return super.getPrinterName();
    }

    /***
     *
     * 获取 【当前是否处于扫描蓝牙/WIFI标签机中】
     *
     * @return true:是 false:不是
     *
     */
    public boolean isScanning() {
        // These status getters ask the helper each time they are called; nothing is cached in this
        // class, so two calls can disagree if the state changes in between.
        return super.isScanning();
    }

    /***
     *
     * 获取 【当前是否有标签机连接上】
     *
     * @return true:是 false:不是
     *
     */
    public boolean isConnected() {
        return super.isConnected();
    }

    /***
     *
     * 获取 【当前是否处于连接标签机中】
     *
     * @return true:是 false:不是
     *
     */
    public boolean isConnecting() {
        return super.isConnecting();
    }

    /***
     *
     * 获取 【当前串口是否正在工作】
     *
     * @return true:是 false:不是
     *
     */
    public boolean isSerialWorking() {
        return super.isSerialWorking();
    }

    /***
     *
     * 获取 【当前是否处于打印标签中】
     *
     * @return true:是 false:不是
     *
     */
    public boolean isPrinting() {
        return super.isPrinting();
    }

    /***
     *
     * 获取 【当前打印第几张标签】
     *
     * @return 当前打印第几张标签
     *
     */
    public int getCurrPrintNum() {
        return super.getCurrPrintNum();
    }

    /***
     *
     * 获取 【当前标签机是否有RFID功能】
     *
     * @return true:有 false:没有
     *
     */
    public boolean isRFIDPrinter() {
        return super.isRFIDPrinter();
    }

    /***
     *
     * 获取 【当前标签机是否处于固件更新状态】
     *
     * @return
     *
     */
    public boolean isUpdatingFirmware() {
        return super.isUpdatingFirmware();
    }

    /***
     *
     * 【开启蓝牙】
     *
     */
    public void doOpenBluetooth() {
        super.doOpenBluetooth();
    }

    /***
     *
     * 【关闭蓝牙】
     *
     */
    public void doCloseBluetooth() {
        super.doCloseBluetooth();
    }

    /***
     *
     * 【开启WIFI】
     *
     */
    public void doOpenWifi() {
        super.doOpenWifi();
    }

    /***
     *
     * 【关闭WIFI】
     *
     */
    public void doCloseWifi() {
        super.doCloseWifi();
    }

    /***
     *
     * 【停止搜索标签机】
     *
     */
    public void doStopSearch() {
        super.doStopSearch();
    }

    /***
     *
     * 【搜索蓝牙类标签机】
     *
     */
    public void doSearchBluetooth(Context context, BluetoothSearchHelper.SearchBluetoothListener listener) {
        // Each transport has its own listener type from the connect package, matching the search
        // helper class imported for that transport.
        super.doSearchBluetooth(context, listener);
    }

    /***
     *
     * 【搜索蓝牙LE类标签机】
     *
     */
    public void doSearchBluetoothBLE(Context context, BluetoothBLESearchHelper.SearchBluetoothBLEListener listener) {
        super.doSearchBluetoothBLE(context, listener);
    }

    /***
     *
     * 【搜索wifi类标签机】
     *
     */
    public void doSearchWifi(Context context, WifiSearchHelper.SearchWifiListener listener) {
        super.doSearchWifi(context, listener);
    }

    /***
     *
     * 【开启标签操作线程】(用于标签持续打印)
     *
     * @param context 打印界面的Activity
     *
     */
    public void doOperatePrinter(Context context) {
        // Starts the print operation thread for the given Activity context; doStopOperatePrinter,
        // doPauseOperatePrinter and doRestoreOperatePrinter below act as its stop, pause and
        // resume controls.
        super.doOperatePrinter(context);
    }

    /***
     *
     * 设置 【标签弹窗关闭后的动作】
     *
     * @param runnable
     *
     */
    public void setDismissRunnable(Runnable runnable) {
        super.setDismissRunnable(runnable);
    }

    /***
     *
     * 设置 【标签弹窗被取消后的动作】
     *
     * @param runnable
     *
     */
    public void setCancalRunnable(Runnable runnable) {
        super.setCancalRunnable(runnable);
    }

    /***
     *
     * 【停止标签自动操作线程】
     *
     */
    public void doStopOperatePrinter() {
        super.doStopOperatePrinter();
    }

    /***
     *
     * 【暂停标签自动操作线程】
     *
     */
    public void doPauseOperatePrinter() {
        super.doPauseOperatePrinter();
    }

    /***
     *
     * 【恢复标签自动操作线程】
     *
     */
    public void doRestoreOperatePrinter() {
        super.doRestoreOperatePrinter();
    }

    /***
     *
     * 【外部操作打印机】
     *
     * @param operatePrinterType 操作内容枚举
     * @param operateParam 操作参数
     *
     */
    public byte[] doOperatePrinterCommand(OperatePrinterType operatePrinterType, int operateParam) {
        // Sends one OperatePrinterType command with a single int parameter and returns the
        // helper's byte array to the caller unchanged.
        return super.doOperatePrinterCommand(operatePrinterType, operateParam);
    }

    /***
     *
     * 【获取标签机横向DPI】
     *
     */
    public PrinterDPI getPrinterHorizontalDPI() {
        // Returns a PrinterDPI constant, not a numeric resolution, so callers map it themselves.
        return super.getPrinterHorizontalDPI();
    }

    /***
     *
     * 【获取标签机纵向DPI】
     *
     */
    public PrinterDPI getPrinterVerticalDPI() {
        return super.getPrinterVerticalDPI();
    }

    /***
     *
     * 【更新标签机固件】
     *
     * @param firmwareData 固件数据
     * @param onPrinterUpdateFirmwareInterface 更新进度及结果回调
     *
     */
    public void doUpdatePrinterFirmware(byte[] firmwareData, IPrinterUpdateFirmwareInterface onPrinterUpdateFirmwareInterface) {
        // Since this method returns nothing, progress and the final result arrive only through the
        // supplied IPrinterUpdateFirmwareInterface.
        super.doUpdatePrinterFirmware(firmwareData, onPrinterUpdateFirmwareInterface);
    }

    /***
     *
     * 【设置标签机日期和时间】
     *
     * @param setDate 要设置的日期和时间
     * @param currMode 模式参数
     * @param onPrinterSetDateInterface 设置结果回调
     *
     */
    public void doOperatePrinterSetDate(Date setDate, int currMode, IPrinterSetDateInterface onPrinterSetDateInterface) {
        // The result arrives only through IPrinterSetDateInterface, as either a failure event or a
        // success event carrying an int.
        super.doOperatePrinterSetDate(setDate, currMode, onPrinterSetDateInterface);
    }

    /***
     *
     * 【检测当前标签机参数】
     *
     * 获取 当前标签机状态返回值
     *
     * @param operateCheckStatusList 需要检测状态列表
     *
     * @return Hashmap<OperateCheckStatus, Object> 返回的检测结果,其中Object需要进行强制转换
     *
     */
    public HashMap<OperateCheckStatus, Object> doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> operateCheckStatusList) {
        // Synchronous variant: it returns the result map directly. The keys are OperateCheckStatus
        // constants, and each value is an Object the caller must cast to the type the helper
        // stored.
        return super.doOperateCheckPrinter(operateCheckStatusList);
    }

    /***
     *
     * 【检测当前标签机参数】
     *
     * 通过【IPrinterCheckStatusInterface】获取检测的参数值,需强制转换类型
     *
     * @param operateCheckStatusList 需要检测状态列表
     * @param onPrinterCheckStatusInterface 需要设置的监听对象
     *
     */
    public void doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> operateCheckStatusList, IPrinterCheckStatusInterface onPrinterCheckStatusInterface) {
        // Listener variant of the same check: it returns void and delivers the map through
        // OnPrinterCheckStatusEvent.
        super.doOperateCheckPrinter(operateCheckStatusList, onPrinterCheckStatusInterface);
    }

    /***
     *
     * 【检测当前标签机固件信息】
     *
     * @return 固件信息列表
     *
     */
    public List<String> doOperateCheckPrinterFirmware() {
        // Returns the firmware details as a list of strings from the helper.
        return super.doOperateCheckPrinterFirmware();
    }

    /**
     * Values accepted by setLabelClearanceType.
     */
    public enum LableClearanceType {
        translucent,
        blackmark,
        ddf,
        none
    }

    /**
     * Keys used by both doOperateCheckPrinter variants and by IPrinterAutoCheckStatusInterface
     * results; they name what to query, and the Object stored under each must be cast by the
     * caller.
     */
    public enum OperateCheckStatus {
        printerStatus,
        electricityPercent,
        printerBlackness,
        labelThickness,
        printerShearMode,
        isCharging,
        labelRemainingCount,
        labelTotalCount,
        labelRemainingLength,
        labelTotalLength,
        labelHeight,
        labelTypeNumber,
        ribbonNumber,
        printSpeed,
        hasCutter,
        hasBluetooth,
        hasWifi,
        hasRfid,
        hasM2M,
        printerHorizontalDpi,
        printerVerticalDpi
    }

    /**
     * Commands accepted by doOperatePrinterCommand, each sent there together with one int
     * parameter.
     */
    public enum OperatePrinterType {
        operateIntoPaper,
        operateBackPaper,
        operateDarkness,
        operateShakeHand,
        operateCheck,
        operatePrinterName,
        operatePrinterCharge,
        operateCheckCuttingPaperType,
        operateTearPaper,
        operateManualCuttingPaper,
        operateAutoCuttingPaper,
        operateSendModelId,
        operatePrinterFirmware
    }

    /**
     * Values returned by getPrinterHorizontalDPI and getPrinterVerticalDPI.
     */
    public enum PrinterDPI {
        DPI_203_FontArea,
        DPI_300_FontArea,
        DPI_300,
        DPI_600,
        DPI_203,
        DPI_178,
        DPI_288
    }

    /**
     * Cause passed to OnPrinterDisconnectChangeListener.
     */
    public enum PrinterDisconnectReason {
        power_off,
        occupied,
        others
    }

    public enum RFIDStorageByteType {
        single_byte,
        double_byte
    }

    public enum RFIDStorageLocation {
        reserved,
        epc,
        tid,
        user
    }

    /**
     * Each constant carries a fixed int from getValue: none is 0, answer_label is 1 and
     * today_label is 2. setLabelSaveType takes the constant itself, not the int.
     */
    public enum SaveLabelType {
        none(0),
        answer_label(1),
        today_label(2);

        private final int value;

        SaveLabelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Connection transports: passed into doOpenConnection and returned by getOperatePrinterType.
     */
    public enum ixvodorPrinterOperatePrinterType {
        none,
        bluetooth,
        bluetooth_ble,
        wifi,
        serialport
    }

}
