/*
 * Lombok data holder of an allowed flag, false unless set, plus a reason.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.Data;

@Data
public class PermissionResponse {

    private boolean allowed;

    private String reason;

}
