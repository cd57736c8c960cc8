/*
 * Persistent user row stored through Sugar ORM, whose Lombok-generated equality also includes the
 * inherited record state.
 */
package org.lorvorio.srms.netcabinet.model;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Table
public class User extends SugarRecord implements Serializable {
    private static final long serialVersionUID = -5339876053409604434L;
    private String name;
    private String code;
    private Date createAt;
    /**
     * Lombok equality compares these byte arrays by content, not by reference.
     */
    private byte[] feature;
    private byte[] face;
    private int position = 0;
    private int type;

    public User() {
    }
}
