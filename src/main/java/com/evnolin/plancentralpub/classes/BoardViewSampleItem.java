/*
 * Wraps a string that toString returns unchanged, so the item displays as that text.
 */
package com.evnolin.plancentralpub.classes;

public class BoardViewSampleItem {
    public String item;
    public BoardViewSampleItem(String item) {
        super();
        this.item = item;
    }

    public String toString() {
        return item;
    }
}
