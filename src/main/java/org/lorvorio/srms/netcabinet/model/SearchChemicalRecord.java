/*
 * Lombok-generated data holder that pairs a chemical's name, purity and count with its cabinet.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.Data;

@Data
public class SearchChemicalRecord {
    private String name;
    private String purity;
    private Integer count;
    private Cabinet cabinet;
}
