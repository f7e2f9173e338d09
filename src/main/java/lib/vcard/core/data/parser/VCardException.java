package lib.vcard.core.data.parser;

/**
 * The text is not a vCard file (no card, a card left open, a line outside a card).
 */
public class VCardException extends Exception {
	private static final long serialVersionUID = 1L;

	public VCardException(String message) {
		super(message);
	}
}
