package lib.vcard.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the vCards the parser reads, in file order.
 */
public class VCardHandler {
	public List<VCardEntry> entries = new ArrayList<VCardEntry>();

	public void onEntry(VCardEntry entry) {
		entries.add(entry);
	}
}
