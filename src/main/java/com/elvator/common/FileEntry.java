/*
 * Wraps a File as a list item for a file browser, taking its title, description, icon and spoken
 * text from the file and an optional display name. Directories get kind 1 and files kind 2, so
 * sorting puts directories before files and orders each group by name with FileExplorer's shared
 * collator. FileNameFilter reuses the static name tests to decide which files are listed.
 */
package com.elvator.common;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

final class FileEntry extends ListItem {
	
	File file;
	
	/**
	 * 1 for a directory, 2 for anything else; fixed at construction and compared first in
	 * compareTo.
	 */
	int kind;
	
	/**
	 * When non-null it replaces the file name as the title, and for a directory it makes the
	 * description show the absolute path.
	 */
	String displayName;
	
	public FileEntry(File file) {
		this.file = file;
		this.displayName = null;
		this.kind = file.isDirectory() ? 1 : 2;
	}
	
	public FileEntry(File file, String displayName) {
		this.file = file;
		this.displayName = displayName;
		this.kind = file.isDirectory() ? 1 : 2;
	}

	@Override
	protected String getDescription() {
		if (file.isDirectory()) {
			// A directory with a display name shows its absolute path; any other directory gets
			// the constant text.
			return displayName != null ? file.getAbsolutePath() : "";
		} else {
			// Uses the display name when one is set, so the name tests run on the shown title
			// rather than the real file name.
			final String filename = this.getItem();

			if (hasListedSuffix(filename)) {
				return "";
			} else if (matchesNamePattern(filename)) {
				return "";
			}

			// Files matching neither test show their last-modified time, formatted by DeviceInfo.
			return "" + DeviceInfo.formatDate(file.lastModified());
		}
	}

	@Override
	protected int getIconResourceId() {
		int icon = 0;

		if (file.isDirectory()) {
			icon = FileIcons.folder;
		} else {
			final String filename = this.getItem();

			// The pattern test is checked before the suffix test, so a name passing both gets the
			// pattern icon.
			if (matchesNamePattern(filename)) {
				icon = FileIcons.patternFile;
			} else if (hasListedSuffix(filename)) {
				icon = FileIcons.suffixFile;
			}
		}

		// Stays 0 for a file that matches neither test.
		return icon;
	}

	@Override
	protected String getItem() {
		return displayName != null ? displayName: file.getName();
	}

	@Override
	protected String getSpeakString() {
		StringBuilder sb = new StringBuilder();

		if (file.isDirectory()) {
			if (displayName != null) {
				sb.append(displayName);
			} else {
				sb.append(file.getName()).append("");
			}
		} else {
			// Files are spoken as the real file name followed by the size from
			// DeviceInfo.formatSize, even when a display name is set.
			sb.append(file.getName()).append("")
					.append(DeviceInfo.formatSize(file.length()));
		}

		return sb.toString();
    }

	@Override
	public int compareTo(Object another) {
		FileEntry others = (FileEntry) another;

		// Kinds 1 and 2 give 1 - 2 = -1, so a directory sorts before a file; equal kinds fall back
		// to the names. The cast throws ClassCastException for anything that is not a FileEntry.
		return (kind != others.kind) ? (kind - others.kind)
				: FileExplorer.collator.compare(file.getName(), others.file
						.getName());
	}

	public static boolean matchesNamePattern(final String filename) {
		return Pattern.matches("", filename.toLowerCase(Locale.ENGLISH));
	}

	public static boolean hasListedSuffix(final String filename) {
		// English-locale lower-casing makes the suffix test case-insensitive whatever the device
		// locale is.
		String ext = filename.toLowerCase(Locale.ENGLISH);
		
		return ext.endsWith("") || ext.endsWith("")
				|| ext.endsWith("") || ext.endsWith("")
				|| ext.endsWith("");
	}

	public static boolean hasTargetSuffix(final String filename) {
		String ext = filename.toLowerCase(Locale.ENGLISH);
		
		return ext.endsWith("");
	}
}
