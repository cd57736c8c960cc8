/*
 * Reports an item removed at a sequence position with its barcode; equality compares both.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@AllArgsConstructor
@ToString
@EqualsAndHashCode
public class RemoveItemEvent {
    //序列地址
    private int position;
    //条码
    private String code;

}
