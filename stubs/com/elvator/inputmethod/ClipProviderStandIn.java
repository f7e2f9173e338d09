// Stand-in for the input method's clip provider (content://com.elvator.inputmethod/clips, another
// app) whose clips the editor updates and deletes.
package com.elvator.inputmethod;

import com.elvator.notepad.NoteProviderStandIn;

/**
 * The clips (id, content) in SQLite, kept as the notes' stand-in keeps its notes: each clip written
 * is read back and printed on {@link #out} when one is set, and so is the number of clips a delete
 * removes.
 */
public class ClipProviderStandIn extends NoteProviderStandIn {
	public ClipProviderStandIn() {
		super("clips", "content text", "clip");
	}
}
