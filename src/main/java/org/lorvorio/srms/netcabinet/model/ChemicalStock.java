/*
 * Persists cabinet stock entries as a Sugar ORM table and answers barcode lookups split by status,
 * where 1 marks an enabled entry and 0 a disabled one. Every static query filters on the BARCODE
 * column, and most also filter on STATUS. The contains methods count matching rows, and the get
 * methods return the first match.
 */
package org.lorvorio.srms.netcabinet.model;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@Table
@ToString
@EqualsAndHashCode(callSuper = true)
public class ChemicalStock extends SugarRecord
        implements Serializable {

    @Unique
    private String storeId;
    private String name;
    private String cas;
    private String code;
    private String purity;
    private double spec;
    private String specUnit;
    private double weight;
    private String weightUnit;
    @Ignore
    private int weightStatus;
    @Ignore
    private boolean confirmWeight;
    private Date createAt;
    private String actUser;
    private String chemId;
    private Integer chemClassId;
    private String chemClassName;
    private int cabinetCode;
    private int status; // 0-禁用; 1-可用

    private String barcode;
    private String brand;
    private String catalogNo;
    private String packages;
    private String remains;

    public static boolean containsBarcode(String barcode) {
        return Select.from(ChemicalStock.class)
                .where(Condition.prop("BARCODE").eq(barcode))
                .where(Condition.prop("STATUS").eq(1)).count() > 0L;
    }

    /**
     * Counts rows of either status, so it is also true for a barcode that exists only as a
     * disabled entry.
     */
    public static boolean containsBarcodeAnyStatus(String barcode) {
        return Select.from(ChemicalStock.class)
                .where(Condition.prop("BARCODE").eq(barcode)).count() > 0L;
    }

    public static boolean containsDisableBarcode(String barcode) {
        return Select.from(ChemicalStock.class)
                .where(Condition.prop("BARCODE").eq(barcode))
                .where(Condition.prop("STATUS").eq(0)).count() > 0L;
    }

    /**
     * When several disabled rows share a barcode, sorting by descending id returns the most
     * recently inserted one.
     */
    public static ChemicalStock getDisabledByBarcode(String barcode) {
        return Select.from(ChemicalStock.class)
                .where(Condition.prop("BARCODE").eq(barcode))
                .where(Condition.prop("STATUS").eq(0))
                .orderBy("ID DESC").first();
    }

    /**
     * Has no ordering, so if duplicate enabled rows share a barcode, which one comes first is left
     * to the database.
     */
    public static ChemicalStock getEntityByBarcode(String barcode) {
        return Select.from(ChemicalStock.class)
                .where(Condition.prop("BARCODE").eq(barcode))
                .where(Condition.prop("STATUS").eq(1)).first();
    }
}
