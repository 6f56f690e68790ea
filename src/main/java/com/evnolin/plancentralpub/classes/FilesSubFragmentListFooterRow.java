/*
 * Footer entry of the files list, tagged "Footer", holding a footerTag string.
 */
package com.evnolin.plancentralpub.classes;

public class FilesSubFragmentListFooterRow implements FilesSubFragmentListRowType {

    @Override
    public String rowType() {
        return "Footer";
    }
    public String footerTag;
}
