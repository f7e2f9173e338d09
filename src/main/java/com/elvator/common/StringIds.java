package com.elvator.common;

import com.elvator.phonepackage.R;

/** String resources the list framework reads. */
public final class StringIds {
    public static final int nextStep = R.string.next_step;
    public static final int done = R.string.done;
    public static final int bookListTitle = R.string.book_list_title;
    public static final int musicListTitle = R.string.music_list_title;
    public static final int DEFAULT_ENTER_STRING = R.string.content_detail_enter;
    public static final int HELP_SUFFIX = R.string.content_detail_help_suffix;
    public static final int EMPTY_CONTENT = R.string.content_empty;
    /** Two numbers: the 1-based position and the count. */
    public static final int position_format = R.string.position_format;
    public static final int serial_prefix = R.string.serial_prefix;
    public static final int separator = R.string.separator;
}
