/*
 * Final value object for one network jitter duration, with Lombok's one-argument constructor,
 * getter, setter, equality and toString.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public final class NetworkStatusEvent {
    //网络抖动时间
    private long costTime;
}
