/*
 * Picks per-model behaviour by testing the lowercased printer name against prefixes. From that it
 * builds the operation Runnable, renders a label into a dot array with model-specific arguments,
 * and starts a firmware-update thread for the models that have one. The DPI factors handed to the
 * dot-array builders compare the printer's horizontal and vertical DPI with the label's DPI. One
 * shared instance is reached through getInstance, and it also holds the flag that decides whether
 * debug bitmaps are written to storage. Static helpers sort names into protocol and series groups,
 * and the response parser relies on two of them.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterBitmapHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 提供创建点阵数组函数
 * 提供更新固件函数
 *
 */
public class ixvodorPrinterManager {
	
	/**-------------------------打印机适配相关-----------------------------**/
	
	// 打印机型号静态常量
	public final static String P1200_PRINTER = "p1200";

	/**
	 * Each model constant is matched with startsWith against the lowercased name, so it covers
	 * every name that begins with it; this two-letter prefix matches any name starting with wd.
	 */
	public final static String WD_PRINTER_OLDNAME = "wd";

	public final static String WD_PRINTER_RENAME = "ds50";
	public final static String WD_PRINTER = "hs50";

	public final static String WD_PRINTER_NEWNAME_1 = "ds51";

	public final static String CP50_PRINTER = "cp50";


	public final static String P20_PRINTER = "p20";


	public final static String CS18_PRINTER = "cs18";

	
	public final static String C18_PRINTER = "c18";
	
	public final static String P70_PRINTER = "p70";

	public final static String P70S_PRINTER = "p70s";
	
	public final static String PT_PRINTER = "tp60";
	
	public final static String PT_PRINTER_NEWNAME_1 = "ds60";
	
	public final static String P50_PRINTER = "p50";

	public final static String P51_PRINTER = "p51";

	public final static String H50_PRINTER = "h50";

	public final static String H51_PRINTER = "h51";
	
	public final static String P30_PRINTER = "p30";

	public final static String P31_PRINTER = "p31";

	
	// 打印机操作管理类单例模式，不会出现线程并发问题
	private static volatile ixvodorPrinterManager instance = null;

	private ixvodorPrinterManager() {
		super();
	}

	/**
	 * Double-checked locking: the unlocked first test skips the lock once the instance exists. The
	 * second test inside the lock stops two threads that both saw null from building two
	 * instances. The volatile field makes the finished object visible to other threads.
	 */
	public static ixvodorPrinterManager getInstance() {
		if (instance == null) {
			synchronized (ixvodorPrinterManager.class) {
				if (instance == null) {
					instance = new ixvodorPrinterManager();
				}
			}
		}
		return instance;
	}
	
	
	
	// 是否保存调试用的打印图片
	private boolean isSaveDebugImage = false;


	public boolean isSaveDebugImage() {
		return isSaveDebugImage;
	}


	public void setSaveDebugImage(boolean isSaveDebugImage) {
		this.isSaveDebugImage = isSaveDebugImage;
	}
	
	
	/**
	 * Does nothing unless the flag was turned on through setSaveDebugImage. Writes into an
	 * ixvodorPrinterDebug folder under external storage when it is mounted, and under the system
	 * root directory otherwise. If the folder cannot be created the image is dropped. Each file is
	 * named by the current time in milliseconds plus _debug.png, so two saves in the same
	 * millisecond target the same name.
	 */
	public void saveDebugImage(Bitmap debugBitmap) {
		if (!isSaveDebugImage()) {
			return;
		}
		
		File sdDir = null;
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();  //获取根目录
		} else {
			sdDir = Environment.getRootDirectory();  //获取根目录
		}
		
		if (sdDir != null) {
			if (sdDir.exists()) {
				File debugPath = new File(sdDir.getAbsolutePath()+"/"+"ixvodorPrinterDebug");
				if (!debugPath.exists()) {
					if (!debugPath.mkdirs()) {
						return;
					}
				}
				
				// 保存调试图像
				ixvodorPrinterBitmapHelper.savePic(debugBitmap, debugPath.getAbsolutePath()+"/"+(new Date().getTime())+"_debug"+".png");
			}
		}
	}

	/**
	 * 获取dpi转换系数
	 * @param dpi 当前dpi
	 * @param standardDPI 标准dpi
	 * @return
	 */
	private float getPrinterDPIScale(ixvodorPrinterOperateAPI.PrinterDPI dpi, float standardDPI) {
		// 未匹配到的dpi不做转换
		float result = standardDPI / standardDPI;
		// Returns printer DPI divided by the label's DPI: a DPI_203 printer with a 300 DPI label
		// gives 203 / 300 ≈ 0.677, and a 300 printer with a 203 label gives about 1.478. The
		// FontArea variants use the same number as their plain forms. A null or unlisted DPI keeps
		// the factor at standardDPI / standardDPI, that is 1, so no scaling is applied.
		if (dpi == null) {
			return result;
		}
		switch (dpi) {
		case DPI_203:
		case DPI_203_FontArea:
			result = 203 / standardDPI;
			break;
		case DPI_178:
			result = 178 / standardDPI;
			break;
		case DPI_288:
			result = 288 / standardDPI;
			break;
		case DPI_300:
		case DPI_300_FontArea:
			result = 300 / standardDPI;
			break;
		case DPI_600:
			result = 600 / standardDPI;
			break;
		default:
			break;
		}
		
		return result;
	}
	

	/**
	 * 
	 * @param operateHelper 打印机操作记录信息
	 * @return 打印机操作运行对象
	 */
	public Runnable OperatePrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
		// Chooses a model-specific Runnable by name prefix and returns it without starting it. The
		// P70 test must come before the others because P70S names also start with p70, and the
		// inner check then separates the two. Names matching none of the prefixes, including those
		// starting with p50, h50 or p30, fall through to the common Runnable. A null printer name
		// throws NullPointerException.
		String printerName = operateHelper.getPrinterName().toLowerCase(Locale.US);

		if (printerName.startsWith(P70_PRINTER)) {
			// P70系列打印机 操作运行对象
			return printerName.startsWith(P70S_PRINTER) ?
					new SoftReference<>(new OperateP70SPrinterRunnable(operateHelper)).get()
					: new SoftReference<>(new OperateP70PrinterRunnable(operateHelper)).get();
		} else if (printerName.startsWith(CS18_PRINTER)) {
			// CS18打印机 操作运行对象
			return new SoftReference<>(new OperateCS18PrinterRunnable(operateHelper)).get();
		} else if (printerName.startsWith(C18_PRINTER)) {
			// C18打印机 操作运行对象
			return new SoftReference<>(new OperateC18PrinterRunnable(operateHelper)).get();
		}else if (printerName.startsWith(PT_PRINTER) || printerName.startsWith(PT_PRINTER_NEWNAME_1)) {
			// PT打印机 操作运行对象
			return new SoftReference<>(new OperatePTPrinterRunnable(operateHelper)).get();
		} else if (printerName.startsWith(WD_PRINTER) || printerName.startsWith(WD_PRINTER_RENAME) ||
				printerName.startsWith(WD_PRINTER_OLDNAME) || printerName.startsWith(WD_PRINTER_NEWNAME_1)) {
			// WD打印机 操作运行对象
			return new SoftReference<>(new OperateWDPrinterRunnable(operateHelper)).get();
		} else if (printerName.startsWith(P51_PRINTER)) {
			// P51打印机 操作运行对象
			return new SoftReference<>(new OperateP51PrinterRunnable(operateHelper)).get();
		}  else if (printerName.startsWith(CP50_PRINTER)) {
			// CP50打印机 操作运行对象
			return new SoftReference<>(new OperateCP50PrinterRunnable(operateHelper)).get();
		} else if (printerName.startsWith(P31_PRINTER)) {
			// P31打印机 操作运行对象
			return new SoftReference<>(new OperateP31PrinterRunnable(operateHelper)).get();
		} else if (printerName.startsWith(H51_PRINTER)) {
			// H51打印机 操作运行对象
			return new SoftReference<>(new OperateH51PrinterRunnable(operateHelper)).get();
		} else if (printerName.startsWith(P20_PRINTER)) {
			// P20打印机 操作运行对象
			return new SoftReference<>(new OperateP20PrinterRunnable(operateHelper)).get();
		} else {
			// 其他打印机兼容
			return new SoftReference<>(new OperateCommonPrinterRunnable(operateHelper)).get();
		}
	}
	

	/**
	 * 将图片转化成点阵数组
	 * @param operateHelper 打印机操作记录信息
	 * @param bitmapHelper 要打印图片的XML信息
	 * @return 点阵数组
	 */
	public ArrayList<ixvodorPrinterByteArrayHelper> CreateDotArray(ixvodorPrinterOperateHelper operateHelper,
			ixvodorPrinterLabelParamHelper bitmapHelper) {
		// 获取打印机的型号
		String printerNameStr = operateHelper.getPrinterName().toLowerCase(Locale.US);

		// 获取标签纸的dpi
		String labelSkin = bitmapHelper.getHorizontalDPI().toString().substring(4);
		// The label DPI number is read from the enum's string form: the first four characters are
		// dropped and anything from the first underscore on is cut, so a form like
		// DPI_300_FontArea becomes 300 and DPI_203 becomes 203. Float.parseFloat throws if what
		// remains is not a number.
		labelSkin = labelSkin.contains("_") ? labelSkin.split("_", 2)[0] : labelSkin;
		// 横向DPI转换系数
		float dpiFactor_Horizontal = getPrinterDPIScale(operateHelper.getPrinterHorizontalDPI(), Float.parseFloat(labelSkin));
		// Same parse for the vertical DPI, reusing labelSkin; the horizontal factor above has
		// already been computed, so overwriting it here is harmless.
		labelSkin = bitmapHelper.getVerticalDPI().toString().substring(4);
		labelSkin = labelSkin.contains("_") ? labelSkin.split("_", 2)[0] : labelSkin;
		// 纵向DPI转换系数
		float dpiFactor_Vertical = getPrinterDPIScale(operateHelper.getPrinterVerticalDPI(), Float.parseFloat(labelSkin));

		ArrayList<ixvodorPrinterByteArrayHelper> dotArray = null;

		// The same prefix groups as OperatePrinterRunnable lead to their own builders; the C18 and
		// CS18 prefixes do not overlap, so their order here is free. Each builder receives the
		// label, its width and height, the print direction and both DPI factors. Each also gets a
		// model-specific integer, which for several models depends on whether the printer's
		// horizontal DPI is a 300 variant; some also get a gap value or flag from getDdfGap.
		if (printerNameStr.startsWith(P70_PRINTER)) {
			// P70系列打印机 点阵数组
			if (printerNameStr.startsWith(P70S_PRINTER)) {
				CreateP70SDotArray p70DotArray = new SoftReference<>(new CreateP70SDotArray()).get();
				// For P70S only DPI_300 exactly selects 160; any other value, including
				// DPI_300_FontArea, selects 108.
				dotArray = p70DotArray.getDotArrayFromPixelsForP70S(bitmapHelper, bitmapHelper.getLabelWidth(),
						bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal, dpiFactor_Vertical,
						operateHelper.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 ? 160 : 108);
			} else {
				CreateP70DotArray p70DotArray = new SoftReference<>(new CreateP70DotArray()).get();
				// The non-S P70 builder gets the raw getDdfGap value rather than a boolean derived
				// from it.
				dotArray = p70DotArray.getXmlDataArrayFromParamsForP70(bitmapHelper, bitmapHelper.getLabelWidth(),
						bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal, dpiFactor_Vertical,
						operateHelper.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 ? 160 : 108, operateHelper.getDdfGap());
			}

		} else if (printerNameStr.startsWith(C18_PRINTER)) {
			// C18打印机 点阵数组
			CreateC18DotArray c18DotArray = new SoftReference<>(new CreateC18DotArray()).get();
			dotArray = c18DotArray.getDotArrayFromPixelsForC18(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal, dpiFactor_Vertical, 16);
		} else if (printerNameStr.startsWith(CS18_PRINTER)) {
			// CS18打印机 点阵数组
			CreateCS18DotArray cs18DotArray = new SoftReference<>(new CreateCS18DotArray()).get();
			dotArray = cs18DotArray.getDotArrayFromPixelsForCS18(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal, dpiFactor_Vertical, 16);
		} else if (printerNameStr.startsWith(PT_PRINTER) || printerNameStr.startsWith(PT_PRINTER_NEWNAME_1)) {
			// PT打印机 点阵数组
			CreateTP60DotArray tp60DotArray = new SoftReference<>(new CreateTP60DotArray()).get();
			// Unlike the P70 branch, both DPI_300 and DPI_300_FontArea select the higher value
			// here (120 instead of 80).
			dotArray = tp60DotArray.getDotArrayFromPixelsForTP60(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal, 
					dpiFactor_Vertical, operateHelper.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300
							|| operateHelper.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea ? 120 : 80);
		} else if (printerNameStr.startsWith(WD_PRINTER) || printerNameStr.startsWith(WD_PRINTER_RENAME) ||
				printerNameStr.startsWith(WD_PRINTER_OLDNAME) || printerNameStr.startsWith(WD_PRINTER_NEWNAME_1)) {
			// WD新打印机 点阵数组
			CreateWDDotArray wdDotArray = new SoftReference<>(new CreateWDDotArray()).get();
			dotArray = wdDotArray.getDotArrayFromPixelsForWD(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal, 
					dpiFactor_Vertical, operateHelper.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300
							|| operateHelper.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea ? 80 : 56);
		}  else if (printerNameStr.startsWith(P51_PRINTER)) {
			// P51打印机 点阵数组
			CreateP51DotArray ixvodorP51DotArray = new SoftReference<>(new CreateP51DotArray()).get();
			// The last argument is true whenever getDdfGap is zero or positive, and false only for
			// negative values.
			dotArray = ixvodorP51DotArray.getDotArrayFromPixelsForP51(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal, dpiFactor_Vertical, 72, operateHelper.getDdfGap()>=0);
		}  else if (printerNameStr.startsWith(H51_PRINTER)) {
			// H51打印机 点阵数组
			CreateH51DotArray ixvodorP51DotArray = new SoftReference<>(new CreateH51DotArray()).get();
			// Same argument pattern as the P51 branch, including the gap test.
			dotArray = ixvodorP51DotArray.getDotArrayFromPixelsForH51(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal, dpiFactor_Vertical, 72, operateHelper.getDdfGap()>=0);
		}else if (printerNameStr.startsWith(CP50_PRINTER)) {
			// CP50打印机 点阵数组
			CreateCP50DotArray cp50DotArray = new SoftReference<>(new CreateCP50DotArray()).get();
			dotArray = cp50DotArray.getDotArrayFromPixelsForCP50(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal,
					dpiFactor_Vertical, 84);
		}else if (printerNameStr.startsWith(P31_PRINTER)) {
			// P31打印机 点阵数组
			CreateP31DotArray p31DotArray = new SoftReference<>(new CreateP31DotArray()).get();
			dotArray = p31DotArray.getDotArrayFromPixelsForP31(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal,
					dpiFactor_Vertical, 36);
		} else if (printerNameStr.startsWith(P20_PRINTER)) {
			// P20打印机 点阵数组
			CreateP20DotArray p20DotArray = new SoftReference<>(new CreateP20DotArray()).get();
			dotArray = p20DotArray.getDotArrayFromPixelsForP20(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal,
					dpiFactor_Vertical, 16);
		}else {
			// 其他打印机兼容
			CreateCommonDotArray commonDotArray = new SoftReference<>(new CreateCommonDotArray()).get();
			// Fallback for every name not matched above. The final flag is forced to false for
			// names starting with p30 whatever getDdfGap holds. For example, a p30 printer with
			// gap 5 gets false, while a p50 printer with gap 5 gets true.
			dotArray = commonDotArray.getDotArrayFromPixelsForCommon(bitmapHelper, bitmapHelper.getLabelWidth(),
					bitmapHelper.getLabelHeight(), operateHelper.getPrintDirect(), dpiFactor_Horizontal,
					dpiFactor_Vertical, operateHelper.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300
							|| operateHelper.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea ? 72 : 48,
					!printerNameStr.toLowerCase(Locale.US).startsWith("p30") && operateHelper.getDdfGap()>=0);
		}

		// Requests a garbage collection before returning; System.gc is only a hint to the runtime.
		System.gc();
		return dotArray;
	}
	

	/**
	 * 更新打印机固件
	 * @param operateHelper 打印机操作记录信息
	 * @param firmwareBytes 要更新的固件
	 * @param updateInterface 更新固件的进度接口
	 */
	public void OperatePrinterFirmware(ixvodorPrinterOperateHelper operateHelper, byte[] firmwareBytes, ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface updateInterface) {
		// 获取打印机的型号
		String printerNameStr = operateHelper.getPrinterName().toLowerCase(Locale.US);

		
		// Holds one of the firmware updater threads, or stays null for any model without an
		// updater.
		Thread updateFirmwareRunnable = null;
		
		// Separate ifs rather than else-if; since no name can start with two of the C18, CS18 and
		// P20 prefixes, at most one assignment happens.
		if (printerNameStr.startsWith(C18_PRINTER)) {
			// C18打印机
			updateFirmwareRunnable = new UpdateC18PrinterFirmware(operateHelper, firmwareBytes, updateInterface);
		}
		
		if (printerNameStr.startsWith(CS18_PRINTER)) {
			// CS18打印机
			updateFirmwareRunnable = new UpdateCS18PrinterFirmware(operateHelper, firmwareBytes, updateInterface);
		}
		
		if (printerNameStr.startsWith(P20_PRINTER)) {
			// P20打印机
			updateFirmwareRunnable = new UpdateP20PrinterFirmware(operateHelper, firmwareBytes, updateInterface);
		}

		// Before the update starts, the connection check is asked to pause, and this call then
		// blocks the caller, polling every 10 ms, until isCheckingConnection reports false. There
		// is no timeout, so if the check never ends this loop never returns. Nothing in this
		// method clears the pause flag afterwards.
		if (updateFirmwareRunnable != null) {
			// 只要设置暂停变量
			operateHelper.setPausedCheckConnection(true);
			
			while (operateHelper.isCheckingConnection()) {
				// 等待状态线程结束后，才继续往下走
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			updateFirmwareRunnable.start();
		} else {
			// Unsupported models clear the updating flag and report failure through the callback
			// when one is given.
			operateHelper.setUpdatingFirmware(false);
			System.out.println("升级打印机固件失败，该打印机不支持固件升级！");
			
			if (updateInterface != null) {
				updateInterface.OnPrinterUpdateFirmwareFailedEvent();
			}
		}
	}

	/**
	 * 判断是否为新通信协议的打印机
	 * @param printerName
	 * @return
	 */
	public static boolean IsNewProtocolPrinter(String printerName) {
		// Throws NullPointerException on a null name. Returns true for every prefix that has its
		// own Runnable except P70 and P70S, so P70-family, p50, h50, p30 and unknown names are not
		// new-protocol.
		String printer = printerName.toLowerCase(Locale.US);

		return (printer.startsWith(C18_PRINTER) ||
				printer.startsWith(CS18_PRINTER) ||
				printer.startsWith(PT_PRINTER) ||
				printer.startsWith(PT_PRINTER_NEWNAME_1) ||
				printer.startsWith(WD_PRINTER) ||
				printer.startsWith(WD_PRINTER_RENAME) ||
				printer.startsWith(WD_PRINTER_OLDNAME) ||
				printer.startsWith(WD_PRINTER_NEWNAME_1) ||
				printer.startsWith(P51_PRINTER) ||
				printer.startsWith(CP50_PRINTER) ||
				printer.startsWith(P31_PRINTER) ||
				printer.startsWith(H51_PRINTER) ||
				printer.startsWith(P20_PRINTER));
	}

	/**
	 * 判断是否为 h50 系列前打印机
	 * @param printerName
	 * @return
	 */
	public static boolean IsH50SeriesPrinter(String printerName) {
		String printer = printerName.toLowerCase(Locale.US);

		// Only h50 and h51 prefixes count; for example h51x is true and p51 is false.
		return (printer.startsWith(H50_PRINTER) ||
				printer.startsWith(H51_PRINTER));
	}


	/**
	 * 判断是否为 p30 系列前打印机
	 * @param printerName
	 * @return
	 */
	public static boolean IsP30SeriesPrinter(String printerName) {
		String printer = printerName.toLowerCase(Locale.US);

		// P20 names count as members of this series, as do p30 and p31 names.
		return (printer.startsWith(P30_PRINTER) ||
				printer.startsWith(P31_PRINTER) ||
				printer.startsWith(P20_PRINTER));
	}

	/**
	 * 判断是否为 p30 系列前打印机 并且 标签为DDF标签
	 * @param printerName
	 * @return
	 */
	public static boolean IsDDFAndP30SeriesPrinter(String printerName,String labelSkin) {
		boolean result = false;
		String printer = printerName.toLowerCase(Locale.US);

		if (printer.startsWith(P30_PRINTER) ||
				printer.startsWith(P31_PRINTER) ||
				printer.startsWith(P20_PRINTER)){
			String skin = labelSkin.toLowerCase(Locale.US);
			// For these printers the label skin decides: true when it starts with vd, wd or ljd,
			// in any case. Any other printer returns false without reading labelSkin.
			return skin.startsWith("vd")||skin.startsWith("wd")||skin.startsWith("ljd");
		}
		return result;
	}


	/**
	 * 保留 scale 位小数转int数值
	 * @param num
	 * @param scale
	 * @return
	 */
	public float MathFloat(float num, int scale){
		// Rounds half-up to scale places, then parses the decimal string as a float.
		return Float.parseFloat(new BigDecimal(num + "").setScale(scale, BigDecimal.ROUND_HALF_UP).toString());

	}

	/**
	 * 保留 0 位小数转int数值 ROUND_HALF_UP 四舍五入
	 * @param num
	 * @return
	 */
	public int MathFloat(float num){
		// Goes through the float's decimal string, so 2.5f becomes 3, -2.5f becomes -3 (half-up
		// rounds away from zero) and 0.1f is treated as 0.1 rather than its binary value. NaN,
		// infinities and results outside the int range throw NumberFormatException.
		return Integer.parseInt(new BigDecimal(num + "").setScale(0, BigDecimal.ROUND_HALF_UP).toString());
	}

}
