package com.elvator.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Filters directory listings for the file browser. Hidden entries and LOST.DIR are dropped and
 * every other directory is kept. Files pass according to the explorer's invokeType, using
 * FileEntry's name tests or the explorer's suffix.
 */
final class FileNameFilter implements FilenameFilter {

	final FileExplorer explorer;

	FileNameFilter(FileExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public final boolean accept(File dir, String name) {
		File file = new File(dir, name);

		if (file.isHidden() || "LOST.DIR".equals(name)) {
			return false;
		} else if (file.isDirectory()) {
			return true;
		}

		// Any invokeType outside 1 to 4 rejects every file, so only directories remain.
		switch (explorer.invokeType) {
		case 1:
			return FileEntry.hasListedSuffix(name);

		case 2:
			return FileEntry.matchesNamePattern(name);

		case 3:
			// Only the name is lower-cased, so explorer.suffix must already be lower case to
			// match.
			return name.toLowerCase(Locale.ENGLISH).endsWith(explorer.suffix);

		case 4:
			return FileEntry.hasTargetSuffix(name);

		default:
			break;
		}

		return false;
	}
}
