package com.elvator.phonepackage;

import android.text.TextUtils;

import com.elvator.common.ListItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人 (a row of ContactList). title holds the contact id; viewIndex is the SIM slot of a SIM
 * contact (-1 on the phone) and sortIndex its index on the SIM.
 */
public final class ContactItem extends ListItem {
    final ContactList owner;
    String displayName = null;
    String phoneNumber = null;
    String email = null;
    String address = null;
    String ringtone = null;
    String title = null;
    int sortIndex = -1;
    int viewIndex = -1;

    private boolean selected = false;
    List<String> numbers = new ArrayList<>();

    /**
     * Placeholder row. getSpeakString swaps it for real contact data when it is reached.
     */
    ContactItem(ContactList owner) {
        this.owner = owner;
        isDummy = true;
    }

    ContactItem(ContactList owner, String contactId, String displayName, String ringtone) {
        this.owner = owner;
        this.title = contactId;
        this.displayName = displayName;
        this.ringtone = ringtone;
        this.isDummy = false;
    }

    public final String getContactId() {
        return title;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The name, or the first number when there is none. */
    public final String getDisplayTitle() {
        return TextUtils.isEmpty(displayName) ? phoneNumber : displayName;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final List<String> getAllNumbers() {
        return numbers;
    }

    /**
     * The first number added becomes phoneNumber. Duplicates are ignored and insertion order is
     * kept.
     */
    public final void addNumber(String number) {
        if (phoneNumber == null) {
            phoneNumber = number;
        }

        if (!numbers.contains(number)) {
            numbers.add(number);
        }
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getRingtone() {
        return ringtone;
    }

    public final void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public final int getViewIndex() {
        return viewIndex;
    }

    public final void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public final int getSortIndex() {
        return sortIndex;
    }

    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    protected final String getDescription() {
        // Returns null with no numbers, otherwise a comma list such as "123,456".
        String desc = null;
        for (String num : numbers) {
            if (desc == null) {
                desc = num;
            } else {
                desc += "," + num;
            }
        }

        return desc;
    }

    @Override
    protected final int getIconResourceId() {
        return R.drawable.ic_launcher_contacts;
    }

    @Override
    protected final String getItem() {
        // invokeType 6 uses this item's own flag. Contact mode uses the shared static
        // selectedContacts.
        if (owner.invokeType == 6) {
            return MessageFormat.format("{0}{1}", getDisplayTitle(), isSelected() ? " [已选中]" : " [未选中]");
        } else if (owner.isContactMode()) {
            return MessageFormat.format("{0}{1}", getDisplayTitle(), ContactList.selectedContacts.contains(this)
                            ? " [已选中]" : " [未选中]");
        }

        return getDisplayTitle();
    }

    @Override
    protected final String getSpeakString() {
        String ret = "";
        if (isDummy) {
            // Replaces the placeholder at the selected position in the owner's list and speaks the
            // replacement. Returns an empty string if the position is out of range or the cursor
            // is closed.
            int pos = owner.gestureListView.getSelectedPosition();
            if (pos >= 0 && pos < owner.items.size() && owner.contactCursor != null && !owner.contactCursor.isClosed()) {
                owner.replaceDummy(pos, pos + 1);
                if (owner.items.size() > pos) {
                    ret = owner.items.get(pos).getCommonSpeakString(owner);
                }
            }
        } else {
            ret = getItem() + ",[n1]" + getDescription();
        }

        return ret;
    }

    @Override
    public final boolean isSelectable() {
        return owner.invokeType == 6 || owner.isContactMode();
    }

    @Override
    public final boolean isSelected() {
        // Same rule as getItem. In contact mode, outside invokeType 6, the shown state comes from
        // selectedContacts, so setSelected has no visible effect there.
        return owner.invokeType == 6 ? selected : (owner.isContactMode() ?
                ContactList.selectedContacts.contains(this) : selected);
    }

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
