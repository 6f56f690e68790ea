// Stand-in for the com.developer.filepicker file picker, which no registry here serves: what the dialog lists.
package com.developer.filepicker.model;

import java.io.File;

public class DialogProperties {
    public int selection_mode = DialogConfigs.SINGLE_MODE;
    public int selection_type = DialogConfigs.FILE_SELECT;
    /** The top folder; the dialog never goes above it. */
    public File root = new File(DialogConfigs.DEFAULT_DIR);
    /** Listed when root is not a readable folder. */
    public File error_dir = new File(DialogConfigs.DEFAULT_DIR);
    /** The folder shown first, when it lies inside root. */
    public File offset = new File(DialogConfigs.DEFAULT_DIR);
    /** File name endings shown (without the dot); null shows every file. */
    public String[] extensions = null;
    public boolean show_hidden_files = false;
}
