package lib.vcard.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One vCard (BEGIN:VCARD to END:VCARD) with its properties in file order.
 */
public class VCardEntry {
	public List<VCardProperty> properties = new ArrayList<VCardProperty>();
}
