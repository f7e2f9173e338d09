package lib.vcard.core.data;

/**
 * One line of a vCard: its name (upper case, without group) and its decoded value.
 */
public class VCardProperty {
	public String name;
	public String value;

	public VCardProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
