/*
 * Supplies the page setup for one label each time the printer API asks for it, taking the head
 * entry of a shared list. A Label entry is drawn into a bitmap at a dot value taken from the
 * printer's horizontal DPI, and its cut, gap, clearance and RFID settings are applied along the
 * way. A Bitmap entry is used as it is, at a fixed 203 DPI. Either way the picture becomes one
 * full-size image block, and the label size is set to the bitmap's pixel size.
 */
package cn.com.ixvodor.extapi.imp;

import android.graphics.Bitmap;

import cn.com.ixvodor.extapi.bitmap.BitmapUtils;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.toast.ToastUtils;
import cn.com.ixvodor.extapi.universal.DotsUtils;
import cn.com.ixvodor.extapi.universal.WwCommon;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.util.List;

public final class SetLabelParamThreadClass implements ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface {
    private ixvodorPrinterOperateAPI operateApi;
    private IPrintLabelCallback iPrintLabelCallback;
    /**
     * Holds Label or Bitmap entries. Each successful call removes the head entry, so successive
     * calls walk the list in order.
     */
    private List<Object> printLabelList;

    public SetLabelParamThreadClass(ixvodorPrinterOperateAPI operateApi, List<Object> printLabelList, IPrintLabelCallback iPrintLabelCallback) {
        this.operateApi = operateApi;
        this.iPrintLabelCallback = iPrintLabelCallback;
        this.printLabelList = printLabelList;
    }

    @Override
    public void SetLabelParamThread(ixvodorPrinterLabelParamHelper API_Helper, int i) {
        // Nothing is left to print: the call index is logged and shown, then createLabelError is
        // reported.
        if (printLabelList.size() <= 0) {
            String str = "回调===============>" + i;
            System.out.println(str);
            ToastUtils.show(str);
            if (iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.createLabelError);
            return;
        }

        // Stays null if the head entry is neither a Label nor a Bitmap. The later null check then
        // turns it into an error.
        Bitmap graphic = null;
        boolean isSdkCreated = false;
        if (printLabelList.get(0) instanceof Label) {
            Label currentLabel = (Label) printLabelList.get(0);
            //设置标签纸上的图片
            WwCommon.DPIDots tdpi = DotsUtils.dpiConvert2Dots(operateApi.getPrinterHorizontalDPI());
            // The same dot value is used to scale the gap below, so the bitmap and the gap share
            // one scale.
            graphic = BitmapUtils.createLabelBitmap(currentLabel, tdpi.getValue(), false, false);
            if (currentLabel.cutOption != WwCommon.CutOption.Default)
                operateApi.setLabelCutType(currentLabel.cutOption.getValue());
            // The default -1 skips this step. For example, ddfLength 2.5 with a dot value of 8
            // gives (int) 20.0 = 20, and ddfLength 0 sets a gap of 0.
            if (currentLabel.ddfLength >= 0) {
                operateApi.setDdfGap((int) (currentLabel.ddfLength * tdpi.getValue()));
            }
            // Maps default to none, blackMarkLabel to blackmark, ddfLabel to ddf and spaceLabel to
            // translucent. Any other label type also falls back to none.
            ixvodorPrinterOperateAPI.LableClearanceType clearanceType = currentLabel.labelType == WwCommon.LabelType.defualt ? ixvodorPrinterOperateAPI.LableClearanceType.none :
                    currentLabel.labelType == WwCommon.LabelType.blackMarkLabel ? ixvodorPrinterOperateAPI.LableClearanceType.blackmark :
                            currentLabel.labelType == WwCommon.LabelType.ddfLabel ? ixvodorPrinterOperateAPI.LableClearanceType.ddf :
                                    currentLabel.labelType == WwCommon.LabelType.spaceLabel ? ixvodorPrinterOperateAPI.LableClearanceType.translucent : ixvodorPrinterOperateAPI.LableClearanceType.none;
            operateApi.setLabelClearanceType(clearanceType);
            // A null or empty rfid leaves the helper's RFID fields untouched.
            if (currentLabel.rfid != null && !"".equals(currentLabel.rfid)) {
                API_Helper.setRfidString(currentLabel.rfid);
                API_Helper.setRFIDStorageLocation(currentLabel.rfidStorageLocation);
                API_Helper.setRFIDStorageByteType(currentLabel.rfidStorageByteType);
            }
            isSdkCreated = false;
        } else if (printLabelList.get(0) instanceof Bitmap) {
            // A ready-made bitmap skips all of the label settings above, so cut type, gap and
            // clearance keep whatever the printer API already holds.
            graphic = (Bitmap) printLabelList.get(0);
            isSdkCreated = true;
        }
        // Also reached when rendering returns null. The head entry is not removed, so it stays
        // first in the list.
        if (graphic == null) {
            String str = "回调===============>" + i;
            System.out.println(str);
            ToastUtils.show(str);
            if (iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.createLabelError);
            return;
        }
        // A single image block at origin 0,0 with no rotation covers the whole bitmap.
        ixvodorPrinterBlockParamHelper blockHelper = new ixvodorPrinterBlockParamHelper();
        blockHelper.setLeft(0);
        blockHelper.setTop(0);
        blockHelper.setWidth(graphic.getWidth());
        blockHelper.setHeight(graphic.getHeight());
        blockHelper.setRotation(0);
        blockHelper.setBitmap(graphic);
        blockHelper.setViewType(ixvodorPrinterBlockParamHelper.ViewTypeEnum.image);

        API_Helper.setBlockParam(blockHelper);
        // Bitmaps passed in directly are always taken as 203 DPI, whatever the printer reports.
        if (isSdkCreated) {
            API_Helper.setHorizontalDPI(ixvodorPrinterOperateAPI.PrinterDPI.DPI_203);
            API_Helper.setVerticalDPI(ixvodorPrinterOperateAPI.PrinterDPI.DPI_203);
        } else {
            API_Helper.setHorizontalDPI(operateApi.getPrinterHorizontalDPI());
            API_Helper.setVerticalDPI(operateApi.getPrinterHorizontalDPI());
        }
        API_Helper.setLabelWidth(graphic.getWidth());
        API_Helper.setLabelHeight(graphic.getHeight());
        // Removal happens only after every setting succeeded. Both error returns above leave the
        // list unchanged.
        printLabelList.remove(0);
    }
}
