/*
 * Node of a chemical class tree: each node has an integer key, a title and a list of child nodes
 * of the same type. The hierarchy is built only by setting children lists; leaves may have a null
 * or empty list.
 */
package org.lorvorio.srms.netcabinet.model;

import java.util.List;

import lombok.Data;

@Data
public class ChemicalClass {
    int key;
    String title;
    List<ChemicalClass> children;

    public void setChildren(List<ChemicalClass> children) {
        this.children = children;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Printing children calls toString on each child in turn, so the output covers the whole
        // subtree below this node.
        return "ChemicalClass(key=" + this.getKey() + ", title=" + this.getTitle() + ", children=" + this.getChildren() + ")";
    }

    public int getKey() {
        return this.key;
    }

    public String getTitle() {
        return this.title;
    }

    public List<ChemicalClass> getChildren() {
        return this.children;
    }
}
