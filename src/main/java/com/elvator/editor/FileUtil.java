package com.elvator.editor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;

/**
 * Reads a text document whole. A byte-order mark names the charset; otherwise the bytes are read as
 * UTF-8 when they are valid UTF-8 and as GBK (the usual encoding of Chinese .txt files) when not.
 */
final class FileUtil {
	private FileUtil() {
	}

	/** The text, or null when the file cannot be read. */
	static String readFileContent(String path) {
		try {
			byte[] bytes = Files.readAllBytes(new File(path).toPath());
			if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
				return new String(bytes, 3, bytes.length - 3, "UTF-8");
			}
			if (bytes.length >= 2 && ((bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff || (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe)) {
				return new String(bytes, "UTF-16");
			}
			try {
				return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
			} catch (CharacterCodingException e) {
				return new String(bytes, "GBK");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
