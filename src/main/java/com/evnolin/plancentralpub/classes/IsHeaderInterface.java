/*
 * Lets entries of a mixed list report whether they are section headers.
 */
package com.evnolin.plancentralpub.classes;

public interface IsHeaderInterface {
    boolean isHeader();
}
