/*
 * Plan entry in the files list, tagged "Row"; its flags default to plan files, not shared, and not
 * the chat folder.
 */
package com.evnolin.plancentralpub.classes;

public class FilesSubFragmentListRow implements FilesSubFragmentListRowType {

    @Override
    public String rowType(){
        return "Row";
    }
    public Plan myPlan;
    boolean isShared=false;
    public boolean isPlanFiles = true;

    public boolean isChatFolder = false;

}
