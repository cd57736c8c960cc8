/*
 * Flat serializable record of a chemical item's base details: name, code, CAS, a size given as
 * spec with its unit in specUnit, purity, weight, barcode and a class id. Each field is read and
 * written only through its own getter and setter, with no validation or conversion between them.
 * String fields stay null and numeric fields stay 0 until set.
 */
package org.lorvorio.srms.netcabinet.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChemicalBaseInfo implements Serializable {
    private String name;
    private String code;
    private String cas;
    /**
     * spec is a bare number whose unit is stored separately in specUnit, so both must be read
     * together; changing one without the other alters the meaning of the size.
     */
    private double spec;
    private String specUnit;
    /**
     * purity is text, unlike spec and weight, so no numeric parsing or range check is applied
     * here.
     */
    private String purity;
    private double weight;
    private String barcode;
    /**
     * Being a primitive int, an unset class id reads as 0.
     */
    private int chemClassId;

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCas(String cas) {
        this.cas = cas;
    }

    public void setChemClassId(int chemClassId) {
        this.chemClassId = chemClassId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPurity(String purity) {
        this.purity = purity;
    }

    public void setSpec(double spec) {
        this.spec = spec;
    }

    public void setSpecUnit(String specUnit) {
        this.specUnit = specUnit;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Doubles print in Java's default form, so a spec of 500 shows as "spec=500.0".
        return "ChemicalBaseInfo(name=" + this.getName() + ", code=" + this.getCode() + ", cas=" + this.getCas() + ", spec=" + this.getSpec() + ", specUnit=" + this.getSpecUnit() + ", purity=" + this.getPurity() + ", weight=" + this.getWeight() + ", barcode=" + this.getBarcode() + ", chemClassId=" + this.getChemClassId() + ")";
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public String getCas() {
        return this.cas;
    }

    public double getSpec() {
        return this.spec;
    }

    public String getSpecUnit() {
        return this.specUnit;
    }

    public String getPurity() {
        return this.purity;
    }

    public double getWeight() {
        return this.weight;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public int getChemClassId() {
        return this.chemClassId;
    }
}
