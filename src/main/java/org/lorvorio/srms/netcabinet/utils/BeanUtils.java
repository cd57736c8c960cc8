/*
 * Turns a reagent stock entry into a new access record for the store and take flows. It only
 * copies fields into a new, unsaved ChemicalRecord. The caller supplies the type, sync flag,
 * action and amount, and the caller saves the record.
 */
package org.lorvorio.srms.netcabinet.utils;

import java.util.Date;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;

/**
 * 实体转换工具类
 */
public final class BeanUtils {

    private BeanUtils() {
    }

    /**
     * 库存转为存取记录: copies the stock, gives the record a new recordId and status 1 (what
     * ChemAccessService sends), and takes operator and auditor from the face check's props.
     */
    public static ChemicalRecord storeToRecord(ChemicalStock stock, int type, boolean sync,
                                               String action, String amount) {
        ChemicalRecord record = new ChemicalRecord();
        // A new id on every call, so two records built from the same stock never share an id.
        record.setRecordId(UUIDUtils.generateUuid());
        record.setName(stock.getName());
        record.setCas(stock.getCas());
        record.setCode(stock.getCode());
        record.setBarcode(stock.getBarcode());
        record.setPurity(stock.getPurity());
        record.setSpec(stock.getSpec());
        record.setSpecUnit(stock.getSpecUnit());
        // The weight is copied as the stock holds it when this is called, so the caller updates
        // the stock first if the record should show a new weight.
        record.setWeight(stock.getWeight());
        // The time of this call, not any time stored on the stock.
        record.setCreateAt(new Date());
        record.setActUser(stock.getActUser());
        record.setCabinetCode(stock.getCabinetCode());
        record.setChemId(stock.getChemId());
        record.setChemClassId(stock.getChemClassId());
        record.setChemClassName(stock.getChemClassName());
        record.setType(type);
        // Status is always 1 here, whatever the type and action.
        record.setStatus(1);
        record.setSync(sync);
        record.setAction(action);
        record.setAmount(amount);
        // Read when the record is built, so these props must hold the current operator and auditor
        // before this is called.
        record.setOperator(App.getProps().getString("operator"));
        record.setAuditor(App.getProps().getString("auditor"));
        return record;
    }
}
