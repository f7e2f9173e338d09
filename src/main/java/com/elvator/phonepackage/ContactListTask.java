/*
 * Runs contact work off the UI thread for a ContactList screen and then updates that screen from
 * the result. The Integer passed to execute picks the work: action 3 deletes selected contacts,
 * action 1 refreshes SIM operator state, and every action then counts the contacts. On the UI
 * thread the task dismisses the progress dialog, rebuilds the list's items and pushes a spoken
 * screen description, or speaks a message and closes the screen when nothing was found. It reads
 * and writes the ContactList's items, invokeType, searchName, groupCursor and the static
 * selectedContacts.
 */
package com.elvator.phonepackage;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvator.common.Callback;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw AsyncTask: params[0] must be an Integer action code and the result is an Integer contact
 * count.
 */
final class ContactListTask extends AsyncTask {
    final ContactList contactList;
    /**
     * Kept in a field because onPostExecute receives only the count, so it reads the action set in
     * doInBackground from here.
     */
    private int action;

    ContactListTask(ContactList paramContactList) {
        this.contactList = paramContactList;
    }

    ContactListTask(ContactList paramContactList, byte unused) {
        this(paramContactList);
    }

    /**
     * Rebuilds items as optional header entries followed by one emptyContact placeholder per
     * groupCursor row; for invokeType 6 with 5 rows this gives 6 entries, the select-all entry at
     * index 0.
     */
    final void refreshItems() {
        this.contactList.items.clear();
        if ((this.contactList.invokeType == 6) || (this.contactList.invokeType == 7)) {
            this.contactList.items.add(new MenuItem(R.string.select_all, this.contactList.getString(R.string.select_all)));
        }
        // The search entry appears only when no search name is active.
        if (((this.contactList.invokeType == 11) || (this.contactList.invokeType == 2)) && (TextUtils.isEmpty(this.contactList.searchName))) {
            this.contactList.items.add(new MenuItem(R.string.search, this.contactList.getString(R.string.search)));
        }
        // A null or closed cursor leaves only the header entries.
        if ((this.contactList.groupCursor != null) && (!this.contactList.groupCursor.isClosed())) {
            int i = 0;

            while (i < this.contactList.groupCursor.getCount()) {
                this.contactList.items.add(this.contactList.emptyContact);
                i++;
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The action is the Integer at index 0.
        this.action = ((Integer) params[0]).intValue();
        if (this.action == 3) {
            // Here index 0 is the select-all header, so list position i maps to
            // ContactList.getItem(i - 1) when a dummy placeholder has to be resolved to a real
            // contact.
            if (this.contactList.invokeType == 6) {
                List<ContactItem> list = new ArrayList<>();

                // index 0 is the "select all" entry
                for (int i = 1; i < this.contactList.items.size(); i++) {
                    ListItem li = (ListItem) this.contactList.items.get(i);
                    if ((li instanceof ContactItem)) {
                        ContactItem cs = (ContactItem) li;
                        if (cs.isSelected()) {
                            if (cs.isDummy) {
                                list.add((ContactItem) ContactList.getItem(this.contactList, i - 1));
                            } else {
                                list.add(cs);
                            }
                        }
                    }
                }
                // Contacts are gathered first and deleted afterwards, so deletion never runs
                // during the walk over items.
                for (ContactItem cs : list) {
                    ContactList.deleteContact(this.contactList.context, cs);
                }
            } else {
                // Other invoke types delete from the static selection, which is emptied afterwards
                // so the same contacts are not deleted twice.
                for (ContactItem cs : ContactList.selectedContacts) {
                    ContactList.deleteContact(this.contactList.context, cs);
                }
                ContactList.selectedContacts.clear();
            }
        } else if (this.action == 1) {
            // Reloads the SIM operator when unavailable; if it is still null, checks whether the
            // SIM is ready.
            if (!PhoneSimManager.isSimOperatorAvailable(this.contactList)) {
                PhoneSimManager.refreshSimOperator(this.contactList);
            }
            if (PhoneSimManager.getSimOperator() == null) {
                SingleSimContactOperate.isSimReady(this.contactList);
            }
        }

        Object returnValue = Integer.valueOf(this.contactList.countContacts());
        // A search with no match announces that nothing was found, drops searchName and recounts,
        // so the returned count is the one taken without the search.
        if ((((Integer) returnValue).intValue() == 0) && ((this.contactList.invokeType == 11) || (this.contactList.invokeType == 2)) && (!TextUtils.isEmpty(this.contactList.searchName))) {
            SpeakManager.getInstance().speakQueued("未找到相关联系人！");
            this.contactList.searchName = null;
            returnValue = Integer.valueOf(this.contactList.countContacts());
        }

        return returnValue;
    }

    @Override
    protected final void onPostExecute(Object param) {
        Integer count = (Integer) param;
        // If dismissing fails, the screen is closed and no other update runs.
        try {
            this.contactList.progressDialog.dismiss();
        } catch (Exception e) {
            this.contactList.finish();
            return;
        }
        // Pending speech is cleared so the completion message is heard next.
        if (this.action == 3) {
            SpeakManager.getInstance().clearRemainSpeakItems();
            SpeakManager.getInstance().speakQueued("删除联系人完成");
        }
        // A null or zero count falls through to the message-and-finish branch.
        if ((count != null) && (count.intValue() > 0)) {
            if ((this.action == 3) || (this.action == 4)) {
                refreshItems();
                this.contactList.adapter.notifyDataSetChanged();
                // A single result after action 4 replaces the placeholder at position 0 and
                // simulates a click on it.
                if ((count.intValue() == 1) && (this.action == 4)) {
                    this.contactList.replaceDummy(0, 0);
                    this.contactList.contactItemClickListener.onItemClick(null, null, 0, 0L);
                }
            } else if (this.action == 1) {
                // The same refresh callback fills both callback slots of the ItemSpec.
                Callback callback = new Callback() {
                    @Override
                    public final void onTriggered() {
                        ContactListTask.this.refreshItems();
                    }
                };
                ItemSpec is = new ItemSpec(null, this.contactList.contactItemClickListener, callback, callback);
                // The spoken description depends on invokeType; invokeType 11 matches no branch,
                // so its labels stay unset.
                if (this.contactList.invokeType == 0) {
                    is.setLabels(null, this.contactList.getString(R.string.contactlist_w) + "，该界面是个列表界面，自上而下，按联系人姓名姓的首字母排序，列出手机包括手机卡中的所有的联系人。如果联系人的条数超过一屏的显示，则会显示多页。通过单指向上或向下拖动，选择一条联系人，语音会提示联系人的姓名和号码。选择一条联系人后单击，进入联系人操作界面。");
                } else if (this.contactList.invokeType == 1) {
                    is.setLabels(null, this.contactList.getString(R.string.selectcontact_w) + "，该界面是个列表界面，自上而下按联系人姓名姓的首字母排序，列出所有的联系人。如果联系人的条数超过一屏的显示，则会显示多页。通过单指向上或向下拖动，选择一条联系人，语音会提示联系人的姓名和号码。选择一条或多条联系人后右划，进入短信编辑界面。");
                } else if (this.contactList.invokeType == 2) {
                    is.setLabels(null, this.contactList.getString(R.string.selectcontact_w) + "，该界面是个列表界面，自上而下按联系人姓名姓的首字母排序，列出所有的联系人。如果联系人的条数超过一屏的显示，则会显示多页。通过单指向上或向下拖动，选择一条联系人，语音会提示联系人的姓名和号码。选择一条联系人后单击，进入呼叫确认界面");
                } else if (this.contactList.invokeType == 3) {
                    is.setLabels(null, this.contactList.getString(R.string.selectcontact_w) + "，该界面是个列表界面，自上而下按联系人姓名姓的首字母排序，列出所有的联系人。如果联系人的条数超过一屏的显示，则会显示多页。通过单指向上或向下拖动，选择一条联系人，语音会提示联系人的姓名和号码。选择一条或多条联系人后右划，进入短信编辑界面");
                } else if (this.contactList.invokeType == 4) {
                    is.setLabels(null, this.contactList.getString(R.string.selectcontact_w) + "，该界面是个列表界面，每项为一个联系人选项，选中并点击，将号码保存到该联系人");
                } else if (this.contactList.invokeType == 5) {
                    is.setLabels(null, this.contactList.getString(R.string.selectcontact_w) + "，该界面是个列表界面，列出所有符合条件的联系人，选中并点击，转发短信");
                } else if (this.contactList.invokeType == 6) {
                    is.setLabels(null, this.contactList.getString(R.string.selectcontact_w) + ",选择所有您要删除的联系人,右滑删除");
                } else if (this.contactList.invokeType == 8) {
                    is.setLabels(null, "选择联系人列表界面，请选择要添加的联系人，右滑添加");
                } else if (this.contactList.invokeType == 9) {
                    is.setLabels(null, "选择联系人列表界面，请选择要移除的联系人，右滑移除");
                } else if (this.contactList.invokeType == 7) {
                    is.setLabels(null, "选择联系人列表界面，请选择要发送信息的联系人，右滑确定");
                } else if (this.contactList.invokeType == 10) {
                    is.setLabels(null, "联系人列表界面");
                }
                // The level is pushed before announceSelection so the announcement follows the new
                // level.
                this.contactList.pushLevel(this.contactList, is);
                this.contactList.announceSelection();

                // On the main list, a search with exactly one match opens the action menu for item
                // 0 at once, as a second pushed level.
                if ((count.intValue() == 1) && (this.contactList.invokeType == 0)) {
                    if (!TextUtils.isEmpty(this.contactList.searchName)) {
                        ContactList.prepareContactMenu(this.contactList);
                        this.contactList.currentContact = ((ContactItem) ContactList.getItem(this.contactList, 0));
                        is = new ItemSpec(null, this.contactList.menuClickListener, this.contactList.actionMenuRefresher, this.contactList.actionMenuRefresher);
                        is.setLabels(this.contactList.getString(R.string.contactlistmenu_w), this.contactList.getString(R.string.contactlistmenu_w) + "，该界面是个列表界面，自上而下排布的是编辑联系人、呼叫联系人、给联系人发送短信、删除联系人和查看联系人信息共五个列表项。选中后单击，分别进入对应的界面，请您根据语音提示做对应的操作。");
                        this.contactList.pushLevel(this.contactList, is);
                    }
                }
            } else if (this.action == 2) {
                // Action 2 hands the loaded data to the screen.
                this.contactList.onContactsLoaded(this.contactList);
            }
        } else {
            String speakstr = "";
            // Without a search, groupId of 0 or more means a group view, so the message says the
            // group has no contacts; otherwise it says the phone has none, and with a search it
            // says no matching contact.
            if (this.contactList.searchName == null) {
                if (this.contactList.groupId >= 0) {
                    speakstr = "群组里没有联系人";
                } else {
                    speakstr = "您的手机里没有联系人记录！";
                }
            } else {
                speakstr = "未找到相关联系人！";
            }
            // The instance returned here is discarded; speakNowToEnd is called statically and the
            // screen then closes.
            SpeakManager.getInstance();
            SpeakManager.speakNowToEnd(this.contactList, speakstr);
            this.contactList.finish();
        }
    }
}
