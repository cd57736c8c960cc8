/*
 * Carries the text from one successful scan, with Lombok-generated accessors and constructor.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ScanSuccessEvent {
    private String text;
}
