/*
 * Lets each files list entry report its kind as a string tag.
 */
package com.evnolin.plancentralpub.classes;

public interface FilesSubFragmentListRowType {
    String rowType();
}
