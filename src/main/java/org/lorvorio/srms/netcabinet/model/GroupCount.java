/*
 * Lombok data holder that pairs a quantity with a category and cabinetCode.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.Data;

@Data
public class GroupCount {

    private long id;

    private int quantity;

    private int category;

    private int cabinetCode;

}
