/*
 * Serializable Lombok data holder of item details; the all-field constructor takes its arguments
 * in the field order below.
 */
package org.lorvorio.srms.netcabinet.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InformationResponse implements Serializable {

    private String id;

    private String name;

    private String brand;

    private String catalogNo;

    private String packages;

    private String remains;

    private String unit;

    private String casNo;

    private int platform;

    /**
     * Java serialization of this object also needs ChemicalStock to be serializable when this
     * field is set.
     */
    private ChemicalStock chem_log;

}
