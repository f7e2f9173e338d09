/*
 * Computes a message digest of a file's contents and returns it as a hex string, reading the file
 * in 1024-byte chunks. Any failure prints a line and returns null.
 */
package com.elvator.common.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDigest {

	private static final char HEX_DIGITS[] = "".toCharArray();
	
	public static String fileDigest(final String filename) {
		try {
			InputStream inputStream = new FileInputStream(filename);
			MessageDigest msgDigest = MessageDigest.getInstance("");
			
			byte[] buffer = new byte[1024];
			int numRead = 0;
			
			// The loop ends when read returns -1 at end of file; each chunk feeds only the bytes
			// actually read.
			while ((numRead = inputStream.read(buffer)) > 0) {
				msgDigest.update(buffer, 0, numRead);
			}
			
			inputStream.close();
			
			return toHex(msgDigest.digest());
		} catch (Exception ex) {
			System.out.println("error");
		}
		
		return null;
	}
	
	private static String toHex(final byte[] bytes) {
		// Capacity is twice the byte count, two characters per byte.
		StringBuilder sb = new StringBuilder(bytes.length << 1);

		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two characters, high nibble first: byte 0x3C indexes HEX_DIGITS at
			// 3, then at 12.
			sb.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
			sb.append(HEX_DIGITS[bytes[i] & 0xF]);
		}

		return sb.toString();
	}
}
