/*
 * Serializable description of a chemical: an id, a list of names, a CAS string, numeric status and
 * class ids, and two nested objects, ChemClass for the class details and Name for the name that
 * was hit. Name and ChemClass hold only plain values and expose them through simple getters and
 * setters. Nothing is computed or checked; every field keeps whatever was last set, and object
 * fields stay null until a setter runs.
 */
package org.lorvorio.srms.netcabinet.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class Chemical implements Serializable {
    private String id;
    /**
     * setNames keeps the caller's list itself and getNames returns that same list, so changes made
     * through either are seen by both.
     */
    private List<Name> names;
    private String cas;

    public void setCas(String cas) {
        this.cas = cas;
    }

    public void setChemClass(Chemical.ChemClass chemClass) {
        this.chemClass = chemClass;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setHitName(Chemical.Name hitName) {
        this.hitName = hitName;
    }

    public void setHitType(int hitType) {
        this.hitType = hitType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNames(List<Chemical.Name> names) {
        this.names = names;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Printing names calls Name.toString on each element, and chemClass and hitName print
        // through their own toString, so the text nests, for example
        // "hitName=Chemical.Name(cn=..., en=..., p=false)".
        return "Chemical(id=" + this.getId() + ", names=" + this.getNames() + ", cas=" + this.getCas() + ", status=" + this.getStatus() + ", classId=" + this.getClassId() + ", chemClass=" + this.getChemClass() + ", hitName=" + this.getHitName() + ", hitType=" + this.getHitType() + ", queryType=" + this.getQueryType() + ")";
    }

    /**
     * These int fields default to 0 when never set, so 0 cannot be told apart from a missing
     * value.
     */
    private int status;
    private int classId;
    private Chemical.ChemClass chemClass;
    /**
     * hitName is a separate Name reference; it is not checked to be one of the entries in names.
     */
    private Chemical.Name hitName;
    private int hitType;
    private int queryType;

    public String getId() {
        return this.id;
    }

    public List<Chemical.Name> getNames() {
        return this.names;
    }

    public String getCas() {
        return this.cas;
    }

    public int getStatus() {
        return this.status;
    }

    public int getClassId() {
        return this.classId;
    }

    public Chemical.ChemClass getChemClass() {
        return this.chemClass;
    }

    public Chemical.Name getHitName() {
        return this.hitName;
    }

    public int getHitType() {
        return this.hitType;
    }

    public int getQueryType() {
        return this.queryType;
    }

    /**
     * Inner, not static, class: every instance is tied to an enclosing Chemical, so it cannot be
     * created alone; it is Serializable itself, and serializes with its Chemical.
     */
    @Data
    public class Name implements Serializable {
        private String cn;
        private String en;
        /**
         * The getter for this boolean is isP, not getP.
         */
        private boolean p;

        public void setCn(String cn) {
            this.cn = cn;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public void setP(boolean p) {
            this.p = p;
        }

        @Override
        public String toString() {
            return "Chemical.Name(cn=" + this.getCn() + ", en=" + this.getEn() + ", p=" + this.isP() + ")";
        }

        public String getCn() {
            return this.cn;
        }

        public String getEn() {
            return this.en;
        }

        public boolean isP() {
            return this.p;
        }
    }


    /**
     * Also an inner class, with the same restriction on creation outside a Chemical, and
     * Serializable in the same way.
     */
    @Data
    public class ChemClass implements Serializable {
        private String name;
        /**
         * The accessors drop the "is" prefix of the field: setControl writes it and isControl
         * reads it, so there is no setIsControl.
         */
        private boolean isControl;

        public void setControl(boolean control) {
            this.isControl = control;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Chemical.ChemClass(name=" + this.getName() + ", isControl=" + this.isControl() + ")";
        }

        public String getName() {
            return this.name;
        }

        public boolean isControl() {
            return this.isControl;
        }
    }
}
