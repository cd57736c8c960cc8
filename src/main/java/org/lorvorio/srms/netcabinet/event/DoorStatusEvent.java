/*
 * Carries one door's number and open flag; Lombok builds the two-argument constructor, accessors
 * and equality.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor
@EqualsAndHashCode
public class DoorStatusEvent {
    //仓门编号
    int deviceId;
    private boolean doorOpen; //是否打开状态
}
