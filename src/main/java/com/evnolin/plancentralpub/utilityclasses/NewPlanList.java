package com.evnolin.plancentralpub.utilityclasses;

import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;

import java.util.Comparator;

/**
 * Orders personal folders by name, ignoring case, as the other file lists do.
 */
public class NewPlanList implements Comparator<FilesSubFragmentCenterFilesRow> {

    @Override
    public int compare(FilesSubFragmentCenterFilesRow lhs, FilesSubFragmentCenterFilesRow rhs) {
        return lhs.attOgName.compareToIgnoreCase(rhs.attOgName);
    }
}
