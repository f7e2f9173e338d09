package com.elvator.phonepackage;

import android.text.TextUtils;

import com.elvator.common.ListItem;
import com.elvator.common.view.CommonListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public final class ContactSelection extends ListItem {
    final ContactList owner;
    String displayName = null;
    String phoneNumber = null;
    String email = null;
    String address = null;
    String lookupKey = null;
    String title = null;
    int sortIndex = -1;
    int viewIndex = -1;

    private boolean selected = false;
    List<String> numbers = new ArrayList<>();

    /**
     * Placeholder row. getSpeakString swaps it for real contact data when it is reached.
     */
    ContactSelection(ContactList owner) {
        this.owner = owner;
        isDummy = true;
    }

    ContactSelection(ContactList owner, String title, String displayName, String
            lookupKey) {
        this.owner = owner;
        this.title = title;
        this.displayName = displayName;
        this.lookupKey = lookupKey;
        this.selected = false;
        this.isDummy = false;
    }

    public final String getDisplayName() {
        // Falls back to the first number when there is no name.
        return TextUtils.isEmpty(displayName) ? phoneNumber : displayName;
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
            return MessageFormat.format("{0}{1}", displayName, isSelected() ? " [已选中]" : " [未选中]");
        } else if (owner.isContactMode()) {
            return MessageFormat.format("{0}{1}", displayName, ContactList.selectedContacts.contains(this)
                            ? " [已选中]" : " [未选中]");
        }

        return displayName;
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
    public final boolean isLongClickable() {
        return CommonListView.longClickEnabled && isSelectable();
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
