/*
 * A mutable description of one label, read by the print code to render a bitmap and to set up
 * cutting, gap, clearance and RFID. Every field is public and also has a plain getter and setter.
 * The defaults describe a label with no gap, default type and cut, and RFID data aimed at the epc
 * area as single bytes. The drawable content is held in the blocks array, with extra key/value
 * data kept in labelExtInfoMap.
 */
package cn.com.ixvodor.extapi.model;

import android.content.Context;

import cn.com.ixvodor.extapi.universal.WwCommon;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.util.HashMap;
import java.util.Map;

public class Label {
    public float labelWidth;
    public float labelHeight;
    public String previewGraphicName;
    public String rfid;
    /**
     * These two settings are only sent to the printer when rfid is non-null and non-empty.
     */
    public ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
    public ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
    /**
     * A negative value means no gap is sent. Zero or more is multiplied by the printer's dot value
     * before it is applied.
     */
    public float ddfLength = -1;
    /**
     * defualt maps to no clearance when the label is set up.
     */
    public WwCommon.LabelType labelType = WwCommon.LabelType.defualt;
    /**
     * With Default the printer's cut type is left unchanged.
     */
    public WwCommon.CutOption cutOption = WwCommon.CutOption.Default;
    public WwCommon.Oritention oritention = WwCommon.Oritention.Oritention0;
    /**
     * Starts as an empty map, but the setter accepts any map, including null.
     */
    public Map<String, Object> labelExtInfoMap = new HashMap<>();

    public float getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(float labelWidth) {
        this.labelWidth = labelWidth;
    }

    public float getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(float labelHeight) {
        this.labelHeight = labelHeight;
    }

    public String getPreviewGraphicName() {
        return previewGraphicName;
    }

    public void setPreviewGraphicName(String previewGraphicName) {
        this.previewGraphicName = previewGraphicName;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public ixvodorPrinterOperateAPI.RFIDStorageLocation getRfidStorageLocation() {
        return rfidStorageLocation;
    }

    public void setRfidStorageLocation(ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation) {
        this.rfidStorageLocation = rfidStorageLocation;
    }

    public ixvodorPrinterOperateAPI.RFIDStorageByteType getRfidStorageByteType() {
        return rfidStorageByteType;
    }

    public void setRfidStorageByteType(ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType) {
        this.rfidStorageByteType = rfidStorageByteType;
    }

    public WwCommon.LabelType getLabelType() {
        return labelType;
    }

    public void setLabelType(WwCommon.LabelType labelType) {
        this.labelType = labelType;
    }

    public float getDdfLength() {
        return ddfLength;
    }


    public void setDdfLength(float ddfLength) {
        this.ddfLength = ddfLength;
    }

    public WwCommon.CutOption getCutOption() {
        return cutOption;
    }

    public void setCutOption(WwCommon.CutOption cutOption) {
        this.cutOption = cutOption;
    }

    public WwCommon.Oritention getOritention() {
        return oritention;
    }

    public void setOritention(WwCommon.Oritention oritention) {
        this.oritention = oritention;
    }

    public Context context;
    /**
     * Boxed, so setBackground(null) makes getBackground return null.
     */
    public Boolean isBackground = false;
    /**
     * Null until set. No array is created here.
     */
    public Block[] blocks;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Boolean getBackground() {
        return isBackground;
    }

    public void setBackground(Boolean background) {
        isBackground = background;
    }

    public Map<String, Object> getLabelExtInfoMap() {
        return labelExtInfoMap;
    }

    public void setLabelExtInfoMap(Map<String, Object> labelExtInfoMap) {
        this.labelExtInfoMap = labelExtInfoMap;
    }

    public Block[] getBlocks() {
        return blocks;
    }

    public void setBlocks(Block[] blocks) {
        this.blocks = blocks;
    }
}
