/*
 * Sugar ORM table of records holding type, cabinetCode, actUser, createAt and a sync flag;
 * unsynced rows keep coming back in batches until each is marked synced and saved.
 */
package org.lorvorio.srms.netcabinet.model;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Table
@Getter
@Data
@EqualsAndHashCode(callSuper = true)
public class OpenRecord extends SugarRecord {

    private int type;

    private int cabinetCode;

    private String actUser;

    private Date createAt;

    private boolean sync;

    public static List<OpenRecord> getNeedSyncDataList() {
        // Takes at most 20 rows with SYNC 0, highest ID first.
        return Select.from(OpenRecord.class).where(Condition.prop("SYNC").eq(0)).limit("20").orderBy("ID DESC").list();
    }

}
