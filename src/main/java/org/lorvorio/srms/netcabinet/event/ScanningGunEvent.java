/*
 * Wraps one string read by the scanning gun; equality and hashing follow it.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class ScanningGunEvent {
    private String value;
}
