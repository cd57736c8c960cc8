/*
 * Drives a label printer: it opens and closes connections through the shared connection helper,
 * sends framed byte commands, and decodes the replies into status maps by byte offset. Each
 * printer family has its own reply layout, chosen by printer-name prefix or by the new-protocol
 * test. A print job starts in doOperatePrinter, which either hands the job to a progress dialog or
 * starts a thread. Each job thread queues itself, takes printLock, waits for the previous job,
 * then starts MyDotArrayThread. That thread pulls label content from the registered label-param
 * listener and queues dot arrays for the printer manager to send. Progress, pauses, stops and
 * outcomes come back through callbackPrinterOperateInterface, and doClearPrinterParam resets the
 * shared state between jobs.
 */
package com.ixvodor.wewinprinter_api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterParsingProtocol;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterParsingProtocol.ResponseType;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.IPrinterAutoCheckStatusInterface;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.IPrinterAutoPauseInterface;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.IPrinterCheckStatusInterface;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.IPrinterConnectionInterface;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.IPrinterOperationInterface;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.IPrinterSetDateInterface;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.LableClearanceType;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.OperateCheckStatus;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.OperatePrinterType;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.PrinterDPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.PrinterDisconnectReason;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.RFIDStorageByteType;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.RFIDStorageLocation;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.SaveLabelType;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper.PrintHexStringIntro;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterLanguageHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterMessageBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper.Bytes2Bin;
import static com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper.Bytes2HexString;
import static com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper.Bytes2String;
import static com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper.HexString2Bytes;
import static com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper.Integer2HexString;
import static com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper.printHexString;

/**
 * Implements the connection helper's listener interfaces. Once the constructor registers this
 * instance, the helper calls CheckPrinterAttributeEvent, UpdatePrinterConnection,
 * PrinterDisconnectReason and OnPrinterAutoCheckStatusEvent on it.
 */
public class ixvodorPrinterOperateHelper implements ixvodorPrinterConnectionHelper.IPropertyConnectedListener, 
		ixvodorPrinterConnectionHelper.IPropertyAutoCheckStatusListener{
	//定义消息标识
	public static final int Message_Empty=1;
	/**
	 * These ids have three roles. They are the what of messages posted to MyHandler, the error
	 * codes passed to the failed and paused listeners, and the keys that getFindMessageById maps
	 * to texts. Printer_Pause (34) and Printer_Restore (36) also select the pause and restore
	 * branches of callbackPrinterOperateInterface. OperateError (2) is the one code excluded from
	 * auto-pause there.
	 */
	public static final int Address_Error=4;
	public static final int Cancel_Printing_Error=30;
	public static final int Chip_Wrong_Error=21;
	public static final int Connect_Error=3;
	public static final int Check_Connect_Error=23;
	public static final int Label_Check_Error=39;
	public static final int Cover_Error=25;
	public static final int Cutter_Error=24;
	public static final int EEPRom_Failed_Error=7;
	public static final int Label_Fake_Error=19;
	public static final int Label_Unlock_Error=20;
	public static final int Label_Lost_Error=10;
	public static final int Label_Over_Error=15;
	public static final int Label_Template_Error=16;
	public static final int MemoryCard_Error=18;
	public static final int Motor_Overheating_Error=28;
	public static final int OperateError=2;
	public static final int Paper_Thick_Error=26;
	public static final int Printer_Busy_Error=12;
	public static final int Print_Head_Overheating_Error=29;
	public static final int Printer_SerialPort_Busy_Error=40;
	public static final int Printer_Paper_Jam=37;	
	public static final int Printer_Closed_Or_Standby=38;
	public static final int No_Printing_Content=14;		
	public static final int Paper_Back_Error=33;
	public static final int Printer_Error=11;
	public static final int Printing_Error=13;
	public static final int Printer_Restore=36;
	public static final int Printer_Pause=34;
	public static final int Printer_Unknow_Error=35;
	public static final int Socket_Error=5;
	public static final int Switch_Not_In_Place_Error=6;
	public static final int Ribbon_Fake_Error=22;
	public static final int Ribbon_Lost_Error=8;
	public static final int Ribbon_Over_Error=9;
	public static final int Label_Input_Error=17;
	public static final int No_Memory_Error=31;
	public static final int Pause_Printing_Error=32;	
	public static final int Print_Rfid_Error=41;
	public static final int Adapter_Mismatch_Error=27;
	public static final int Security_Line_Fault_Error=42;
	//定义异步执行打印机操作的标题列表
	public enum AsyncProcessTitle{printing, waiting, pausing}
	//定义异步执行打印机操作的消息提示列表
	public enum AsyncProcessMessage{waiting, preprint, printed}
	//定义打印机操作的连接类型字段
    public ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType operatePrinterType=ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
    //定义操作打印机的设备对象字段
    public Object deviceObject=null;
    /**========================================================================================*/
    //定义操作打印机UI参数字段
    private boolean isThreadOperate=false;
    /**
     * Serialises job bodies. Each job thread holds this lock from before it waits on isPrinting
     * until the manager's print runnable returns, so at most one of those bodies runs at a time.
     */
    private final Lock printLock = new ReentrantLock();
    /**
     * Works as a count of pending jobs. Each job thread appends itself when it starts, and
     * doClearPrinterParam removes the head entry. Job parameters are reset to defaults only once
     * the list is empty.
     */
    private ArrayList<Thread> printThreadList=new ArrayList<Thread>();
    private Context mContext;
    /**
     * Last printer-pushed status, parsed by OnPrinterAutoCheckStatusEvent. While it holds an
     * error, doOperatePrinter refuses to start a job. It stays null unless an auto-check listener
     * has been registered, because the event returns early without one.
     */
    private ixvodorPrinterParsingProtocol.ResponseResult CheckStatusResult=null;
    /**==================================================================================*/
    //定义输出通讯信息字段
    private boolean isOutputDebugMessage=false;
    //定义隐藏打印暂停结束按钮属性
    private boolean isHiddenPauseButton=false;
    //定义弹出监听提示信息属性
    private boolean isPopupToastMessage=true;
    /**==================================================================================*/
    //定义打印参数所需属性
    private boolean isPrinting=false;
    /**
     * Set by doCloseConnection when a close is requested during a print. doClearPrinterParam then
     * closes the socket and clears the flag, so the close waits until the job has ended.
     */
    private boolean isCloseConnectionByPrintOver=false;
    /**
     * currPrintNum drives the progress counter shown before sending, and sendPrintNum is the count
     * reported to the success listener. Both go back to 1 and 0 when the last queued job is
     * cleared.
     */
    private int currPrintNum=1;
    private int sendPrintNum=0;
    /**
     * printListCount is how many distinct labels the dot-array thread requests. printCounts is the
     * repeat count. The UI totals use their product, so 3 labels with 2 copies each show (共6张).
     */
    private int printListCount=1;
    private int printCounts=1;
    private int printDirect=0;
    /**
     * -1 means unset. getDdfGap multiplies set values by 8 and passes negative values through
     * unchanged.
     */
    private int ddfGap=-1;
    private LableClearanceType labelClearanceType=LableClearanceType.none;
    private String labelName="";
    private int darkness=0;
    private int modelId=0;
    /**
     * Like ddfGap, darkness, cardThickMode and labelClearanceType, this -1 default is restored by
     * doClearPrinterParam once no job remains. labelName, modelId and saveLabelType are not reset
     * there.
     */
    private int labelCutType=-1;
    private SaveLabelType saveLabelType=SaveLabelType.none;
    private int cardThickMode=-1;
    /**
     * Both start at 203 and are overwritten only by CheckPrinterAttributeOperate. The dot-array
     * thread refuses to start building if either is null.
     */
    PrinterDPI printerHorizontalDPI=PrinterDPI.DPI_203;
    PrinterDPI printerVerticalDPI=PrinterDPI.DPI_203;
    /**==================================================================================*/
    //定义检测异常所需属性
    private boolean isCheckingPrinterAttribute=false;
    /**
     * Cleared by doOpenConnection and set from the attribute reply. When true, a label with blocks
     * or an RFID string is accepted, and the three RFID lists are filled in step with the dot
     * arrays.
     */
    private boolean isRFIDPrinter=false;
    /**
     * Main-looper handler that toasts message ids. The constructor calls setContext, which creates
     * it, so sendMessage and sendMessagePro use the field directly without null checks.
     */
    private Handler myHandler;
    /**==================================================================================*/
    //定义发送数据所需属性
    private boolean isPauseDotArrayThread=false;
    /**
     * These stop and pause flags are polled by the dot-array thread and by pausedPrintThread.
     * isStoppingPrintThread makes doStopOperatePrinter act only once per job. doClearPrinterParam
     * clears all four.
     */
    private boolean isStopPrintThread=false;
    private boolean isStoppingPrintThread=false;
    private boolean isPausePrintThread=false;
    /**
     * When true, a printer error during a print pauses the job instead of ending it.
     * doClearPrinterParam turns it off after every job, so it must be set again for each print.
     */
    private boolean isPrinterAutoThread=false;
    /**
     * One-shot hooks for the progress dialog: each is run at most once and then set back to null.
     */
    private Runnable dismissRunnable=null;
    private Runnable cancelRunnable=null;
    /**
     * While true, attribute checks are skipped and sendMessage and sendMessagePro leave connection
     * checks paused after sending.
     */
    private boolean isUpdatingFirmware=false;
    /**
     * Created lazily by getDotArrayThreadClass and reused for every job. Its queues are emptied by
     * doClearPrinterParam rather than by creating a new instance.
     */
    private MyDotArrayThread dotArrayThreadClass;
    //定义内部接口对象字段
    private IPrinterSetLabelParamInterface iPrinterSetLabelParamInterface=null;
    /**
     * Listener fields may stay null, and every call site checks for that. The label-param listener
     * is the one a print cannot do without: with it unset, the first label fails with -1.
     */
    private IPrinterOperationInterface iPrinterOperationInterface=null;
    private IPrinterAutoPauseInterface iPrinterAutoPauseInterface=null;
    private IPrinterConnectionInterface iPrinterConnectionInterface=null;
    private IPrinterAutoCheckStatusInterface iPrinterAutoCheckStatusInterface=null;
    //设置上下文对象
    private Context getContext(){
    	return mContext;
    }
    public void setContext(Context mContext){
    	// Stores the application context returned by the utility. The handler gets a weak
    	// reference to it only when it is non-null; without it the handler never shows a toast.
    	this.mContext = ixvodorPrinterCommonUtil.getApplicationContext(mContext);
    	if (this.mContext==null) {
    		myHandler = new MyHandler(Looper.getMainLooper());
		}else {
			myHandler = new MyHandler(this.mContext, Looper.getMainLooper());
		}
    }
    public Handler getMyHandler(){
    	// Fallback used when setContext was never called: the handler then has no context
    	// reference, so messages posted to it are dropped silently.
    	if (myHandler==null) {
    		myHandler = new MyHandler(Looper.getMainLooper());
		}
    	return myHandler;
    }
    public synchronized MyDotArrayThread getDotArrayThreadClass(){
    	// Synchronised, so concurrent first calls from the UI and job threads still share one
    	// instance.
    	if (dotArrayThreadClass==null) {
    		dotArrayThreadClass = new MyDotArrayThread();
		}
    	return dotArrayThreadClass;
    }
    /**==================================================================================*/
    //构造函数，设置监听接口
    public ixvodorPrinterOperateHelper(Context _context) {
    	// Runs setContext first, so the handler exists before any listener callback can post to
    	// it. The final doClearPrinterParam starts the instance idle and, because printThreadList
    	// is empty, applies the default job parameters.
    	setContext(_context);
    	//设置打印机操作连接回调
    	ixvodorPrinterConnectionHelper.getInstance(_context).setIPropertyConnectedListener(this);
    	//设置打印机主动上报状态回调
    	ixvodorPrinterConnectionHelper.getInstance(_context).setIPropertyAutoCheckStatusListener(this);
    	//重置打印参数
    	doClearPrinterParam();
	}
    //根据消息标识获取标题、消息和说明
    private String[] getFindMessageById(int _id){
    	// Returns {title, message, intro} in Chinese or English. Only ids meant for a dialog set a
    	// title; callers show a toast instead of a dialog when the title is empty. An unknown id
    	// reaches the default branch with an empty message, which callers treat as "show nothing".
    	// Every branch overwrites the initial message and intro.
    	boolean isChinese=isChinese();
    	String intro="请在“设置>参数设置”中正确设置间隙类型后重新放入标签！";
    	String reputIntro="请重新放入标签！";
        String title="";
    	String message="标签异常";
        switch (_id) {
		case Message_Empty:
			message=isChinese?"请输入您要打印的内容！":"Please enter the content you want to print!";
			intro="";
			break;
		case OperateError:
			message=isChinese?"发送控制指令至打印机失败！":"Failed to send control commands to the printer!";
			intro="";
			break;
		case Connect_Error:
			message=isChinese?"打印机已断开！":"Printer is disconnected!";
			intro="";
			break;
		case Address_Error:
			message=isChinese?"系统检测到尚未与打印机连接，现在进入系统设置？"
										:"The system detects the printer has not been connected, and now enter the system settings?";
			intro="";
			break;
		case Socket_Error:
			message=isChinese?"打印机通信错误，请重启打印机！":"Printer communication error, please reboot printer!";
			intro="";
			break;
		case No_Printing_Content:
			message=isChinese?"无打印内容！":"No print content!";
			intro="";
			break;
		case Pause_Printing_Error:
			message=isChinese?"暂停打印！":"The printer is paused!";
			intro="";
			break;
		case Cancel_Printing_Error:
			message=isChinese?"取消打印！":"The printer is canceled!";
			intro="";
			break;	
		case MemoryCard_Error:
			message=isChinese?"存储卡检测出问题！":"Memory card detected problems!";
			intro="";
			break;
		case Ribbon_Lost_Error:
			message=isChinese?"没有插入碳带，请插入碳带后重试！":"No insert with carbon, with carbon insert retry!";
			intro="";
			break;
		case Ribbon_Over_Error:
			message=isChinese?"碳带已用完或碳带检测出错，请尝试更换碳带或整理碳带后重新插入！"
										:"Carbon with carbon tape has run out or detect an error, please try reinsert or replace charcoal with charcoal belt after finishing!";
			intro="";
			break;
		case Label_Lost_Error:
			message=isChinese?"没有放入标签，请放入标签后重试！":"Don't put the label, place the label retry!";
			intro="";
			break;
		case EEPRom_Failed_Error:
			message=isChinese?"数据存储器失效，请重试！":"Data memory lapse, please try again!";
			intro="";
			break;
		case Adapter_Mismatch_Error:
			title = isChinese?"配件异常":"Accessory exception";
			message=isChinese?"适配器错误":"Adapter error";
			intro=isChinese?"请更换正确伏数适配器！":"Please replace the correct volt adapter!";
			break;
		case Printer_Busy_Error:
			title = isChinese?"打印机异常":"Printer exception";
			message=isChinese?"打印机忙":"Printer is busy";
			intro=isChinese?"请按打印“确定”键退出模式选择！":"Please press 'ok' to exit mode selection!";
			break;
		case Printing_Error:
			message=isChinese?"打印机正在打印，请稍候重试！":"Printer is printing, please try again later!";
			intro="";
			break;
		case Switch_Not_In_Place_Error:
			title = isChinese?"打印机异常":"Printer exception";
			message=isChinese?"仓盖/锁紧杆异常":"Printer cover/locking lever exception";
			intro=isChinese?"请关闭仓盖或合上锁紧杆！":"Please close the printer cover or close the locking lever!";
			break;
		case No_Memory_Error:
			message=isChinese?"内存不足，请稍候！":"Memory is over, please wait!";
			intro="";
			break;
		case Label_Over_Error:
			title = isChinese?"标签异常":"Label exception";
			message=isChinese?"标签用完":"Label used up";
			intro=isChinese?reputIntro:"Please reput the label!";
			break;
		case Label_Template_Error:
			title = isChinese?"标签异常":"Label exception";
			message=isChinese?"标签与模板不相符！":"Label doesn't match with the template!";
			intro=isChinese?reputIntro:"Please reput the label!";
			break;
		case Label_Fake_Error:
			title = isChinese?"标签异常":"Label exception";
			message=isChinese?"标签识别失败":"Label recognition failed";
			intro=isChinese?"请更换正品耗材/返厂维修！":"Please replace the quality consumables/return to the factory for maintenance!";
			break;
		case Ribbon_Fake_Error:
			title = isChinese?"碳带异常":"Carbon belt exception";
			message=isChinese?"碳带异常":"Carbon belt exception";
			intro=isChinese?"请重新放入碳带！":"Please reput the carbon belt!";
			break;
		// Both ids share the missing-label-box texts.
		case Label_Input_Error:
		case Label_Unlock_Error:
			title = isChinese?"标签异常":"Label exception";
			message=isChinese?"无标签盒":"No label box";
			intro=isChinese?"请放入标签盒！":"Please put the label box!";
			break;
		case Chip_Wrong_Error:
			message=isChinese?"芯片故障请联系客服！":"Chip Error, contact customer service!";
			intro="";
			break;
		case Check_Connect_Error:
			message=isChinese?"请检查当前打印连接模式！":"Please check the current print mode of connection!";
			intro="";
			break;
		case Cutter_Error:
			title = isChinese?"配件异常":"Accessory exception";
			message=isChinese?"切刀卡住":"Cutting knife was stuck";
			intro=isChinese?"手动清理切刀/返厂维修！":"Manual cleaning cutter/return to the factory for maintenance!";
			break;
		case Cover_Error:
			message=isChinese?"出纸口盖板未打开！":"The label paper cover isn't opened!";
			intro="";
			break;
		case Paper_Thick_Error:
			message=isChinese?"标签纸太厚！":"The label paper is too thick!";
			intro="";
			break;
		case Motor_Overheating_Error:
			message=isChinese?"电机过热！":"The motor overheating!";
			intro="";
			break;
		case Print_Head_Overheating_Error:
			title = isChinese?"配件异常":"Accessory exception";
			message=isChinese?"打印头异常":"Print head exception";
			intro=isChinese?"打印头温度过高，请降温后重试！":"Print head temperature is too high, please try again after cooling!";
			break;
		case Printer_Error:
			message=isChinese?"操作打印机异常！":"Abnormal operation of the printer!";
			intro="";
			break;
		case Printer_Unknow_Error:
			message=isChinese?"未知状态！":"Unknow state!";
			intro="";
			break;
		case Printer_Closed_Or_Standby:
			message=isChinese?"打印机已关机或待机，轻按开机键唤醒打印机！"
										:"The printer is off or standby, press the power button to wake up the printer!";
			intro="";
			break;
		case Paper_Back_Error:
			message=isChinese?"标签纸回退未到位！":"The label paper not returned in place!";
			intro="";
			break;
		case Printer_Paper_Jam:
			title = isChinese?"标签异常":"Label exception";
			message=isChinese?"卡纸":"Paper jam";
			intro=isChinese?"请在“设置>参数设置”中正确设置间隙类型后重新放入标签！"
										:"Please set the gap type correctly in 'set > parameter Settings' and then put the label again!";
			break;
		case Printer_SerialPort_Busy_Error:
			message=isChinese?"请先断开与打印机连接的其他设备！":"Please disconnect other devices attached to the printer!";
			intro="";
			break;
		case Label_Check_Error:
			title = isChinese?"标签异常":"Label exception";
			message=isChinese?"标签异常":"Label exception";
			intro=isChinese?"请在“设置>参数设置”中正确设置间隙类型后重新放入标签！"
										    :"Please set the gap type correctly in 'set > parameter Settings' and then put the label again!";
			break;
		case Print_Rfid_Error:
			message=isChinese?"打印RFID异常，内容可能过长，或者存储设置有误！"
					                          :"Print RFID exception, the content may be too long, or the storage Settings wrong!";
			intro="";
			break;
		case Security_Line_Fault_Error:
			title = isChinese?"标签异常":"Label exception";
			message=isChinese?"标签识别失败":"Label recognition failed";
			intro=isChinese?"请更换正品耗材/返厂维修！":"Please replace the quality consumables/return to the factory for maintenance!";
			break;
		// Empty message and intro: MyHandler shows no toast for such ids, and doOperatePrinter and
		// callbackPrinterOperateInterface substitute an "unknown reason" text.
		default:
			message="";
			intro="";
			break;
		}
        String[] value = {title,message,intro}; 
		return value;
    }
    public void setSaveDebugImage(boolean isSave) {
		ixvodorPrinterManager.getInstance().setSaveDebugImage(isSave);
	}
	/**
	 * 打印机通讯信息设置相关
	 */
    public boolean isOutputDebugMessage(){
    	return isOutputDebugMessage;
    }
    /**
     * Stored here to enable hex logging in sendMessage and sendMessagePro, and also passed to the
     * connection helper for its own logging.
     */
    public void setOutputDebugMessage(boolean IsOutput){
    	isOutputDebugMessage=IsOutput;
    	ixvodorPrinterConnectionHelper.getInstance(getContext()).setOutputDebugMessage(IsOutput);
    }
    /**
     * 打印机UI显示相关
     */
    public boolean isHiddenPrintButton(){
    	return isHiddenPauseButton;
    }
    public void setHiddenPrintButton(boolean isHiddenPauseButton){
    	this.isHiddenPauseButton=isHiddenPauseButton;
    }
    private boolean isPopupToastMessage(){
    	return isPopupToastMessage;
    }
    public void setPopupToastMessage(boolean isPopupToastMessage){
    	this.isPopupToastMessage=isPopupToastMessage;
    }
    /**
     * 获取，判断打印状态
     */
    private synchronized void setPrinting(boolean isPrinting){
    	// Job threads poll isPrinting every 100 ms, so setting it false here is what lets the next
    	// queued job begin.
    	this.isPrinting=isPrinting;
    }
    public boolean isPrinting(){
    	return this.isPrinting;
    }
    /**
     * 获取，判断打印完成后是否关闭打印连接
     */
    private boolean isCloseConnectionByPrintOver(){
    	return this.isCloseConnectionByPrintOver;
    }
    private void setCloseConnectionByPrintOver(boolean isClose){
    	this.isCloseConnectionByPrintOver=isClose;
    }
    /**
     * 设置，获取当前打印各参数
     */
    public int getCurrPrintNum(){
    	return this.currPrintNum;
    }
    public void setCurrPrintNum(int num){
    	this.currPrintNum=num;
    }
    public int getSendPrintNum(){
    	return this.sendPrintNum;
    }
    public void setSendPrintNum(int num){
    	this.sendPrintNum=num;
    }
    //判断是否为中文环境
    public boolean isChinese(){
    	return ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage();
    }
  //设置打印份数
    public int getPrintListCount(){
        return printListCount;
    }
    public void setPrintListCount(int count){
    	this.printListCount=count;
    }
    //设置打印重复数量
    public int getPrintCounts(){
    	return printCounts;
    }
    public void setPrintCounts(int counts){
    	// Values below 1, including 0 and negatives, become 1, so the copy totals built from this
    	// value never drop to zero.
    	printCounts=counts<1 ? 1:counts;
    }
	//获取打印方向
	public int getPrintDirect(){
		return this.printDirect;
	}
	public void setPrintDirect(int direction){
		this.printDirect=direction;
	}
	//设置间隙
	public int getDdfGap(){
	     // Example: a gap of 3 is returned as 24, while the unset value -1 stays -1.
	     return ddfGap>=0 ? ddfGap*8:ddfGap;
	}
	public void setDdfGap(int gap){
		this.ddfGap=gap;
	}
	//设置打印完成后定位方式
	public LableClearanceType getLabelClearanceType(){
	    return this.labelClearanceType;
	}
	public void setLabelClearanceType(LableClearanceType type){
	    labelClearanceType=type;
	}
	//设置标签纸名称
	public String getLabelName(){
	    return this.labelName;
	}
	public void setLabelName(String name){
        // null is stored as an empty string, so callers never receive null.
        labelName=name==null ? "":name;
    }
	//设置打印浓度
	public int getDarkness(){
	     return this.darkness;
	}
	public void setDarkness(int darkness){
	    this.darkness=darkness;
	}
	//设置模板ID
	public int getModelId(){
	    return this.modelId;
	}
	public void setModelId(int modelId){
	    this.modelId=modelId;
	}
	//设置标签切纸方式
	public int getLabelCutType(){
	    return this.labelCutType;
	}
	public void setLabelCutType(int cutType){
	    labelCutType=cutType;
	}
	//设置是否保存标签参数至打印机存储器中并起名
	public SaveLabelType getLabelSaveType(){
	    return this.saveLabelType;
	}
	public void setLabelSaveType(SaveLabelType saveType){
	    saveLabelType=saveType;
	}
	//设置卡片厚薄模式
	public int getCardThickMode(){
		return this.cardThickMode;
	}
	public void setCardThickMode(int thickMode){
		this.cardThickMode=thickMode;
	}
	//设置打印机水平分辨率
	private void setPrinterHorizontalDPI(PrinterDPI dpi){
	    printerHorizontalDPI=dpi;
	}
	public PrinterDPI getPrinterHorizontalDPI(){
	    return printerHorizontalDPI;
	}
	//设置打印机垂直分辨率	
    private void setPrinterVerticalDPI(PrinterDPI dpi){
    	printerVerticalDPI=dpi;
	}
	public PrinterDPI getPrinterVerticalDPI(){
		return printerVerticalDPI;
	}
	//获取打印机状态
    private boolean isCheckingPrinterAttribute() {
		return isCheckingPrinterAttribute;
	}
    private void setCheckingPrinterAttribute(boolean isCheckingPrinterAttribute) {
		this.isCheckingPrinterAttribute = isCheckingPrinterAttribute;
	}
    public boolean isCheckingConnection(){
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isCheckingConnection();
    }
	//获取打印机是否为RFID打印机
	public boolean isRFIDPrinter() {
		return isRFIDPrinter;
	}
	private void setRFIDPrinter(boolean isRFIDPrinter) {
		if(isRFIDPrinter)
			System.out.println("设置打印机为RFID打印机！");
		else
			System.out.println("设置打印机为非RFID打印机！");
		this.isRFIDPrinter = isRFIDPrinter;
	}
	//设置线程管理状态
	private boolean isPauseDotArrayThread() {
		return isPauseDotArrayThread;
	}
	private void setPauseDotArrayThread(boolean isPause) {
		this.isPauseDotArrayThread = isPause;
	}
	//设置打印线程停止状态
	public boolean isStopPrintThread() {
		return isStopPrintThread;
	}
	public void setStopPrintThread(boolean isStop) {
		this.isStopPrintThread = isStop;
	}
	//设置打印线程是否处于停止中
	public boolean isStoppingPrintThread(){
		return this.isStoppingPrintThread;
	}
	private void setStoppingPrintThread(boolean isStopping){
		this.isStoppingPrintThread=isStopping;
	}
	//设置是否暂停打印
	public boolean isPausePrintThread(){
		return isPausePrintThread;
	}
	private void setPausePrintThread(boolean isPausePrint){
		this.isPausePrintThread=isPausePrint;
	}
	//设置打印机异常时是否自动暂停
	public boolean isPrinterAutoPause(){
		return this.isPrinterAutoThread;
	}
	public void setPrinterAutoPause(boolean isForbidden){
		// The argument is stored as-is: passing true turns on pausing when an error occurs.
		this.isPrinterAutoThread=isForbidden;
	}
	//设置异步任务消失事件回调
	public void setDismissRunnable(Runnable dismissRunnable){
		this.dismissRunnable=dismissRunnable;
	}
	//设置异步任务取消事件回调
	public void setCancalRunnable(Runnable cancelRunnable){
		this.cancelRunnable=cancelRunnable;
	}
	public boolean isUpdatingFirmware() {
		return isUpdatingFirmware;
	}
	public void setUpdatingFirmware(boolean isUpdatingFirmware) {
		this.isUpdatingFirmware = isUpdatingFirmware;
	}
	/**
	 * 允许/禁止检查打印机连接
	 * @param isPaused 是否暂停检查
	 */
	public void setPausedCheckConnection(boolean isPaused){
		// Suspends or resumes the helper's periodic connection checks. sendMessage pauses them
		// itself and resumes them only when neither a print nor a firmware update is running.
		ixvodorPrinterConnectionHelper.getInstance(getContext()).setPausedCheckConnection(isPaused);
	}
	//异步执行打印机操作
	public synchronized void doOperatePrinter(final Context context){
		// Chooses the mode first. The dialog path is taken only on the main thread with a live,
		// non-finishing Activity. Every other caller gets the thread path, where a failure is
		// toasted through the handler instead of shown in a dialog. The synchronised method covers
		// only this dispatch; the job itself runs later under printLock.
		try {
			if (Looper.myLooper()==Looper.getMainLooper()) {
					if (context==null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
						isThreadOperate=true;
					}else {
						isThreadOperate=false;
					}
				}else{
					isThreadOperate=true;
				}
			//如果 检查状态异常，则取消发送打印数据，并弹出提示信息
			if (CheckStatusResult!=null && CheckStatusResult.responseType==ResponseType.error) {
				String[] message=getFindMessageById(CheckStatusResult.reError);
		        String errorTitle=message[0];
				String errorMessage=message[1];
				String errorRemark = message[2];
				if (errorMessage==null || errorMessage.isEmpty()) 
					errorMessage=isChinese() ? "未知原因！":"Unknown reason!";
				//显示错误消息
				if (isThreadOperate || errorTitle.isEmpty()) 
					getMyHandler().sendEmptyMessage(CheckStatusResult.reError);
				else
					ixvodorPrinterMessageBox.showAlertBox(context, errorTitle, errorMessage, "", errorRemark, null, null, false);
				System.out.println("打印任务异常终止！======>［"+CheckStatusResult.reError+"］："+errorMessage);
		        //重新各标志参数 (only when no other job is running or waiting, whose data it would clear)
				if (printThreadList.size()<=0)
					doClearPrinterParam();
				//回调异常信息
				try {
					if(iPrinterOperationInterface!=null)
						iPrinterOperationInterface.OnPrinterOperateFailedEvent(getCurrPrintNum(), CheckStatusResult.reError, errorMessage);
				}catch (Exception ex) {
					System.out.println("打印单张标签失败时，回调异常，原因："+ex.getMessage());
				}
				return;
			}
			// Each job thread registers in printThreadList before taking the lock, so
			// doClearPrinterParam counts it as pending. After acquiring printLock it still waits
			// on isPrinting, because that flag is cleared only as the last step of
			// doClearPrinterParam.
			if (isThreadOperate) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						printThreadList.add(Thread.currentThread());
						printLock.lock();
						while (isPrinting()) {
							try {
								Thread.sleep(100);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// Connection checks are paused before printing is marked. The dot-array
						// producer then starts, and the manager's runnable runs on this same
						// thread. The lock is therefore released only after the whole job has been
						// handed to the printer.
						ixvodorPrinterConnectionHelper.getInstance(context).setPausedCheckConnection(true);
						setPrinting(true);
						getDotArrayThreadClass().DotArrayThreadStart();
						ixvodorPrinterManager.getInstance().OperatePrinterRunnable(ixvodorPrinterOperateHelper.this).run();
						printLock.unlock();
					}
				}).start();
				return;
			}
			// The same job body is handed to the progress helper. The cancel listener stops the
			// job, and the last two runnables pause and restore it. The dismiss and cancel hooks
			// each run their one-shot runnable once. The remark shows the total copies: 4 labels
			// with 1 copy give (共4张).
			ixvodorPrinterAsyncProgress.progressRingShowAllButton
															(context, 
															myHandler, 
															showAsyncProcessTitle(AsyncProcessTitle.printing), 
															showAsyncProcessMessage(AsyncProcessMessage.preprint), 
															"(共"+getPrintListCount()*getPrintCounts()+"张)", 
															"", 
															new Runnable() {
																@Override
																public void run() {
																	printThreadList.add(Thread.currentThread());
																	printLock.lock();
																	while (isPrinting()) {
																		try {
																			Thread.sleep(100);
																		} catch (Exception ex) {
																			ex.printStackTrace();
																		}
																	}
																	ixvodorPrinterConnectionHelper.getInstance(context).setPausedCheckConnection(true);
																	setPrinting(true);
																	getDotArrayThreadClass().DotArrayThreadStart();
																	ixvodorPrinterManager.getInstance().OperatePrinterRunnable(ixvodorPrinterOperateHelper.this).run();
																	printLock.unlock();
																}
}, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissRunnable!=null) {
					dismissRunnable.run();
					setDismissRunnable(null);
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				doStopOperatePrinter();
				if (cancelRunnable!=null) {
					cancelRunnable.run();
					setCancalRunnable(null);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				doPauseOperatePrinter();
			}
		}, new Runnable() {
			@Override
			public void run() {
				doRestoreOperatePrinter();
			}
		});
		} catch (Exception ex) {
			// Any exception raised during dispatch is only logged; no listener is told about it.
			System.out.println("操作打印机失败，原因："+ex.getMessage());
		}
	}
	/**
	 * 中止停止打印机	
	 */
	public void doStopOperatePrinter(){
		// Only raises flags. The dot-array thread and pausedPrintThread act on them at their next
		// poll. Repeat calls do nothing until doClearPrinterParam clears both flags.
		if(isStoppingPrintThread())
			return;
		setStoppingPrintThread(true);
		setStopPrintThread(true);
	}
	/**
	 * 暂停打印机操作	
	 */
	public void doPauseOperatePrinter(){
		// Empty strings make the private overload fall back to the default pausing title, the
		// counter text and the total-copies remark.
		doPauseOperatePrinter("", "", "");
	}
	/**
	 * Pauses both the producer and the sender, then rewrites the static progress texts. An empty
	 * title falls back to the pausing title. An empty message shows the preprint counter on
	 * new-protocol printers and the sent counter on others, plus the total-copies remark. A
	 * supplied message replaces both and drops the remark. refreshProgressButton receives the new
	 * pause state.
	 */
	private void doPauseOperatePrinter(String title, String message, String remark){
		//设置数组管理线程或打印线程暂停状态	
		setPauseDotArrayThread(true);
		setPausePrintThread(true);
        ixvodorPrinterAsyncProgress.showTitle=title.isEmpty() ? showAsyncProcessTitle(AsyncProcessTitle.pausing):title;
        if (message.isEmpty()) {
        	if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) 
				ixvodorPrinterAsyncProgress.showMessage=showAsyncProcessMessage(AsyncProcessMessage.preprint);
			else
				ixvodorPrinterAsyncProgress.showMessage=showAsyncProcessMessage(AsyncProcessMessage.printed);
			ixvodorPrinterAsyncProgress.showRemark="(共"+getPrintListCount()*getPrintCounts()+"张)";
		}else {
			ixvodorPrinterAsyncProgress.showMessage=message;
			ixvodorPrinterAsyncProgress.showRemark="";
		}
        ixvodorPrinterAsyncProgress.showIntro=remark;
		ixvodorPrinterAsyncProgress.refreshProgressButton(isPausePrintThread());
	}
	/**
	 * 恢复打印机操作	
	 */
	public void doRestoreOperatePrinter(){
		//重置暂停线程状态，以便恢复线程并继续
		setPauseDotArrayThread(false);
		// Clearing both flags releases the producer's 100 ms wait and pausedPrintThread's 500 ms
		// wait. The texts go back to the printing title and the current counter.
		setPausePrintThread(false);
        ixvodorPrinterAsyncProgress.showTitle=showAsyncProcessTitle(AsyncProcessTitle.printing);
        ixvodorPrinterAsyncProgress.showMessage=showAsyncProcessMessage(AsyncProcessMessage.preprint);
        ixvodorPrinterAsyncProgress.showRemark="(共"+getPrintListCount()*getPrintCounts()+"张)";
        ixvodorPrinterAsyncProgress.showIntro="";
		ixvodorPrinterAsyncProgress.refreshProgressButton(isPausePrintThread());
	}
	/**
	 * 执行打印机操作常用指令	
	 */
	public byte[] doOperatePrinterCommand(OperatePrinterType operatePrinterType){
		// Commands that take no parameter are sent with param 0.
		return doOperatePrinterCommand(operatePrinterType, 0);	
	}
	/**
	 * Builds the frame for one command type and sends it. Types the connected printer does not
	 * support return null without sending anything. Most branches leave the frame in
	 * responseByteArray and fall through to the final sendMessage, which toasts errors. The check
	 * and name branches return early and stay silent. A type that matches no branch reaches
	 * sendMessage with null; when connected, that toasts OperateError and returns null.
	 */
	public byte[] doOperatePrinterCommand(OperatePrinterType operatePrinterType, int param){
		byte[] responseByteArray=null;
		// Lower-cased with Locale.US, so prefix tests such as "p70" do not depend on the device's
		// default locale.
		String printerName=getPrinterName().toLowerCase(Locale.US);
		//设置打印机进纸或退纸
		if (operatePrinterType==OperatePrinterType.operateIntoPaper || operatePrinterType==OperatePrinterType.operateBackPaper) {
        	if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) 
    			return null;
        	if (printerName.startsWith("p70")) 
        		return null;
        	responseByteArray= operatePaper(param, operatePrinterType);
		}
		//设置打印浓度
		if(operatePrinterType==OperatePrinterType.operateDarkness){
        	if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) 
    			return null;
        	if (printerName.startsWith("p70")) 
        		return null;
			responseByteArray= operateDarkness(param);
		}
		//握手获取打印机型号
		if (operatePrinterType==OperatePrinterType.operateShakeHand) {
			if (printerName.startsWith("p70")) 
        		return null;
			if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) 
				return null;
        	responseByteArray= operateA0ShakeHand();
		}
		//检查打印机状态（包含了打印头和标签纸挡板状态以及纸卷余量百分比）
		if(operatePrinterType==OperatePrinterType.operateCheck){
			byte[] sendByteArray=null;
			// p70s printers get one fixed query that is sent at the end of this branch. Plain p70
			// printers need the two-query merge below.
			if (printerName.startsWith("p70")) {
				if (printerName.startsWith("p70s")) {
					sendByteArray=operateP70S_A1Check();
				}else {
					// Plain p70: two queries, expecting 13 and 16 bytes. Bytes 9 to 15 of the
					// second reply are appended to the first. When the first reply is 13 bytes,
					// the merged array has 20, and indices 13 to 19 hold the second reply's bytes
					// 9 to 15. The parsers read offsets 17 and 19 from that tail.
					responseByteArray=sendMessage(operateP70_A1Check(), 13, false, 0);
					if (responseByteArray==null)
						return null;
					byte[] responseByteArray_B5=sendMessage(operateP70_B5Check(), 16, false, 0);
					if (responseByteArray_B5==null) 
						return null;
					byte[] responseByteArray_B5_temp=new byte[7]; 
					System.arraycopy(responseByteArray_B5, 9, responseByteArray_B5_temp, 0, responseByteArray_B5_temp.length);
					return ixvodorPrinterByteHelper.byteArrayMerger(responseByteArray, responseByteArray_B5_temp);
				}
			}else {
				if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
					sendByteArray=operate10Check();
				}else {
					sendByteArray=operateCheck();	
				}
			}
			// Expected length 0 accepts any non-null reply, and showError false keeps failures
			// silent. Both callers treat null as "no status".
			return sendMessage(sendByteArray, 0, false, 0);
		}
		//获取打印机名称
		if (operatePrinterType==OperatePrinterType.operatePrinterName) {
			if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) 
				return null;
			if (printerName.startsWith("p70")) 
        		return null;
        	return sendMessage(operatePrinterName(), 0, false, 0);
		}
		//获取打印机电池信息
		if (operatePrinterType==OperatePrinterType.operatePrinterCharge) {
			// Only H50-series printers get the frame; operatePrinterCharge picks its layout by
			// protocol.
			if (!ixvodorPrinterManager.IsH50SeriesPrinter(printerName)) 
    			return null;
			responseByteArray= operatePrinterCharge();
		}
		//发送模板ID（仅适用于P50系列打印机）
		if (operatePrinterType==OperatePrinterType.operateSendModelId) {
			// Only p50-named printers with a positive id get the frame, and it is sent without
			// reading a reply. This type always returns null.
			if (printerName.startsWith("p50") && param>0) {
        		sendMessagePro(operateSendModelID(param));	
        	}
			return null;
        }
		//设置切纸方式和等效距离
		if (operatePrinterType==OperatePrinterType.operateCheckCuttingPaperType || operatePrinterType==OperatePrinterType.operateTearPaper
				|| operatePrinterType==OperatePrinterType.operateManualCuttingPaper || operatePrinterType==OperatePrinterType.operateAutoCuttingPaper) {
			// Tear, manual and auto modes are sent fire-and-forget with distance byte 1 and return
			// null. The check type builds the same frame with distance 0. Because it falls into
			// operateCuttingPaper's last branch, its mode byte is 0x02, and its reply is read at
			// the end.
			if (operatePrinterType==OperatePrinterType.operateTearPaper || operatePrinterType==OperatePrinterType.operateManualCuttingPaper
					|| operatePrinterType==OperatePrinterType.operateAutoCuttingPaper) {
				if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) 
					return null;
				if (printerName.startsWith("p70")) 
	        		return null;
				sendMessagePro(operateCuttingPaper(operatePrinterType, 1));
				return null;
			}else {
				if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) 
					return null;
				if (printerName.startsWith("p70")) 
	        		return null;
				responseByteArray= operateCuttingPaper(operatePrinterType, 0);
			}
		}
		//获取打印机固件版本
		if (operatePrinterType==OperatePrinterType.operatePrinterFirmware) {
			// The firmware query exists only on new-protocol printers.
			if (!ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) 
				return null;
			responseByteArray= operatePrinterFirmware();
		}
		// Sent with length 0 and error toasts on, so any non-null reply is returned as-is.
		return sendMessage(responseByteArray);
	}
	//========================================================
	public void doOperateCheckPrinter(final List<OperateCheckStatus> operateCheckStatusList, final IPrinterCheckStatusInterface printerCheckStatusInterface){
		// Runs the same query as the synchronous overload on a new thread and calls the listener
		// on that thread, not on the main thread. p30-named printers are queried with the
		// handshake command, all others with the status check.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] responseByteArray=null;
				if(getPrinterName().toLowerCase(Locale.US).startsWith("p30"))
					responseByteArray=doOperatePrinterCommand(OperatePrinterType.operateShakeHand);
				else
					responseByteArray=doOperatePrinterCommand(OperatePrinterType.operateCheck);
	        	//返回待检测打印机状态
	        	HashMap<OperateCheckStatus, Object> statusHashMap=parsePrinterStatus(operateCheckStatusList,responseByteArray);
	        	if (printerCheckStatusInterface!=null) 
					printerCheckStatusInterface.OnPrinterCheckStatusEvent(statusHashMap);
			}
		}).start();
	}
	//同步检测打印机状态
	public HashMap<OperateCheckStatus, Object> doOperateCheckPrinter(List<OperateCheckStatus> operateCheckStatusList){
		byte[] responseByteArray=null;
		if(getPrinterName().toLowerCase(Locale.US).startsWith("p30"))
			responseByteArray=doOperatePrinterCommand(OperatePrinterType.operateShakeHand);
		else
			responseByteArray=doOperatePrinterCommand(OperatePrinterType.operateCheck);
		// Same decoding as the background overload, but the caller's thread blocks during the
		// send.
		return parsePrinterStatus(operateCheckStatusList,responseByteArray);
	}
	/**
	 * Decodes one reply into one value per requested status. A null reply or null list gives an
	 * empty map. Otherwise every requested status gets an entry, an empty string when no branch
	 * applies to this printer or the reply is too short. Value types differ: most are Integer, the
	 * p70 printer status is a Byte, and labelTypeNumber is a String.
	 */
	private HashMap<OperateCheckStatus, Object> parsePrinterStatus(List<OperateCheckStatus> operateCheckStatusList, byte[] responseByteArray){
		//分析回应码，返回待检测打印机状态
    	boolean isMatching=false;
    	HashMap<OperateCheckStatus, Object> statusHashMap=new HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object>();;
        if (responseByteArray==null || operateCheckStatusList==null) 
			return statusHashMap;
		for (OperateCheckStatus curOperateCheckStatus : operateCheckStatusList) {
			isMatching=false;
			switch (curOperateCheckStatus) {
			case electricityPercent:
				//判断打印机电量百分比
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=6) {
					int reElectricityPercent = responseByteArray[5]&0x7F;
                    if (reElectricityPercent==0x7F) 
						reElectricityPercent=0x64;
                    statusHashMap.put(curOperateCheckStatus, reElectricityPercent);
                    isMatching=true;	
				}
				// p30 replies give the percentage as the whole of byte 25.
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseByteArray.length>=26) {
					int reElectricityPercent = responseByteArray[25]&0xFF;
					statusHashMap.put(curOperateCheckStatus, reElectricityPercent);
					isMatching=true;	
				}
				break;
			case printerStatus:
				//判断打印机状态
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=5) {
					// New protocol: the low 6 bits of byte 4, stored as a non-negative Integer.
					statusHashMap.put(curOperateCheckStatus, (byte)(responseByteArray[4]&0x3F)&0xFF);
					isMatching=true;
				}
				// p70s reads status bytes 3 and 4; plain p70 reads bytes 9 and 10 of the merged
				// reply. Both scan the Bytes2Bin string of the first byte for the first '0' that
				// has a mapping, and character 3 has none. Only if nothing matches is the second
				// byte scanned. Both variants map the same character positions to the same index,
				// and 0 means no match.
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
					if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
						if (responseByteArray.length>=5) {
							boolean isContent=false;
							int printerStatusIndex=0;
							String oStatusBin=Bytes2Bin(responseByteArray[3]);
							if (oStatusBin.indexOf("0")>=0) {
								//按字位
								for (int i = 0; i < oStatusBin.length(); i++) {
									if (!oStatusBin.substring(i, i+1).equals("1")) {
										// myBit counts from the other end, so character position i
										// is bit 7-i. Example: a '0' first found at position 5
										// gives bit 2 and index 10.
										int myBit=7-i;
										switch (myBit) {
										case 7:
											printerStatusIndex =9;
											isContent=true;
											break;
										case 6:
										case 5:
											printerStatusIndex=13;
											isContent=true;
											break;
										case 4:
											break;
										case 3:
										case 2:
											printerStatusIndex=10;
											isContent=true;
											break;
										case 1:
											printerStatusIndex=3;
											isContent=true;
											break;
										case 0:
											printerStatusIndex=6;
											isContent=true;
											break;
										}
									}
									if (isContent) 
										break;
								}
							}
							if (!isContent) {
								//判断一级状态
								String xStatusBin=Bytes2Bin(responseByteArray[4]);
								if (xStatusBin.indexOf("0")>=0) {
									for (int i = 0; i < 8; i++) {
										if (!xStatusBin.substring(i, i+1).equals("1")) {
											int myBit=7-i;
											switch (myBit) {
											case 0:
												printerStatusIndex=8;
												isContent=true;
												break;
											case 1:
												printerStatusIndex=13;
												isContent=true;
												break;
											case 2:
												printerStatusIndex=12;
												isContent=true;
												break;
											case 3:
												printerStatusIndex=8;
												isContent=true;
												break;
											}
										}
										if (isContent) 
											break;
									}
								}
							}
							// Stored as a Byte, unlike the Integer the new-protocol branch stores
							// for the same key.
							statusHashMap.put(curOperateCheckStatus, (byte)printerStatusIndex);
							isMatching=true;
						}
					}else {
						if (responseByteArray.length>=11) {
							boolean isContent=false;
							int printerStatusIndex=0;
							// Same mapping as p70s, but indexed directly by character position on
							// byte 9 of the merged reply.
							String oStatusBin=Bytes2Bin(responseByteArray[9]);
							if (oStatusBin.indexOf("0")>=0) {
								//按字位
								for (int i = 0; i < oStatusBin.length(); i++) {
									if (!oStatusBin.substring(i, i+1).equals("1")) {
										switch (i) {
										case 0:
											printerStatusIndex =9;
											isContent=true;
											break;
										case 1:
										case 2:
											printerStatusIndex=13;
											isContent=true;
											break;
										case 3:
											break;
										case 4:
										case 5:
											printerStatusIndex=10;
											isContent=true;
											break;
										case 6:
											printerStatusIndex=3;
											isContent=true;
											break;
										case 7:
											printerStatusIndex=6;
											isContent=true;
											break;
										}
									}
									if (isContent) 
										break;
								}
							}
							if (!isContent) {
								//判断一级状态
								String xStatusBin=Bytes2Bin(responseByteArray[10]);
								if (xStatusBin.indexOf("0")>=0) {
									for (int i = 0; i < 8; i++) {
										if (!xStatusBin.substring(i, i+1).equals("1")) {
											switch (i) {
											case 0:
												break;
											case 1:
												break;
											case 2:
												break;
											case 3:
												break;
											case 4:
												printerStatusIndex=8;
												isContent=true;
												break;
											case 5:
												printerStatusIndex=12;
												isContent=true;
												break;
											case 6:
												printerStatusIndex=13;
												isContent=true;
												break;
											case 7:
												printerStatusIndex=8;
												isContent=true;
												break;
											}
										}
										if (isContent) 
											break;
									}
								}
							}
							statusHashMap.put(curOperateCheckStatus, (byte)printerStatusIndex);
							isMatching=true;
						}
					}
				}
				break;
			case printerBlackness:
				//判断打印机打印浓度
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=8) {
                    // Uses the low 5 bits of byte 7. The top 3 bits of the same byte are the shear
                    // mode below, so 0x47 reads as darkness 7 and mode 2.
                    statusHashMap.put(curOperateCheckStatus, (byte)(responseByteArray[7]&0x1F)&0xFF);
                    isMatching=true;	
				}
				break;
			// labelThickness falls into the same branch, so both keys get the top 3 bits of byte 7
			// shifted down.
			case labelThickness:
			case printerShearMode:
				//判断支持打印机切刀模式
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=8) {
					int reCutModel = (byte)(responseByteArray[7]&0xE0)&0xFF;
					reCutModel = reCutModel>>5;
                    statusHashMap.put(curOperateCheckStatus, reCutModel);
                    isMatching=true;	
				}
				break;
			case isCharging:
				//判断是否充电
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=6) {
					int reIsCharging =0;
					// Uses the top bit of byte 5: 1 when set, 0 otherwise.
					if ((responseByteArray[5]&0x80)==0x80) 
						reIsCharging =1;
					statusHashMap.put(curOperateCheckStatus, reIsCharging);
                    isMatching=true;	
				}
				// p30 replies store the whole of byte 24 under this key.
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseByteArray.length>=25)  {
					int autoOff=responseByteArray[24]&0xFF;
					statusHashMap.put(curOperateCheckStatus, autoOff);
					isMatching=true;	
				}
				break;
			case labelTypeNumber:
				//判断标签型号
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=34) {
					byte[] labelTypeNumberByteArray=new byte[14];
					for (int i = 0; i < labelTypeNumberByteArray.length; i++) {
						byte curByte=responseByteArray[i+20];
						if (curByte==0) 
							curByte=0x20;
						labelTypeNumberByteArray[i]=curByte;
					}
					String labelName=Bytes2String(labelTypeNumberByteArray, "utf-8");
					labelName=labelName.trim();
                    statusHashMap.put(curOperateCheckStatus, labelName);
                    isMatching=true;	
				}
				
				// Byte 5 holds the name length, and 0xFF (read as -1) means no name. The name
				// starts at byte 6, and copying stops after byte 25, so at most 20 bytes are
				// taken; any further array slots stay zero.
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseByteArray.length>=26 && responseByteArray[5]!=-1)  {
					byte[] labelTypeNumberByteArray=new byte[responseByteArray[5]&0xFF];
					for (int i = 0; i < labelTypeNumberByteArray.length; i++) {
						if (i+6>25) 
							break;
						byte curByte=responseByteArray[i+6];
						if (curByte==0)
							curByte=0x20;
						labelTypeNumberByteArray[i]=curByte;
					}
					String labelName=Bytes2String(labelTypeNumberByteArray, "utf-8");
					labelName=labelName.trim();
					statusHashMap.put(curOperateCheckStatus, labelName);
					isMatching=true;	
				}
				break;
			case labelRemainingCount:
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseByteArray.length>=22)
                {
                    // Little-endian 16-bit count. Masking with 0xFF00 drops sign extension, so
                    // bytes 0x2C, 0x01 give 0x012C = 300.
                    int remaining_quantity = (responseByteArray[20] & 0xFF)
							| ((responseByteArray[21] << 8) & 0xFF00); 
					statusHashMap.put(curOperateCheckStatus, remaining_quantity);
					isMatching=true;
                }
                break;
			case labelTotalCount:
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseByteArray.length>=24)
                {
                    int total_quantity = (responseByteArray[22] & 0xFF) | ((responseByteArray[23] << 8) & 0xFF00);;
					statusHashMap.put(curOperateCheckStatus, total_quantity);
					isMatching=true;
                }
                break;
			case labelRemainingLength:
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=18) {
                    // Both lengths are little-endian 16-bit values, read the same way as the p30
                    // counts.
                    int remaining = (responseByteArray[16] & 0xFF)
							| ((responseByteArray[17] << 8) & 0xFF00); 
					statusHashMap.put(curOperateCheckStatus, remaining);
					isMatching=true;	
				}
				break;
			case labelTotalLength:
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=20) {
                    int total = (responseByteArray[18] & 0xFF) | ((responseByteArray[19] << 8) & 0xFF00); 
					statusHashMap.put(curOperateCheckStatus, total);
					isMatching=true;	
				}
				break;
			case labelHeight:
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=10) {
                    // Height is little-endian in bytes 8 and 9: 0x40, 0x01 give 320.
                    int height = (responseByteArray[8] & 0xFF) | ((responseByteArray[9] << 8) & 0xFF00); 
					statusHashMap.put(curOperateCheckStatus, height);
					isMatching=true;	
				}
				break;
			case printerVerticalDpi:
				//判断打印机垂直分辨率
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=16) {
                    // Stores raw codes, not PrinterDPI values. CheckPrinterAttributeOperate maps
                    // the same bits to resolutions.
                    int reDPI = responseByteArray[15]&0x0F;
                    statusHashMap.put(curOperateCheckStatus, reDPI);
                    isMatching=true;
				}
				break;
			case printerHorizontalDpi:
				//判断打印机水平分辨率
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=7) {
                    // Uses the low 3 bits of byte 6. The higher bits of that byte are the feature
                    // flags read by the branches below.
                    int reDPI = responseByteArray[6]&0x07;
                    statusHashMap.put(curOperateCheckStatus, reDPI);
                    isMatching=true;
				}
				break;
			case hasCutter:
				//判断是否有切刀
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=7) {
					// Byte 6 feature bits: 0x08 cutter, 0x10 Bluetooth, 0x20 Wi-Fi, 0x40 RFID,
					// 0x80 M2M. Each is stored as 1 or 0.
					statusHashMap.put(curOperateCheckStatus, ((responseByteArray[6]&0x08)==0x08 ?1:0) );
					isMatching=true;
				}
				// p70 printers carry the feature flags in one byte: 12 for p70s, 17 of the merged
				// reply otherwise. The flags are read as characters of its Bytes2Bin string: 5
				// cutter, 7 Bluetooth, 6 Wi-Fi, 3 M2M, 4 RFID.
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
					if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
						if (responseByteArray.length>=13) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[12]);
							if (hasExtBin.charAt(5)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}else {
						if (responseByteArray.length>=18) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[17]);
							if (hasExtBin.charAt(5)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}
				}
				break;
			case hasBluetooth:
				//判断是否有蓝牙
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=7) {
					statusHashMap.put(curOperateCheckStatus, (((responseByteArray[6]&0x10))==0x10 ?1:0) );
					isMatching=true;
				}
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
					if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
						if (responseByteArray.length>=13) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[12]);
							if (hasExtBin.charAt(7)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}else {
						if (responseByteArray.length>=18) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[17]);
							if (hasExtBin.charAt(7)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}
				}
				break;
			case hasWifi:
				//判断是否有网络
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=7) {
					statusHashMap.put(curOperateCheckStatus, (((responseByteArray[6]&0x20))==0x20 ?1:0) );
					isMatching=true;
				}
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
					if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
						if (responseByteArray.length>=13) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[12]);
							if (hasExtBin.charAt(6)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}else {
						if (responseByteArray.length>=18) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[17]);
							if (hasExtBin.charAt(6)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}
				}
				break;
			case hasM2M:
				//判断是否有M2M
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=7) {
					statusHashMap.put(curOperateCheckStatus, (((responseByteArray[6]&0x80))==0x80 ?1:0) );
					isMatching=true;
				}
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
					if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
						if (responseByteArray.length>=13) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[12]);
							if (hasExtBin.charAt(3)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}else {
						if (responseByteArray.length>=18) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[17]);
							if (hasExtBin.charAt(3)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}
				}
				break;
			case hasRfid:
				//判断是否有RFID
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=7) {
					statusHashMap.put(curOperateCheckStatus, (((responseByteArray[6]&0x40))==0x40 ?1:0) );
					isMatching=true;
				}
				if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
					if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
						if (responseByteArray.length>=13) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[12]);
							if (hasExtBin.charAt(4)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}else {
						if (responseByteArray.length>=18) {
							int hasExt=0;
							String hasExtBin=Bytes2Bin(responseByteArray[17]);
							if (hasExtBin.charAt(4)=='1') 
								hasExt=1;
							statusHashMap.put(curOperateCheckStatus, hasExt);
							isMatching=true;
						}
					}
				}
				break;
			case printSpeed:
				//判断打印机最大速度
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=36) {
					// Maximum speed is the low 4 bits of byte 35.
					int reSpeed = responseByteArray[35]&0x0F;
					statusHashMap.put(curOperateCheckStatus, reSpeed);
                    isMatching=true;
				}
				break;
			case ribbonNumber:
				//判断碳带剩余长度/张数
				if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseByteArray.length>=35) {
					// 0xFF in byte 34 is reported as 0. Any other value keeps only its low 7 bits,
					// so 0x85 gives 5.
					if ((byte)(responseByteArray[34]&0xFF)==(byte)0xFF) 
						statusHashMap.put(curOperateCheckStatus, 0);
					else
						statusHashMap.put(curOperateCheckStatus, (byte)(responseByteArray[34]&0x7F)&0xFF);
                    isMatching=true;
				}
				break;
			default:
				break;
			}	
			// Unmatched keys still get an entry, so callers can tell "asked but unknown" ("") from
			// "not asked" (absent).
			if (!isMatching) 
				statusHashMap.put(curOperateCheckStatus, "");
		}
    	return statusHashMap;
	}
	/**
	 * Splits the firmware reply into strings. The first 4 bytes and the last byte are skipped, and
	 * the rest is cut at each 0x00, with each piece trimmed. Example: a middle part
	 * 'V','1',0,'B',0 gives [V1, B]. Bytes after the last 0x00 are not returned, and a null reply
	 * or one shorter than 6 bytes gives an empty list.
	 */
	public List<String> doOperateCheckPrinterFirmware(){
		List<String> replyList=new ArrayList<String>();
		String firmwareStr="";
		//检查打印机的固件，回应响应串
    	byte[] responseByteArray=doOperatePrinterCommand(OperatePrinterType.operatePrinterFirmware);
    	if (responseByteArray==null) return replyList;
    	if (responseByteArray.length<6) return replyList;
        // Takes length minus 5 bytes starting at offset 4, which leaves out the final byte.
        byte[] firmwareByteArray=new byte[responseByteArray.length-5];
        System.arraycopy(responseByteArray, 4, firmwareByteArray, 0, firmwareByteArray.length);
        //解析固件内容
        int firmwareLen=0;
        int firmwareLocation=0;
        for (byte curByte : firmwareByteArray){
            if (curByte==0x00){
                byte[] byteArray=new byte[firmwareLen];
                System.arraycopy(firmwareByteArray,firmwareLocation,byteArray,0,byteArray.length);
                firmwareStr=Bytes2String(byteArray, "utf-8");
                replyList.add(firmwareStr.trim());
                //重置到默认
                firmwareLocation+=(firmwareLen+1);
                firmwareLen=0;
            }else {
            	firmwareLen++;
            }
        }
        return replyList;
	}
	//==================================================
	/**
	 * 获取打印机连接状态	
	 */
    public boolean isScanning(){
        // Each connection query goes to the helper singleton looked up with this instance's
        // application context.
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isScanning();
    }
    public boolean isConnected(){
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isConnected();
    }
    public boolean isConnecting(){
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isConnecting();
    }
    public boolean isSerialWorking(){
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isSerialPortWorking();
    }
    public String getPrinterName(){
    	// Protocol choices throughout the class depend on this name. Most callers lower-case it
    	// before testing prefixes.
    	return ixvodorPrinterConnectionHelper.getInstance(getContext()).getPrinterName();
    }
	/**
	 * 设置打印机操作方式	
	 */
    public void doOpenConnection(ixvodorPrinterOperatePrinterType opPrinterType, Object deviceObject){
		doOpenConnection(opPrinterType, deviceObject, -1);
	}
    /**
     * Stores the device, clears the RFID flag and marks attributes as being checked before
     * opening. A print started now waits, up to 5 s in the dot-array thread, until
     * CheckPrinterAttributeOperate clears that mark. The two-argument overload passes netPort as
     * -1.
     */
    public void doOpenConnection(ixvodorPrinterOperatePrinterType opPrinterType, Object deviceObject, int netPort){
    	this.deviceObject=deviceObject;
		isRFIDPrinter=false;
		operatePrinterType=opPrinterType;
		//获取当前连接方式
        switch (operatePrinterType) {
        case bluetooth:
        	operatePrinterType=ixvodorPrinterOperatePrinterType.bluetooth;
			break;
        case bluetooth_ble:
        	operatePrinterType=ixvodorPrinterOperatePrinterType.bluetooth_ble;
			break;
        case wifi:
        	operatePrinterType=ixvodorPrinterOperatePrinterType.wifi;
			break;
        case serialport:
        	operatePrinterType=ixvodorPrinterOperatePrinterType.serialport;
			break;
		default:
			operatePrinterType=ixvodorPrinterOperatePrinterType.none;
			break;
		}
        setCheckingPrinterAttribute(true);
        ixvodorPrinterConnectionHelper.getInstance(getContext()).openSocket(operatePrinterType, deviceObject, netPort);
    }
    /**
     * 关闭打印连接
     */
    public void doCloseConnection(){
    	//正在连接时停止连接
        if (isConnecting()) {
        	System.out.println("========>执行停止连接操作！");
        	doStopConnection();
        	return;
		}
        if (!isConnected()) return;
		//正在打印时待打印结束后断开连接
        if (isPrinting()) {
        	System.out.println("========>打印结束断开连接操作！");
        	setCloseConnectionByPrintOver(true);
        	return;
		}
        System.out.println("========>执行断开连接操作！");
        // Reached only when connected and idle, so the socket closes immediately.
        ixvodorPrinterConnectionHelper.getInstance(getContext()).closeSocket();
    }
    public void doStopConnection(){
    	System.out.println("停止连接打印机！");
    	ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(true);
    }
    public void doOpenBluetooth(){
    	ixvodorPrinterConnectionHelper.getInstance(getContext()).openBluetooth();
    }
    public void doCloseBluetooth(){
    	System.out.println("关闭蓝牙设备！");
    	ixvodorPrinterConnectionHelper.getInstance(getContext()).closeBluetooth();
    }
    public void doOpenWifi(){
    	System.out.println("启动WIFI设备！");
    	ixvodorPrinterConnectionHelper.getInstance(getContext()).openWifi();
    }
    public void doCloseWifi(){
    	System.out.println("关闭WIFI设备！");
    	ixvodorPrinterConnectionHelper.getInstance(getContext()).closeWifi();
    }
    public void doStopSearch(){
    	ixvodorPrinterConnectionHelper.getInstance(getContext()).doStopSearch();
    }
    public void doSearchBluetooth(Context context, BluetoothSearchHelper.SearchBluetoothListener bluetoothListener){
    	ixvodorPrinterConnectionHelper.getInstance(context).doSearchBluetooth(bluetoothListener);
    }
    public void doSearchBluetoothBLE(Context context, BluetoothBLESearchHelper.SearchBluetoothBLEListener bluetoothBLEListener){
    	ixvodorPrinterConnectionHelper.getInstance(context).doSearchBluetoothBLE(bluetoothBLEListener);
	}
    public void doSearchWifi(Context context, WifiSearchHelper.SearchWifiListener wifiListener){
    	ixvodorPrinterConnectionHelper.getInstance(context).doSearchWifi(wifiListener);
	}
	
    /**
	 * 封装对打印机固件升级的操作方法		
	 */
    public void doUpdatePrinterFirmware(final byte[] firmwareByteArray, final IPrinterUpdateFirmwareInterface printerUpdateFirmwareInterface){
    	// All three checks run and log before the decision. The updating flag is set first, so it
    	// is already true while they run, and it is cleared again before the failed listener is
    	// called. If the checks pass, the manager performs the update with this helper.
    	boolean isMatching=true;
    	//设置更新状态为是
    	setUpdatingFirmware(true);
    	//判断当前打印机是否为连接状态
    	if (!isConnected()) {
    		System.out.println("升级打印机固件失败，未连接打印机！");
    		isMatching=false;
		}
    	//判断是否存在固件升级内容
    	if (firmwareByteArray==null || firmwareByteArray.length<=0) {
    		System.out.println("升级打印机固件失败，升级文件内容为空！");
    		isMatching=false;
		}
    	//判断是否获取打印机连接类型
    	if (operatePrinterType==ixvodorPrinterOperatePrinterType.none) {
    		System.out.println("升级打印机固件失败，未获取到打印机连接类型！");
    		isMatching=false;
		}
    	if (!isMatching) {
    		setUpdatingFirmware(false);
    		if (printerUpdateFirmwareInterface!=null) 
				printerUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent();
    		return;
		}
    	ixvodorPrinterManager.getInstance().OperatePrinterFirmware(this, firmwareByteArray, printerUpdateFirmwareInterface);
    }
    //---
	public void doOperatePrinterSetDate(final Date date, final int languageMode, final IPrinterSetDateInterface printerSetDateInterface){
		//基础逻辑判定，满足条件则继续，否则终止
		boolean isCarryOut=true;
		// Each failed condition is logged; any one of them sends only the failed event, on the
		// caller's thread.
		if (date==null) {
			System.out.println("打印机设置日期失败，日期对象为null！");
			isCarryOut=false;
		}
		if (!isConnected()) {
			System.out.println("打印机设置日期失败，未连接打印机！");
			isCarryOut=false;
		}
		if (isPrinting()) {
			System.out.println("打印机设置日期失败，打印机正在打印！");
			isCarryOut=false;
		}
		if(!ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())){
			System.out.println("打印机设置日期失败，非新协议打印机不支持此操作！");
			isCarryOut=false;
		}
		if (!isCarryOut) {
			if (printerSetDateInterface!=null) 
				printerSetDateInterface.OnPrinterSetDateFailedEvent();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Calendar cal=Calendar.getInstance();
				cal.setTime(date);
				//星期一至星期日依次为1-7
				int[] weekArray={7,1,2,3,4,5,6};
				int weekIndex=cal.get(Calendar.DAY_OF_WEEK)-1;
				if (weekIndex<0) weekIndex=0;
				int week_day = weekArray[weekIndex];
				int month=cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				String yearStr=String.valueOf(cal.get(Calendar.YEAR));
				// Keeps the characters after the first two of the year string, which for a
				// four-digit year are its last two digits.
				int year=Integer.parseInt(yearStr.substring(2));
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				int second = cal.get(Calendar.SECOND);
				//====================================
				int index=0;
				// 14-byte new-protocol frame: start byte, total length, 0x00, command 0x1C, seven
				// one-byte date fields, 0x00, language byte, checksum. Language modes 1 and 2 are
				// sent as they are; any other value is sent as 0xFF.
				byte[] headByteArray=new byte[14];
				headByteArray[index++]=0x66; 
				headByteArray[index++]=(byte)(headByteArray.length&0xFF); 
				headByteArray[index++]=0x00; 
				headByteArray[index++]=0x1C; 
				headByteArray[index++]=(byte)(week_day&0xFF); 
				headByteArray[index++]=(byte)(month&0xFF); 
				headByteArray[index++]=(byte)(day&0xFF); 
				headByteArray[index++]=(byte)(year&0xFF); 
				headByteArray[index++]=(byte)(hour&0xFF); 
				headByteArray[index++]=(byte)(minute&0xFF); 
				headByteArray[index++]=(byte)(second&0xFF); 
				headByteArray[index++]=0x00; 
				headByteArray[index++]=(byte)(languageMode==1 || languageMode==2 ? (languageMode&0xFF):0xFF); 
				// This is the last slot, and getCheckNum ignores the last slot, so the checksum
				// can be computed over the array as filled so far.
				headByteArray[index++]=getCheckNum(headByteArray);
				//====================================
				byte[] responseByteArray=sendMessage(headByteArray);
                // Success requires a reply of at least 6 bytes whose byte 3 echoes 0x1C. Byte 4 is
                // then passed to the listener as an unsigned value.
                if (responseByteArray==null || responseByteArray.length<6 || responseByteArray[3]!=0x1C) {
					if (printerSetDateInterface!=null) 
						printerSetDateInterface.OnPrinterSetDateFailedEvent();
				}else {
					if (printerSetDateInterface!=null) 
						printerSetDateInterface.OnPrinterSetDateSuccessEvent(responseByteArray[4]&0xFF);
				}
			}
		}).start();
	}
    /**
	 * 获取异步打印过程中的提示文字	
	 */
	public String showAsyncProcessTitle(AsyncProcessTitle asyncProcessTitle){
		switch (asyncProcessTitle) {
		case waiting:
			return isChinese() ? "等待中":"Waiting";
		case pausing:
			return isChinese() ? "暂停中":"Pausing";
		default:
			return isChinese() ? "打印中":"Printing";
		}
	}
	/**
	 * Example with 0 sent, 3 labels and 2 copies: printed shows "1/6" on new-protocol printers and
	 * "1/3" on others, because the sent count is shown as at least 1.
	 */
	public String showAsyncProcessMessage(AsyncProcessMessage asyncProcessMessage){
		switch (asyncProcessMessage) {
		case waiting:
			return isChinese() ? "等待生成...":"Waiting to generate...";
		case printed:
			return ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) ? 
																						((getSendPrintNum()>=1 ? getSendPrintNum():1)+"/"+getPrintListCount()*getPrintCounts()):
																						((getSendPrintNum()>=1 ? getSendPrintNum():1)+"/"+getPrintListCount());
		default:
			// Used for preprint: the current label over the same totals, 3/6 or 3/3 in the example
			// above.
			return ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) ? 
																						(getCurrPrintNum()+"/"+getPrintListCount()*getPrintCounts()):
																						(getCurrPrintNum()+"/"+getPrintListCount());
		}
	}
	//处理打印机回调信息
	public void callbackPrinterOperateInterface(final int errorType){
		// Central outcome handler: -1 aborts, 0 finishes, 34 pauses, 36 restores, 777 cancels
		// without calling a listener, 999 reports one sent label, and any other code is a printer
		// error. The ending branches raise the stop flag and interrupt the dot-array thread every
		// 50 ms until it reports not running. They then clear shared state before calling
		// listeners, so the label number passed afterwards is read after that reset.
		String errorMessage="";
		switch (errorType) {
		case -1:
			//打印机异常
			if (!isStopPrintThread()) 
				doStopOperatePrinter();
			//停止数组生成线程
            while (getDotArrayThreadClass().isDotArrayThreadRunning()) {
            	getDotArrayThreadClass().StopDotArrayThread();
            	try {
            		Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            System.out.println("打印任务失败告终！======>［"+errorType+"］：异常终止！");
            //重新各标志参数
    		doClearPrinterParam();
    		//回调异常信息
    		try {
				if(iPrinterOperationInterface!=null){
					errorMessage=isChinese() ? "打印操作终止，或没有通信应答！":"Print operation aborted, or no communication answered!";
					iPrinterOperationInterface.OnPrinterOperateFailedEvent(getCurrPrintNum(), errorType, errorMessage);
				}
			} catch (Exception ex) {
				System.out.println("打印单张标签失败时，回调异常，原因："+ex.getMessage());
			}
			break;
		case 0:
			//打印结束
			if (!isStopPrintThread()) 
				doStopOperatePrinter();
			//停止数组生成线程
            while (getDotArrayThreadClass().isDotArrayThreadRunning()) {
            	getDotArrayThreadClass().StopDotArrayThread();
            	try {
            		Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            System.out.println("打印任务正常结束！======>［"+errorType+"］：打印完成！");
            //重新各标志参数
    		doClearPrinterParam();
    		//回调结束信息
    		try {
				if(iPrinterOperationInterface!=null){
					iPrinterOperationInterface.OnPrinterOperateOverEvent();
				}
			} catch (Exception ex) {
				System.out.println("打印任务结束时，回调异常，原因："+ex.getMessage());
			}
			break;
		case 34:
			//打印暂停
			System.out.println("打印任务暂停操作！======>［"+errorType+"］：打印暂停！");
			// Pauses through the public overload, so the default pausing texts are shown. The
			// listener receives this code and the Printer_Pause message.
			doPauseOperatePrinter();
    		//回调暂停信息
    		try {
				if(iPrinterAutoPauseInterface!=null){
					iPrinterAutoPauseInterface.OnPrinterPausedEvent(getCurrPrintNum(), errorType, getFindMessageById(errorType)[1]);
				}
			} catch (Exception ex) {
				System.out.println("打印任务暂停时，回调异常，原因："+ex.getMessage());
			}
    		break;
		case 36:
			//打印恢复
			System.out.println("打印任务恢复操作！======>［"+errorType+"］：打印恢复！");
			// Restores the flags and texts; the job then continues from where the producer and
			// sender were waiting.
			doRestoreOperatePrinter();
    		//回调恢复信息
    		try {
				if(iPrinterAutoPauseInterface!=null){
					iPrinterAutoPauseInterface.OnPrinterRestoredEvent();
				}
			} catch (Exception ex) {
				System.out.println("打印任务恢复时，回调异常，原因："+ex.getMessage());
			}
    		break;
		case 777:
			//打印取消
			if (!isStopPrintThread()) 
				doStopOperatePrinter();
			//停止数组生成线程
            while (getDotArrayThreadClass().isDotArrayThreadRunning()) {
            	getDotArrayThreadClass().StopDotArrayThread();
            	try {
            		Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            System.out.println("打印任务取消！======>［"+errorType+"］：正常取消！");
            //重新各标志参数
    		doClearPrinterParam();
			break;
		case 999:
			System.out.println("打印单张标签结束！======>［"+errorType+"］：正常结束！");
			//回调单张成功信息
    		try {
				if(iPrinterOperationInterface!=null){
					// Reports the sent count, not the current label number.
					iPrinterOperationInterface.OnPrinterOperateSuccessEvent(getSendPrintNum());
				}
			} catch (Exception ex) {
				System.out.println("打印单张标签成功时，回调异常，原因："+ex.getMessage());
			}
			break;
		default:
			//界面提示打印异常以及异常原因
			getMyHandler().sendEmptyMessage(errorType);
			//判断是否为打印状态
        	if (!isPrinting()) 
				return;
        	//获取错误原因以及错误时标签数
        	String[] remark=getFindMessageById(errorType);
        	String errorTitle=remark[0];
        	errorMessage=remark[1];
			String errorRemark = remark[2];
			if (errorMessage==null || errorMessage.isEmpty()) 
				errorMessage=isChinese() ? "未知原因！":"Unknown reason!";
			//判断是否开启了自动暂停，非操作发送指令异常，打印机任何异常，等待打印机正常后执行恢复
        	if (isPrinterAutoPause() && errorType!=2) {
        		System.out.println("打印机异常，请检查打印机！======>［"+errorType+"］："+errorMessage);
        		//回调异常信息
        		try {
    				if(iPrinterAutoPauseInterface!=null){
    					iPrinterAutoPauseInterface.OnPrinterPausedEvent(getCurrPrintNum(), errorType, errorMessage);
    				}
    			} catch (Exception ex) {
    				System.out.println("打印任务暂停时，回调异常，原因："+ex.getMessage());
    			}
    			//由程序发起此操作（非UI进行点击此操作）
        		doPauseOperatePrinter(errorTitle, errorMessage, errorRemark);
			}else {
				//停止打印线程
				if (!isStopPrintThread()) 
					doStopOperatePrinter();
				//停止数组生成线程
	            while (getDotArrayThreadClass().isDotArrayThreadRunning()) {
	            	getDotArrayThreadClass().StopDotArrayThread();
	            	try {
	            		Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	            System.out.println("打印任务异常终止！======>［"+errorType+"］："+errorMessage);
	            //重新各标志参数
	    		doClearPrinterParam();
	    		//回调异常信息
	    		try {
					if(iPrinterOperationInterface!=null){
						iPrinterOperationInterface.OnPrinterOperateFailedEvent(getCurrPrintNum(), errorType, errorMessage);
					}
				} catch (Exception ex) {
					System.out.println("打印单张标签失败时，回调异常，原因："+ex.getMessage());
				}
			}
			break;
		}
	}
	/**
	 * Lets a sender that is waiting out a pause end the wait early by returning true.
	 */
	public interface IPausedPrintThreadListener{
		boolean onPausedStateChangeEvent();
	}
	public void pausedPrintThread(IPausedPrintThreadListener pausedPrintThreadListener){
		// Blocks the calling thread while the pause flag is set, polling every 500 ms and keeping
		// the pausing texts visible. It returns early on a stop or when the listener returns true.
		// The printing texts are restored only when a pause was active on entry and the loop ended
		// on its own. With no pause active it returns at once.
		boolean isBefore=false;
		if (isPausePrintThread()) {
			System.out.println("程序请求暂停打印操作！");
			isBefore=true;
		}
		//界面显示暂停中（仅在请求暂停后，停顿完成之前，有效）
    	while (isPausePrintThread()) {
    		//停止打印或监听要求结束时直接返回
    		if (isStopPrintThread()) 
				return;
    		if (pausedPrintThreadListener!=null && pausedPrintThreadListener.onPausedStateChangeEvent()) 
				return;
    		ixvodorPrinterAsyncProgress.showTitle=showAsyncProcessTitle(AsyncProcessTitle.pausing);
            ixvodorPrinterAsyncProgress.showMessage=showAsyncProcessMessage(AsyncProcessMessage.printed);
			ixvodorPrinterAsyncProgress.showRemark="(共"+getPrintListCount()*getPrintCounts()+"张)";
            ixvodorPrinterAsyncProgress.showIntro="";
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	if (isBefore) {
			System.out.println("程序请求恢复打印操作！");
			ixvodorPrinterAsyncProgress.showTitle=showAsyncProcessTitle(AsyncProcessTitle.printing);
            ixvodorPrinterAsyncProgress.showMessage=showAsyncProcessMessage(AsyncProcessMessage.preprint);
			ixvodorPrinterAsyncProgress.showRemark="(共"+getPrintListCount()*getPrintCounts()+"张)";
            ixvodorPrinterAsyncProgress.showIntro="";
		}
	}
	//定义一个多线程生成打印点阵队列类
	public class MyDotArrayThread{
		private Thread dotArrayThread;
		private boolean isDotArrayThreadRunning=false;
		private int printWaitCount=0;
		/**
		 * True while DotArrayReSetThreadStart is replacing the head entry, so a reader can wait
		 * before taking it.
		 */
		private boolean DotArrayReseting=false;
		private ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>> currDotByteArrayList=null;
		private ArrayList<String> rfidStringList=null;
		private ArrayList<RFIDStorageLocation> rfidStorageLocationList=null;
		private ArrayList<RFIDStorageByteType> rfidStorageByteTypeList=null;
		private ArrayList<int[]> labelRectangleList=null;
		public MyDotArrayThread(){
			currDotByteArrayList=new ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>>();
		}
		public boolean isDotArrayThreadRunning(){
			return isDotArrayThreadRunning;
		}
		public int getPrintWaitCount(){
			return printWaitCount;
		}
		public void setPrintWaitCount(int printWaitCount){
			this.printWaitCount=printWaitCount;
		}
		public ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>> getCurrDotByteArrayList() {
			if (currDotByteArrayList==null) 
				currDotByteArrayList=new ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>>();
			return currDotByteArrayList;
		}
		public void addCurrDotByteArray(ArrayList<ixvodorPrinterByteArrayHelper> _currDotByteArrayList){
			getCurrDotByteArrayList().add(_currDotByteArrayList);
		}
		public ArrayList<String> getRfidStringList() {
			if (rfidStringList==null) 
				rfidStringList=new ArrayList<String>();
			return rfidStringList;
		}
		private void addRfidString(String rfidString){
			getRfidStringList().add(rfidString);
		}
		public ArrayList<RFIDStorageLocation> getRfidStorageLocationList() {
			if (rfidStorageLocationList==null) 
				rfidStorageLocationList = new ArrayList<RFIDStorageLocation>();
			return rfidStorageLocationList;
		}
		private void addRfidStorageLocation(RFIDStorageLocation rfidStorageLocation) {
			getRfidStorageLocationList().add(rfidStorageLocation);
		}
		public ArrayList<RFIDStorageByteType> getRfidStorageByteTypeList() {
			if (rfidStorageByteTypeList==null) 
				rfidStorageByteTypeList = new ArrayList<RFIDStorageByteType>();
			return rfidStorageByteTypeList;
		}
		private void addRfidStorageByteType(RFIDStorageByteType rfidStorageByteType) {
			getRfidStorageByteTypeList().add(rfidStorageByteType);
		}
		public ArrayList<int[]> getLabelRectangleList() {
			if (labelRectangleList==null) 
				labelRectangleList=new ArrayList<int[]>();
			return labelRectangleList;
		}
		private void addLabelRectangle(int[] labelRectangle){
			getLabelRectangleList().add(labelRectangle);
		}
		/**
		 * Regenerates the head entry on a new thread. Index 0 is removed and replaced by a fresh
		 * dot array for the given label parameters. If building fails, or the list was empty, null
		 * is inserted at index 0 instead. The resetting flag stays true until the replacement is
		 * in place.
		 */
		public void DotArrayReSetThreadStart(final ixvodorPrinterLabelParamHelper labelParamHelper, final PrinterDPI printerDPI){
			DotArrayReseting=true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//替换指定位置所需重新生成的点阵数据
						getCurrDotByteArrayList().remove(0);
						ArrayList<ixvodorPrinterByteArrayHelper> currDotByteArrayList=ixvodorPrinterManager.getInstance().CreateDotArray(ixvodorPrinterOperateHelper.this, labelParamHelper);
						getCurrDotByteArrayList().add(0, currDotByteArrayList);
					} catch (Exception e) {
						System.out.println("生成打印点阵队列异常，原因："+e.getMessage());
						getCurrDotByteArrayList().add(0, null);
					}finally{
						DotArrayReseting=false;
					}
				}
			}).start();
		}
		public boolean isDotArrayReseting(){
			return DotArrayReseting;
		}
		public void DotArrayThreadStart(){
			// Each call creates and starts a new worker; StopDotArrayThread interrupts the current
			// one and drops the reference.
			dotArrayThread=DotArrayThread();
			dotArrayThread.start();
		}
		public void StopDotArrayThread(){
			// An interrupt alone does not end the worker: its sleeps catch the interruption and go
			// on. It exits through the stop-flag checks.
			if (dotArrayThread!=null)
				dotArrayThread.interrupt();
			dotArrayThread=null;
		}
		private Thread DotArrayThread(){
			return new Thread(new Runnable() {
				@Override
				public void run() {
					long startCurrentTime=new Date().getTime();
					//***************************************************************************************************************************
					//等待检测心跳完成或获取打印机属性，最长等待5秒
					while (isCheckingConnection() || isCheckingPrinterAttribute()) {
						if (new Date().getTime()-startCurrentTime>5000) {
							if (isCheckingConnection()) 
								System.out.println("等待心跳结束超时，超时时间"+5+"秒！");
							else 
								System.out.println("获取打印机属性超时，超时时间"+5+"秒！");
							callbackPrinterOperateInterface(-1);
							return;
						}
						//判断打印机线程是否已停止
						if (isStopPrintThread()) {
							System.out.println("取消点阵换算！");
							return;
						}
						try {
							Thread.sleep(10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					//判断打印分辨率是否有获取到，如果没有则尝试再次获取
					int retryCount = 1;
					// If either resolution is null, the attributes are queried once more before
					// the job fails.
					while (getPrinterHorizontalDPI()==null || getPrinterVerticalDPI()==null) {
						if (retryCount<=0) {
							System.out.println("尝试再次获取打印头分辨率失败！");
							callbackPrinterOperateInterface(-1);
							return;
						}
						CheckPrinterAttributeOperate();
						retryCount--;
					}
					System.out.println("当前打印头分辨率为：======>"+getPrinterHorizontalDPI()+" * "+getPrinterVerticalDPI());
					//控制打印线程根据打印标签内容的列表长度进行多次打印
					if (getPrintListCount()<=0) {
						System.out.println("未设置待打印标签总张数！======>setPrintListCount");
						callbackPrinterOperateInterface(-1);
						return;
					}
					ixvodorPrinterAsyncProgress.showTitle=showAsyncProcessTitle(AsyncProcessTitle.printing);
                    ixvodorPrinterAsyncProgress.showMessage=showAsyncProcessMessage(AsyncProcessMessage.preprint);
					ixvodorPrinterAsyncProgress.showRemark="(共"+getPrintListCount()*getPrintCounts()+"张)";
                    ixvodorPrinterAsyncProgress.showIntro="";
					// Set only here, after every early failure above, so
					// callbackPrinterOperateInterface's wait loop never blocks on a -1 raised
					// earlier.
					isDotArrayThreadRunning=true;
					// getPrintListCount is read again on each pass. Each pass first waits out a
					// pause; a stop breaks that wait, and the following check then returns. It
					// then builds one label, and a failed label ends the loop.
					for (int i = 0; i < getPrintListCount(); i++) {
						try {
                			//如果处于暂停打印机，则停止打印线程
                			while (isPauseDotArrayThread()) {
                				if (isStopPrintThread()) {
									break;
								}
                				try {
                        			Thread.sleep(100);
                        		} catch (Exception e) {
                        			e.printStackTrace();
                        		}
                			}
                			//获取内存使用状态
                			long maxMemory = Runtime.getRuntime().maxMemory();
                			long totalMemory = Runtime.getRuntime().totalMemory();
                			long freeMemory = Runtime.getRuntime().freeMemory();
                			System.out.println("======> maxMemory="+maxMemory/1024/1024+"M,totalMemory="+totalMemory/1024/1024+"M,freeMemory="+freeMemory/1024/1024+"M");
	                		//判断打印机线程是否已停止
	                		if (isStopPrintThread()) {
	                			isDotArrayThreadRunning=false;
	                			System.out.println("取消点阵换算！");
	                			return;
							}
							// The DPI passed in is the horizontal value only.
							if (!PrivateDotArrayThread(i , getPrinterHorizontalDPI())) {
								break;
							}
						} catch (Exception e) {
							System.out.println("启动线程失败，原因："+e.getMessage());
							break;
						}
					}
					isDotArrayThreadRunning=false;
				}
			});
		}
		//生成打印数组队列
		private synchronized boolean PrivateDotArrayThread(int labelParamHelperIndex , PrinterDPI printerDPI) {
        	//创建打印信息处理类
        	ixvodorPrinterLabelParamHelper labelParamHelper=new ixvodorPrinterLabelParamHelper();
			// The listener fills a fresh helper for label number index+1, so pass 0 asks for label
			// 1. Without the listener the running flag is cleared first, because the -1 handler
			// waits for that flag and would otherwise block on this very thread.
			try {
				//获取静态块列表
				// This runs on the dot-array thread, so it is marked stopped before the failure
				// callback, which waits for that thread to stop.
				if (iPrinterSetLabelParamInterface==null) {
					System.out.println("未设置标签参数列表回调对象！======>setIPrinterSetLabelParamInterface");
					isDotArrayThreadRunning=false;
					callbackPrinterOperateInterface(-1);
					return false;
				}
				iPrinterSetLabelParamInterface.SetLabelParamThread(labelParamHelper, labelParamHelperIndex+1);
				// A label with no blocks is rejected. On an RFID printer it is rejected only when
				// both its blocks and its RFID string are empty.
				boolean isMatching=isRFIDPrinter() ? (labelParamHelper.getRfidString().isEmpty() && labelParamHelper.getBlockParamList().size()==0):(labelParamHelper.getBlockParamList().size()==0);
				if (isMatching) {
					System.out.println("未设置标签参数列表！======>ixvodorPrinterBlockParamHelper");
					isDotArrayThreadRunning=false;
					callbackPrinterOperateInterface(-1);
					return false;
				}
				//将静态块列表转换成点阵列表
				addLabelRectangle(new int[]{labelParamHelper.getLabelWidth() , labelParamHelper.getLabelHeight()});
				addCurrDotByteArray(ixvodorPrinterManager.getInstance().CreateDotArray(ixvodorPrinterOperateHelper.this, labelParamHelper));
				//按需求将RFID或NFC码信息保存起来
				if (isRFIDPrinter()) {
					addRfidString(labelParamHelper.getRfidString());
					addRfidStorageLocation(labelParamHelper.getRFIDStorageLocation());
					addRfidStorageByteType(labelParamHelper.getRFIDStorageByteType());
				}
				setPrintWaitCount(getPrintWaitCount()+1);
				return true;
			} catch (Exception e) {
				System.out.println("生成打印点阵队列异常，原因："+e.getMessage());
				addCurrDotByteArray(null);
				if (isRFIDPrinter()) {
					addRfidString("");
					addRfidStorageLocation(RFIDStorageLocation.epc);
					addRfidStorageByteType(RFIDStorageByteType.single_byte);
				}
				return false;
			}
		}
	}
	
	/**
	 * Returns to idle between jobs, and the order matters. Flags and queues are cleared and any
	 * deferred close is done first. One finished job is then removed from printThreadList. Job
	 * parameters and connection checks are reset only when no job remains, so a queued job keeps
	 * the values its caller set. setPrinting(false) comes last because it releases the next job
	 * thread waiting on isPrinting.
	 */
	private synchronized void doClearPrinterParam(){
		setStoppingPrintThread(false);
		setStopPrintThread(false);
    	setPauseDotArrayThread(false);
    	setPausePrintThread(false);
		setPrinterAutoPause(false);
    	getDotArrayThreadClass().setPrintWaitCount(0);
    	getDotArrayThreadClass().StopDotArrayThread();
    	getDotArrayThreadClass().getCurrDotByteArrayList().clear();
		getDotArrayThreadClass().getRfidStringList().clear();
		getDotArrayThreadClass().getRfidStorageLocationList().clear();
		getDotArrayThreadClass().getRfidStorageByteTypeList().clear();
		getDotArrayThreadClass().getLabelRectangleList().clear();
		if (isCloseConnectionByPrintOver()) {
			setCloseConnectionByPrintOver(false);
			ixvodorPrinterConnectionHelper.getInstance(getContext()).closeSocket();
		}
    	if (printThreadList.size()>0) 
			printThreadList.remove(0);
    	if (printThreadList.size()<=0){
    		setLabelCutType(-1);
			setDdfGap(-1);
			setLabelClearanceType(LableClearanceType.none);
			setDarkness(0);
			setCardThickMode(-1);
			setPrintListCount(1);
			setCurrPrintNum(1);
			setSendPrintNum(0);
			setPrintCounts(1);
			ixvodorPrinterConnectionHelper.getInstance(getContext()).setPausedCheckConnection(false);
		}
    	setPrinting(false);
    	System.gc();
	}
	/**
	 *================以下为常规实现的操作逻辑==================
	 */
	//进纸退纸
	private byte[] operatePaper(int len, final OperatePrinterType operatePrinterType){
		// 7-byte frame: start byte, length, command, direction, step count 1, length byte,
		// checksum. Direction is 0 for into-paper and 1 otherwise. len keeps only its low 8 bits,
		// so 300 is sent as 44.
		int responseLen = 7;
		byte[] sendByteArray = new byte[responseLen];
 		int index=0;
 		//实时打印标签指令
        //头起始符
		sendByteArray[index++]=0x66; 
        //拼装指令长度
		sendByteArray[index++]=(byte)(responseLen & 0xff);
        //指令类型
		sendByteArray[index++]=(byte) 0xA2;  
        //拼出纸的方向数据内容
        if(operatePrinterType==OperatePrinterType.operateIntoPaper)
        	sendByteArray[index++]=0x00;
        else
        	sendByteArray[index++]=0x01;
        //进纸步数
        sendByteArray[index++]=1;
        //拼装出纸长度
        sendByteArray[index++]=(byte)(len & 0xff);
        //获取校验码
        sendByteArray[index]=getCheckNum(sendByteArray);
        return sendByteArray;
	}
	//设置浓度
	private byte[] operateDarkness(int darkness){
		//判断浓度允许值是否有效
		if (darkness<1) darkness=1;
		if (darkness>20) darkness=20;
		//生成打印机浓度指令
		byte[] sendByteArray = new byte[5];
		//打印浓度代码
        sendByteArray[0] = 0x66; 
        //长度
        sendByteArray[1] = (byte) (sendByteArray.length & 0xff); 
        //浓度指令
        sendByteArray[2] = -91;
        //浓度值
        sendByteArray[3] = (byte) (darkness & 0xff); 
        //获取校验码
        sendByteArray[4] = getCheckNum(sendByteArray);
        return sendByteArray;
	}
	//设置切纸方式和等效距离
	private byte[] operateCuttingPaper(final OperatePrinterType operatePrinterType, int type){
		// 6-byte frame with a distance byte taken from type and a mode byte: 0x00 for tear, 0x01
		// for manual, and 0x02 for every other type, including the check type.
		byte[] sendByteArray = new byte[6];
		//头起始符
		sendByteArray[0] = (byte) 0x66;
		//拼装指令长度
		sendByteArray[1] = (byte) (sendByteArray.length & 0xff);
		//指令类型
		sendByteArray[2] = (byte) 0xE5;
		//等效距离
		sendByteArray[3] = (byte) (type & 0xff);
		//拼出纸的切纸模式
		if(operatePrinterType==OperatePrinterType.operateTearPaper)
			sendByteArray[4] = 0x00;
		else if (operatePrinterType==OperatePrinterType.operateManualCuttingPaper)
			sendByteArray[4] = 0x01;
		else
			sendByteArray[4] = 0x02;
		//获取校验码
		sendByteArray[5] = getCheckNum(sendByteArray);
        return sendByteArray;
	}
	//握手获取打印机型号
	private byte[] operateA0ShakeHand(){
		// Fixed frame whose last byte already equals its checksum. 0x66 + 5 + 0xA0 + 0 = 267,
		// whose low byte is 11, and 256 − 11 = 245 = 0xF5, stored as -11.
		byte[] sendByteArray = new byte[5];
		sendByteArray[0] = 0x66;
		sendByteArray[1] = 5;
		sendByteArray[2] = -96;
		sendByteArray[3] = 0;
		sendByteArray[4] = -11;
		return sendByteArray;
	}
	//检测新协议打印机状态
	private byte[] operate10Check(){
		// New-protocol frames put 0x00 at index 2 and the command at index 3. Replies are checked
		// at that same index, for 0x10 here and 0x1C in the date command.
		byte[] sendByteArray;
		int index=0;
		//新协议指令打印机
		sendByteArray = new byte[6];
		sendByteArray[index++] = (byte) 0x66;
		sendByteArray[index++] = (byte) (sendByteArray.length & 0xff);
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0x10;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = getCheckNum(sendByteArray);
		return sendByteArray;
	}
	//检测老协议打印机状态
	private byte[] operateCheck(){
		// Fixed frame with a precomputed checksum. 0x66 + 5 + 0xA1 + 0 = 268, whose low byte is
		// 12, giving 244 = 0xF4, stored as -12.
		byte[] sendByteArray;
		//老协议指令打印机
		sendByteArray = new byte[5];
		sendByteArray[0] = 0x66;
		sendByteArray[1] = 5;
		sendByteArray[2] = -95;
		sendByteArray[3] = 0;
		sendByteArray[4] = -12;
		return sendByteArray;
	}
	//检测P70S打印机属性
	private byte[] operateP70S_A1Check(){
		// Two leading bytes precede the 0x66 frame. The last byte matches getP70SCheckNum, which
		// starts summing at index 2: 0x66 + 0xA1 + 0x06 + 0 + 0 = 269, low byte 13, and 256 − 13 =
		// 243 = 0xF3.
		byte[] sendByteArray = new byte[]{0x06,0x00,(byte)0x66,(byte)0xA1,0x06,0x00,0x00,(byte)0xF3};
		return sendByteArray;
	}
	//检测P70打印机属性（长度为13）
	private byte[] operateP70_A1Check(){
		// Fixed 9-byte query with no checksum from this class. The B5 variant below differs only
		// in its last byte.
		byte[] sendByteArray = new byte[9];
		int index=0;
		sendByteArray[index++] = (byte) 0x06;
		sendByteArray[index++] = 0x0A;
		sendByteArray[index++] = (byte) 0x16;
		sendByteArray[index++] = (byte) 0x0F;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0xA1;
		return sendByteArray;
	}
	//检测P70打印机属性（长度为16）
	private byte[] operateP70_B5Check(){
		byte[] sendByteArray = new byte[9];
		int index=0;
		sendByteArray[index++] = (byte) 0x06;
		sendByteArray[index++] = 0x0A;
		sendByteArray[index++] = (byte) 0x16;
		sendByteArray[index++] = (byte) 0x0F;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0xB5;
		return sendByteArray;
	}
	//获取打印机名称
	private byte[] operatePrinterName(){
		byte[] sendByteArray;
		int index=0;
		sendByteArray = new byte[5];
		sendByteArray[index++] = 0x66;
		sendByteArray[index++] = (byte) (sendByteArray.length & 0xff);
		sendByteArray[index++] = (byte) 0xB5;
		sendByteArray[index++] = 0x00;
		// The last byte equals the checksum: 102 + 5 + 181 = 288, whose low byte is 32, and 256 −
		// 32 = 224 = 0xE0.
		sendByteArray[index++] = (byte) (0xe0&0xff);
		return sendByteArray;
	}
	//获取打印机电量相关状态
	private byte[] operatePrinterCharge(){
		byte[] sendByteArray;
		int index=0;
		//新协议指令打印机
		if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
			sendByteArray = new byte[6];
			sendByteArray[index++] = 0x66;
			sendByteArray[index++] = (byte) (sendByteArray.length & 0xff);
			sendByteArray[index++] = 0x00;
			sendByteArray[index++] = (byte) 0xb9;
			sendByteArray[index++] = 0x00;
			sendByteArray[index++] = getCheckNum(sendByteArray);
		}else { //老协议指令打印机
			sendByteArray = new byte[5];
			sendByteArray[index++] = 0x66;
			sendByteArray[index++] = (byte) (sendByteArray.length & 0xff);
			sendByteArray[index++] = (byte) 0xb9;
			sendByteArray[index++] = 0x00;
			sendByteArray[index++] = getCheckNum(sendByteArray);
		}
		return sendByteArray;
		
	}
	//发送模板ID
	private byte[] operateSendModelID(int _modelId){
		byte[] sendByteArray;
		int index=0;
		sendByteArray = new byte[6];
		sendByteArray[index++] = 0x66;
		sendByteArray[index++] = (byte) (sendByteArray.length & 0xff);
		sendByteArray[index++] = (byte) 0xBD;
		// Both bytes come from the hex helpers. Ids above 0xFF are written as the second byte then
		// the first; smaller ids are written as their single byte followed by 0x00.
		byte[] modelByte=HexString2Bytes(Integer2HexString(_modelId));
		if (_modelId>0xFF) {
			sendByteArray[index++] = modelByte[1];
			sendByteArray[index++] = modelByte[0];
		}else{
			sendByteArray[index++] = modelByte[0];
			sendByteArray[index++] = 0x00;
		}
		sendByteArray[index++] = getCheckNum(sendByteArray);
		return sendByteArray;
	}
	//获取打印机固件
	private byte[] operatePrinterFirmware(){
		byte[] sendByteArray;
		int index=0;
		//新协议指令打印机
		sendByteArray = new byte[5];
		// Five bytes with the command at index 3, checksummed like the other new-protocol frames.
		sendByteArray[index++] = 0x66;
		sendByteArray[index++] = (byte) (sendByteArray.length & 0xff);
		sendByteArray[index++] = (byte) 0x00;
		sendByteArray[index++] = (byte) 0x50;
		sendByteArray[index++] = getCheckNum(sendByteArray);
		return sendByteArray;
	}
	
	public synchronized byte[] sendMessage(byte[] sendOrder){
		// Expected length 0 accepts any non-null reply, and error toasts stay on.
		return sendMessage(sendOrder, 0);
	}
	//发送通讯并解析回应码
	public synchronized byte[] sendMessage(byte[] sendOrder, int length){
		return sendMessage(sendOrder, length, true, 0);
	}
	/**
	 * All overloads are synchronised on this instance, so sends from the UI, job and check threads
	 * never interleave. Order of steps: connection test, pause connection checks and wait for any
	 * check in progress, null test, optional hex log, send, length test, and finally resume checks
	 * when idle. receiveTime is passed straight to the helper.
	 */
	public synchronized byte[] sendMessage(byte[] sendOrder, int length, boolean showError, int receiveTime){
		byte[] responseByteArray=null;
		try {
			if (!isConnected()) {
				if (showError) {
					myHandler.sendEmptyMessage(Connect_Error);
				}
	            return null;
			}
			// Pauses the helper's connection checks, then waits in 10 ms steps for any check
			// already running, so a check and a command never share the link.
			ixvodorPrinterConnectionHelper.getInstance(getContext()).setPausedCheckConnection(true);
			while (isCheckingConnection()) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        if (sendOrder==null){
	        	if (showError) {
					myHandler.sendEmptyMessage(OperateError);
				}
	            return null;
	        }
	        //只获取指定长度的字节数组
	        byte[] sendLogByteArray=null;
	        // Debug logs show at most the first 32 bytes, so large print frames are cut short in
	        // the log but sent in full.
	        if (sendOrder.length>32) {
	        	sendLogByteArray=new byte[32];
        		System.arraycopy(sendOrder, 0, sendLogByteArray, 0, 32);
			}else {
				sendLogByteArray=new byte[sendOrder.length];
        		System.arraycopy(sendOrder, 0, sendLogByteArray, 0, sendOrder.length);
			}
	        if (isOutputDebugMessage()) {
	        	printHexString(PrintHexStringIntro.Send, sendLogByteArray);
			}
	        //发送主要通讯数据
	        responseByteArray= ixvodorPrinterConnectionHelper.getInstance(getContext()).SendByteData(sendOrder, length, receiveTime);
	        if (isOutputDebugMessage()) {
	        	printHexString(PrintHexStringIntro.Receive, responseByteArray);
			}
	        //回应长度不足时视为无回应
	        if (responseByteArray==null || responseByteArray.length < length) {
        		if (showError) {
					myHandler.sendEmptyMessage(Socket_Error);
				}
        		responseByteArray=null;
    		}
		}catch (Exception e) {
        	System.out.println("异步返回打印消息异常，原因："+e.getMessage());
		}
		// Connection checks stay paused for the whole of a print or firmware update and resume
		// only after a send made outside them.
		if (!isPrinting() && !isUpdatingFirmware()) {
			ixvodorPrinterConnectionHelper.getInstance(getContext()).setPausedCheckConnection(false);
		}
	    return responseByteArray;
	}
	/**
	 * Send-only variant: it reads no reply and always toasts connection and null-frame errors,
	 * since it has no showError switch.
	 */
	protected synchronized void sendMessagePro(byte[] sendOrder){
		try {
			if (!isConnected()) {
				myHandler.sendEmptyMessage(Connect_Error);
	            return;
			}
			ixvodorPrinterConnectionHelper.getInstance(getContext()).setPausedCheckConnection(true);
			while (isCheckingConnection()) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        if (sendOrder==null) {
	            myHandler.sendEmptyMessage(OperateError);
	            return;
	        }
	        //只获取指定长度的字节数组
	        byte[] sendLogByteArray=null;
	        if (sendOrder.length>32) {
	        	sendLogByteArray=new byte[32];
        		System.arraycopy(sendOrder, 0, sendLogByteArray, 0, 32);
			}else {
				sendLogByteArray=new byte[sendOrder.length];
        		System.arraycopy(sendOrder, 0, sendLogByteArray, 0, sendOrder.length);
			}
	        if (isOutputDebugMessage()) {
	        	printHexString(PrintHexStringIntro.Send, sendLogByteArray);
			}
	        //发送主要通讯数据
	        ixvodorPrinterConnectionHelper.getInstance(getContext()).SendByteDataPro(sendOrder);
	    } catch (Exception e) {
	    	System.out.println("发送打印消息异常，原因："+e.getMessage());
	    }
		if (!isPrinting() && !isUpdatingFirmware()) {
			ixvodorPrinterConnectionHelper.getInstance(getContext()).setPausedCheckConnection(false);
		}
	}
	
	/**
	 * Handler bound to the main looper that turns message ids into toasts. It keeps only a weak
	 * reference to the context.
	 */
	class MyHandler extends Handler {
		private  WeakReference<Context> reference;
		public MyHandler(Looper looper) {
			super(looper);
		}
		@SuppressLint("HandlerLeak")
		public MyHandler(Context context, Looper looper) {
			super(looper);
			if (context==null) return;
			reference=new WeakReference<Context>(context);
		}
		@Override
        public void handleMessage(Message msg) {
			// Toasts only a non-empty text, and only while the context is still reachable and
			// popups are enabled.
			String message=getFindMessageById(msg.what)[1];
        	if (!message.isEmpty()) {
        		if (reference!=null && reference.get()!=null && isPopupToastMessage()) {
        			ixvodorPrinterMessageBox.ToastMessage(message, reference.get(), ixvodorPrinterMessageBox.timeType.shortTime);
				}
        	}
        }
    }
	/**
	 * 内部接口回调，用于检测打印机属性
	 */
	@Override
	public byte[] CheckPrinterAttributeEvent() {
		//升级固件时不进行检测
		if (isUpdatingFirmware()) return null;
		// During a firmware update it returns null without querying or touching the attribute
		// flags. Otherwise it returns the raw attribute reply.
		return CheckPrinterAttributeOperate();
	}
	//检测打印头分辨率
	private byte[] CheckPrinterAttributeOperate(){
		// Queries resolution and RFID support, with up to four attempts 50 ms apart while the
		// counter runs 3, 2, 1, 0. Any non-null reply ends the retries, even one whose layout is
		// not recognised, which keeps the defaults. With no reply, both resolutions stay 203 and
		// RFID stays false. The results and the cleared checking flag are always stored, which
		// releases a dot-array thread waiting on that flag.
		byte[] responseByteArray=null;
		int myCount = 3;
		PrinterDPI printerHorizontalDPI=PrinterDPI.DPI_203;
		PrinterDPI printerVerticalDPI=PrinterDPI.DPI_203;
		String printerName = getPrinterName().toLowerCase(Locale.US);
		boolean isRfidPrinter=false;
		//限定检测打印机属性的次数
		while (myCount>=0) {
			myCount--;
			if (printerName.startsWith("p70")) {
				responseByteArray=doOperatePrinterCommand(OperatePrinterType.operateCheck);
				if (responseByteArray!=null) {
					if (printerName.startsWith("p70s")) {
						// p70s replies are accepted when they have at least 15 bytes and byte 2 is
						// 0xA1 (-95). Byte 14 equal to 1 selects 300 for both axes.
						if (responseByteArray.length>=15 && responseByteArray[2]==-95) {
							String hasExtBin=Bytes2Bin(responseByteArray[12]);
							if (hasExtBin.charAt(4)=='1') isRfidPrinter=true;
							if (responseByteArray[14]==0x01) {
								printerHorizontalDPI=PrinterDPI.DPI_300;
								printerVerticalDPI=PrinterDPI.DPI_300;
							}else {
								printerHorizontalDPI=PrinterDPI.DPI_203;
								printerVerticalDPI=PrinterDPI.DPI_203;
							}
							break;
						}
					}else {
						// Plain p70 uses the 20-byte merged reply: byte 8 must be 0xA1, character
						// 4 of byte 17 gives RFID, and byte 19 equal to 2 selects 300.
						if (responseByteArray.length>=20 && responseByteArray[8]==-95) {
							String hasExtBin=Bytes2Bin(responseByteArray[17]);
							if (hasExtBin.charAt(4)=='1') isRfidPrinter=true;
							if (responseByteArray[19]==0x02) {
								printerHorizontalDPI=PrinterDPI.DPI_300;
								printerVerticalDPI=PrinterDPI.DPI_300;
							}else {
								printerHorizontalDPI=PrinterDPI.DPI_203;
								printerVerticalDPI=PrinterDPI.DPI_203;
							}
							break;
						}
					}
				}
			}else {
				//判断打印机类型，获取打印机属性
				if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
					//发送信息	
					responseByteArray=doOperatePrinterCommand(OperatePrinterType.operateCheck);
					if (responseByteArray!=null && responseByteArray.length>=4) {
						// Byte 3 must echo 0x10. The low 3 bits of byte 6 map codes 0 to 4 to
						// horizontal values; any other code keeps 203.
						if (responseByteArray[3]==0x10) {
							if (responseByteArray.length>=7) {
								String hasExtBin=Bytes2Bin(responseByteArray[6]);
								if (hasExtBin.charAt(1)=='1') isRfidPrinter=true;
								int printDpi = responseByteArray[6]&0x07; 
								if (printDpi==0) printerHorizontalDPI=PrinterDPI.DPI_203 ;
								if (printDpi==1) printerHorizontalDPI=PrinterDPI.DPI_300;
								if (printDpi==2) printerHorizontalDPI=PrinterDPI.DPI_600;
								if (printDpi==3) printerHorizontalDPI=PrinterDPI.DPI_178;
								if (printDpi==4) printerHorizontalDPI=PrinterDPI.DPI_288;
							}
							if (responseByteArray.length>=16) {
								// The low nibble of byte 15 sets the vertical value. Code 0 means
								// 300, except for names starting with c18 or p31. Example: byte 15
								// = 0x12 gives code 2, which is 300.
								int printDpi = responseByteArray[15]&0x0F; 
								if (printDpi==0) {
									printerVerticalDPI=PrinterDPI.DPI_300;
									if (printerName.startsWith("c18")) printerVerticalDPI=PrinterDPI.DPI_178;
									if (printerName.startsWith("p31")) printerVerticalDPI=PrinterDPI.DPI_288;
								}
								if (printDpi==1) printerVerticalDPI=PrinterDPI.DPI_203;
								if (printDpi==2) printerVerticalDPI=PrinterDPI.DPI_300;
								if (printDpi==3) printerVerticalDPI=PrinterDPI.DPI_600;
								if (printDpi==4) printerVerticalDPI=PrinterDPI.DPI_178;
								if (printDpi==5) printerVerticalDPI=PrinterDPI.DPI_288;
							}
							break;
						}
					}
				}else {
					//发送信息	
					byte[] sendByteArray = new byte[4];
					sendByteArray[0] = 0x66;
					sendByteArray[1] = (byte) (sendByteArray.length & 0xff);
					sendByteArray[2] = -82;
					sendByteArray[3] = getCheckNum(sendByteArray);
					//发送数据
					responseByteArray= sendMessage(sendByteArray, 0, false, 0);
					//解析打印头分辨率
		    		if (responseByteArray != null) {
			            if (responseByteArray.length>=6) {
			                if (responseByteArray[4] == 1){
			                	printerHorizontalDPI=PrinterDPI.DPI_203 ;
			                }
			                if (responseByteArray[4] == 4){
			                	printerHorizontalDPI=PrinterDPI.DPI_203_FontArea ;
			                }
			                if (responseByteArray[4] == 2){
			                	printerHorizontalDPI=PrinterDPI.DPI_300 ;
			                }
			                if (responseByteArray[4] == 3){
			                	printerHorizontalDPI=PrinterDPI.DPI_300_FontArea ;
			                }
			                //老型号打印机只有横向DPI
			                printerVerticalDPI=PrinterDPI.DPI_203 ;
		            	}   	
		    		}
				}
			}
			// Only a null reply leads to another attempt.
			if (responseByteArray!=null) 
				break;
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (responseByteArray==null) 
			System.out.println("获取打印头分辨率失败，设置默认DPI！");
		setRFIDPrinter(isRfidPrinter);
		setPrinterHorizontalDPI(printerHorizontalDPI);
		setPrinterVerticalDPI(printerVerticalDPI);
		setCheckingPrinterAttribute(false);
		return responseByteArray;
	}

	@Override
	public void UpdatePrinterConnection(boolean isConnect, Object deviceObject) {
		// Forwards connection changes to the app listener, if one is set.
		if (iPrinterConnectionInterface!=null) 
			iPrinterConnectionInterface.OnPrinterConnectionChangeListener(isConnect, deviceObject);
	}

	@Override
	public void PrinterDisconnectReason(PrinterDisconnectReason printerDisconnectReason) {
		// Forwards the disconnect reason to the same app listener.
		if (iPrinterConnectionInterface!=null) 
			iPrinterConnectionInterface.OnPrinterDisconnectChangeListener(printerDisconnectReason);
	}

	@Override
	public void OnPrinterAutoCheckStatusEvent(byte[] autoResponseByteArray) {
		// Ignored when there is no listener or no bytes. Otherwise the pushed reply is parsed
		// twice: into CheckStatusResult, which gates the next doOperatePrinter, and into a map
		// covering every OperateCheckStatus value. The map is delivered on the thread the helper
		// calls from.
		if (iPrinterAutoCheckStatusInterface==null) return;
		if (autoResponseByteArray==null) return;
		CheckStatusResult=new ixvodorPrinterParsingProtocol(this).parsingResponseByteArray(autoResponseByteArray);
		List<OperateCheckStatus> operateCheckStatusList=new ArrayList<OperateCheckStatus>();
		OperateCheckStatus[] operateCheckStatusArray=OperateCheckStatus.values();
		for (OperateCheckStatus curStatus : operateCheckStatusArray) 
			operateCheckStatusList.add(curStatus);
		HashMap<com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.OperateCheckStatus, Object> statusHashMap= parsePrinterStatus(operateCheckStatusList, autoResponseByteArray);
		iPrinterAutoCheckStatusInterface.OnPrinterAutoCheckStatusEvent(statusHashMap);
	}
	//==================================================================================
	//内部接口回调函数，需要在创建初始化的方法中调用
	public void setIPrinterSetLabelParamInterface(IPrinterSetLabelParamInterface printerSetLabelParamInterface) {
		// Must be set before printing. The dot-array thread asks it to fill each label, once per
		// label number from 1 up to the list count.
		this.iPrinterSetLabelParamInterface = printerSetLabelParamInterface;
	}
	public void setIPrinterOperationInterface(IPrinterOperationInterface printerOperationInterface){
		this.iPrinterOperationInterface = printerOperationInterface;
	}
	public void setIPrinterAutoPauseInterface(IPrinterAutoPauseInterface printerAutoPauseInterface){
		this.iPrinterAutoPauseInterface = printerAutoPauseInterface;
	}
	public void setIPrinterConnectionInterface(IPrinterConnectionInterface printerConnectionInterface){
		this.iPrinterConnectionInterface = printerConnectionInterface;
	}
	public IPrinterConnectionInterface getIPrinterConnectionInterface(){
		return iPrinterConnectionInterface;
	}
	public void setIPrinterCheckStatusInterface(IPrinterAutoCheckStatusInterface autoCheckStatusInterface){
		// Stores the auto-check listener. OnPrinterAutoCheckStatusEvent, and with it
		// CheckStatusResult, is active only while this listener is non-null.
		this.iPrinterAutoCheckStatusInterface = autoCheckStatusInterface;
	}
    /**
     * 获取返回指令校验码
     * @param numbers 指令字节数组，最后一位为校验码位置
     * @return 校验码
     */
    public byte getCheckNum(byte[] numbers){
        // Because + binds tighter than &, each step keeps (sum + byte) & 0xff, and the result is
        // (256 − sum) & 0xff. All bytes, checksum included, therefore add to 0 modulo 256, and the
        // last slot is never read. Example for darkness 5: 0x66 + 5 + 0xA5 + 5 = 277, low byte 21,
        // checksum 235 = 0xEB.
        int sum = 0;
        for (int i=0;i<numbers.length-1;i++){
            sum = sum + Integer.parseInt(Bytes2HexString(new byte[]{numbers[i]}),16) & 0xff;
        }
        return HexString2Bytes(Integer2HexString(256 - sum & 0xff))[0];
    }
    public byte getP70SCheckNum(byte[]numbers){
    	// Same sum, but starting at index 2, so the two leading bytes of p70s frames are left out.
    	// The 0xF3 in operateP70S_A1Check is the result of this method.
    	int sum = 0;
        for (int i=2;i<numbers.length-1;i++){
            sum = sum + Integer.parseInt(Bytes2HexString(new byte[]{numbers[i]}),16) & 0xff;
        }
        return HexString2Bytes(Integer2HexString(256 - sum & 0xff))[0];
    }
}
