package com.elvator.common;

import com.elvator.phonepackage.R;

/** Icons FileEntry gives folders and files. */
public final class FileIcons {
    public static final int folder = R.drawable.file_folder;
    public static final int patternFile = R.drawable.file_pattern;
    public static final int suffixFile = R.drawable.file_suffix;
}
