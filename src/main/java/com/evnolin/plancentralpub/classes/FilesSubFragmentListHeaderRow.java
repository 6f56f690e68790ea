/*
 * Section header of the files list, tagged "Header", with a title and a collapse flag.
 */
package com.evnolin.plancentralpub.classes;

public class FilesSubFragmentListHeaderRow implements FilesSubFragmentListRowType {

    @Override
    public String rowType() {
        return "Header";
    }

    public String title;
    public boolean isCollapse;
}
