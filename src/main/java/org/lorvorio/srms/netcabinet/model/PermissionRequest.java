/*
 * Lombok builder-built holder of timestamp, action, operator, auditor, item, amount and unit, all
 * passed as strings.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class PermissionRequest {

    private String timestamp;

    private String action;

    private String operator;

    private String auditor;

    private String item;

    private String amount;

    private String unit;

}
