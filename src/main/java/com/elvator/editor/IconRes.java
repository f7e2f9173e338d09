/*
 * Fixed icon resource ids that FileItem chooses between by whether its file is a directory.
 */
package com.elvator.editor;

public final class IconRes
{
	public final static int iconFolder = 0x7f020015;
	public final static int iconFile = 0x7f02001a;
}
