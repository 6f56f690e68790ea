// Stand-in for the com.developer.filepicker file picker, which no registry here serves: its option values.
package com.developer.filepicker.model;

public class DialogConfigs {
    /** One path is chosen. */
    public static final int SINGLE_MODE = 0;
    /** Only files can be chosen; folders are opened. */
    public static final int FILE_SELECT = 0;
    public static final String DEFAULT_DIR = "/mnt";
}
