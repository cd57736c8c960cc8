/*
 * Payload built through a builder that describes one storage action on a cell; every field,
 * including amount and remains, is kept as text.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class StorageRecordRequest {
    private String timestamp;
    private String action;
    private String cell;
    private String operator;
    private String auditor;
    private String item;
    private String amount;
    private String remains;
    private String unit;
}
