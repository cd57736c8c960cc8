/*
 * Cabinet record persisted through Sugar ORM: SugarRecord supplies storage, @Table maps the class
 * to a table, and @Unique marks code as a unique column. It carries a numeric code, a display name
 * and an access control id, and can be passed between components because it is Serializable.
 */
package org.lorvorio.srms.netcabinet.model;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Table
@Data
@EqualsAndHashCode(callSuper = true)
public class Cabinet extends SugarRecord implements Serializable {

    public void setAccessControlId(int accessControlId) {
        this.accessControlId = accessControlId;
    }

    private static final long serialVersionUID = -3684887511469741957L;

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sugar ORM needs this no-argument constructor to build instances when it reads rows back.
     */
    public Cabinet() {
    }

    @Override
    public String toString() {
        // The SugarRecord id is not printed, so two stored cabinets with equal fields give the
        // same text.
        return "Cabinet(code=" + this.getCode() + ", name=" + this.getName() + ", accessControlId=" + this.getAccessControlId() + ")";
    }

    @Unique
    private int code;
    private String name;
    private int accessControlId;

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public int getAccessControlId() {
        return this.accessControlId;
    }

    public Cabinet(int code, String name, int accessControlId) {
        this.code = code;
        this.name = name;
        this.accessControlId = accessControlId;
    }
}
