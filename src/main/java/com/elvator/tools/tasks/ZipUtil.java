package com.elvator.tools.tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
	/** Unpacks every entry of the archive under dir, keeping the entry paths; entries leading outside dir are refused. */
	public static void unzipFile(File zip, String dir) throws IOException {
		File root = new File(dir).getCanonicalFile();
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buffer = new byte[10240];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(root, entry.getName()).getCanonicalFile();
				if (!target.getPath().startsWith(root.getPath() + File.separator)) {
					throw new IOException("entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream is = zipFile.getInputStream(entry);
				OutputStream os = new FileOutputStream(target);
				try {
					int n;
					while ((n = is.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				} finally {
					is.close();
					os.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
