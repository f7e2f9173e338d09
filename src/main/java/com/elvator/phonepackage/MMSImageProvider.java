package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Serves MMS pictures to the web reader as content://com.elvator.mms/<msgId>/<partId>.<ext>: the
 * part (content://mms/part/<partId>) is copied once into mmsDir and the copy is opened.
 */
public class MMSImageProvider extends ContentProvider {
	public static String mmsDir;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> segments = uri.getPathSegments();
		if (segments.size() != 2) {
			throw new FileNotFoundException(uri.toString());
		}
		String name = segments.get(1);
		int dot = name.indexOf('.');
		String partId = dot > 0 ? name.substring(0, dot) : name;
		File dir = new File(mmsDir != null ? mmsDir : getContext().getFilesDir() + "/elvator/mms/");
		dir.mkdirs();
		File file = new File(dir, segments.get(0) + "_" + name);
		if (!file.exists()) {
			InputStream in = getContext().getContentResolver().openInputStream(Uri.parse("content://mms/part/" + partId));
			if (in == null) {
				throw new FileNotFoundException(uri.toString());
			}
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} catch (IOException e) {
				file.delete();
				throw new FileNotFoundException(e.getMessage());
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		int dot = name != null ? name.lastIndexOf('.') : -1;
		return dot > 0 ? "image/" + name.substring(dot + 1) : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
