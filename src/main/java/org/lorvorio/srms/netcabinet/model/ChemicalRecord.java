/*
 * Persists chemical operation records as a Sugar ORM table and picks out the ones still waiting to
 * be uploaded. Lombok generates the accessors, toString, and an equality check that also compares
 * the inherited id.
 */
package org.lorvorio.srms.netcabinet.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@Table
@ToString
@EqualsAndHashCode(callSuper = true)
public class ChemicalRecord extends SugarRecord {

    /**
     * Serialized by fastjson under the key requestId, and marked unique so the table cannot hold
     * two rows with the same record id.
     */
    @JSONField(name = "requestId")
    @Unique
    private String recordId;
    private String name;
    private String cas;
    private String code;
    private String barcode;
    private String purity;
    private double spec;
    private String specUnit;
    private double weight;
    private Date createAt;
    private String actUser;
    private int cabinetCode;
    private String chemId;
    private Integer chemClassId;
    private String chemClassName;
    private int type;
    private int status;
    private boolean sync;
    private String action;
    private String amount;
    private String operator;
    private String auditor;

    /**
     * Returns at most 20 rows with status 1 whose sync flag is still false (stored as 0), newest
     * id first, or an empty list when none match.
     */
    public static List<ChemicalRecord> getNeedSyncDataList() {
        return Select.from(ChemicalRecord.class)
                .where(Condition.prop("SYNC").eq(0))
                .where(Condition.prop("STATUS").eq(1))
                .limit("20")
                .orderBy("ID DESC")
                .list();
    }
}
