// Stand-in for the com.developer.filepicker file picker, which no registry here serves: receives the chosen paths.
package com.developer.filepicker.controller;

public interface DialogSelectionListener {
    void onSelectedFilePaths(String[] files);
}
