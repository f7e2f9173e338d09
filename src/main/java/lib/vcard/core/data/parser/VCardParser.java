package lib.vcard.core.data.parser;

import lib.vcard.core.data.VCardEntry;
import lib.vcard.core.data.VCardHandler;
import lib.vcard.core.data.VCardProperty;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 2.1 and 3.0 text (as the phone's contacts export writes it) into entries of
 * name/value properties. Folded lines are joined, QUOTED-PRINTABLE values are decoded with their
 * CHARSET (else the given charset), and escapes are removed from the values that are not lists
 * (N, ADR and ORG keep their ';' fields).
 */
public class VCardParser {

	public void parse(String data, String charset, VCardHandler handler) throws VCardException {
		VCardEntry entry = null;
		int depth = 0;
		int found = 0;
		for (String line : unfold(data)) {
			if (line.trim().length() == 0) {
				continue;
			}
			int colon = line.indexOf(':');
			if (colon < 0) {
				throw new VCardException("not a vCard line: " + line);
			}
			String[] head = line.substring(0, colon).split(";");
			String name = head[0].toUpperCase(Locale.ENGLISH);
			if (name.indexOf('.') >= 0) {
				name = name.substring(name.lastIndexOf('.') + 1);
			}
			String value = line.substring(colon + 1);
			if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
				if (depth++ == 0) {
					entry = new VCardEntry();
				}
				continue;
			}
			if (name.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
				if (depth == 0) {
					throw new VCardException("END:VCARD without BEGIN:VCARD");
				}
				if (--depth == 0) {
					handler.onEntry(entry);
					found++;
					entry = null;
				}
				continue;
			}
			if (entry == null) {
				throw new VCardException("line outside a vCard: " + line);
			}
			if (depth > 1) {
				continue; // a nested card (an agent) is not a contact of its own
			}
			entry.properties.add(new VCardProperty(name, decode(name, head, value, charset)));
		}
		if (depth != 0) {
			throw new VCardException("vCard not ended");
		}
		if (found == 0) {
			throw new VCardException("no vCard");
		}
	}

	/** Lines with the folds joined: a line starting with a blank continues the one before, as does a quoted-printable soft break. */
	private static List<String> unfold(String data) {
		List<String> lines = new ArrayList<String>();
		StringBuilder current = null;
		for (String raw : data.split("\r\n|\r|\n", -1)) {
			if (current != null && raw.length() > 0 && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
				current.append(raw.substring(1));
				continue;
			}
			if (current != null && current.length() > 0 && current.charAt(current.length() - 1) == '='
					&& current.toString().toUpperCase(Locale.ENGLISH).contains("QUOTED-PRINTABLE")) {
				current.setLength(current.length() - 1);
				current.append(raw);
				continue;
			}
			if (current != null) {
				lines.add(current.toString());
			}
			current = new StringBuilder(raw);
		}
		if (current != null) {
			lines.add(current.toString());
		}
		return lines;
	}

	private static String decode(String name, String[] head, String value, String charset) throws VCardException {
		boolean quotedPrintable = false;
		String valueCharset = charset;
		for (int i = 1; i < head.length; i++) {
			String param = head[i].trim().toUpperCase(Locale.ENGLISH);
			if (param.equals("QUOTED-PRINTABLE") || param.equals("ENCODING=QUOTED-PRINTABLE")) {
				quotedPrintable = true;
			} else if (param.startsWith("CHARSET=")) {
				valueCharset = head[i].trim().substring("CHARSET=".length());
			}
		}
		if (quotedPrintable) {
			value = decodeQuotedPrintable(value, valueCharset);
		}
		if (name.equals("N") || name.equals("ADR") || name.equals("ORG")) {
			return value;
		}
		return value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\");
	}

	private static String decodeQuotedPrintable(String value, String charset) throws VCardException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '=' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
				bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c);
			}
		}
		try {
			return bytes.toString(charset != null ? charset : "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new VCardException("unknown charset " + charset);
		}
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
