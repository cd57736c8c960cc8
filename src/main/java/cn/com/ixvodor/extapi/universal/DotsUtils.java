/*
 * Converts the printer library's DPI setting into this package's DPIDots, whose float values are
 * print dots per millimetre, i.e. dpi divided by 25.4 (203 / 25.4 ≈ 7.99 for Dots8).
 */
package cn.com.ixvodor.extapi.universal;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

public class DotsUtils {
    /**
     * Each FontArea variant maps the same as its base DPI. Any other value, null included since
     * every == test simply fails, falls back to Dots8.
     */
    public static WwCommon.DPIDots dpiConvert2Dots(ixvodorPrinterOperateAPI.PrinterDPI printerDPI){
        if (printerDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_178){
            return WwCommon.DPIDots.Dots7;
        } else if (printerDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_203){
            return WwCommon.DPIDots.Dots8;
        } else if (printerDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_203_FontArea) {
            return WwCommon.DPIDots.Dots8;
        } else if (printerDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_288) {
            return WwCommon.DPIDots.Dots11;
        } else if (printerDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300) {
            return WwCommon.DPIDots.Dots12;
        } else if (printerDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea) {
            return WwCommon.DPIDots.Dots12;
        } else if (printerDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_600) {
            return WwCommon.DPIDots.Dots24;
        } else {
            return WwCommon.DPIDots.Dots8;
        }
    }
}
