/*
 * Keeps the user's pinned contacts as an in-memory list, mirrored to a JSON array in SettingsStore
 * under top_contacts. The eager singleton loads the list once. Every add or remove rewrites the
 * whole array through save, and refreshAll lets each item update itself. Items are matched by
 * contact id with equals.
 */
package com.elvator.phonepackage;

import android.content.Context;

import com.elvator.common.SettingsStore;
import com.elvator.common.SpeakManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 置顶联系人管理器（单例）
 */
public final class TopContactManager {

	private static final TopContactManager INSTANCE = new TopContactManager();

	private List<TopContactItem> contacts;

	private TopContactManager() {
		contacts = loadContacts();
		// loadContacts returns null after a parse failure, so the manager always starts with a
		// usable list.
		if (contacts == null) {
			contacts = new ArrayList<>();
		}
	}

	public static TopContactManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 按联系人ID查找置顶项
	 */
	private TopContactItem findById(String contactId) {
		// Linear search; contactId must be non-null, because equals is called on it.
		for (TopContactItem item : contacts) {
			if (contactId.equals(item.getContactId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 从设置存储中加载置顶联系人列表
	 */
	private static List<TopContactItem> loadContacts() {
		String json = SettingsStore.getInstance().getString("top_contacts", "[]");
		try {
			return com.alibaba.fastjson.JSON.parseArray(json, TopContactItem.class);
		} catch (Exception e) {
			SettingsStore.getInstance().putIfChanged("top_contacts", "[]");
			SettingsStore.getInstance();
			SettingsStore.save();
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存置顶联系人列表到设置存储
	 */
	private void save() {
		// PROPERTY_FILTER decides which fields of each item are written.
		String json = com.alibaba.fastjson.JSON.toJSONString(contacts, TopContactItem.PROPERTY_FILTER);
		SettingsStore.getInstance().putIfChanged("top_contacts", json);
		SettingsStore.getInstance();
		SettingsStore.save();
	}

	/**
	 * 切换联系人置顶状态（若已置顶则取消，否则添加）
	 */
	public void toggleContact(ContactItem contact) {
		// The contact's title field is used as the contact id here. Each branch saves before it
		// speaks its confirmation.
		TopContactItem existing = findById(contact.title);
		if (existing != null) {
			contacts.remove(existing);
			save();
			SpeakManager.getInstance().speak("移除成功");
		} else {
			TopContactItem item = new TopContactItem(contact.title, contact.displayName, contact.phoneNumber);
			contacts.add(item);
			save();
			SpeakManager.getInstance().speak("设置成功");
		}
	}

	/**
	 * 移除指定联系人的置顶状态
	 */
	public void removeContact(String contactId) {
		// Unlike toggleContact, this saves without speaking anything, and an unknown id changes
		// nothing.
		TopContactItem target = findById(contactId);
		if (target != null) {
			contacts.remove(target);
			save();
		}
	}

	/**
	 * 刷新所有置顶联系人数据
	 * @return 是否有联系人数据发生了变更
	 */
	public boolean refreshAll(Context context) {
		boolean anyChanged = false;
		Iterator<TopContactItem> it = contacts.iterator();
		while (it.hasNext()) {
			TopContactItem item = it.next();
			// The non-short-circuit |= refreshes every item even after one reports a change; the
			// list is not saved here.
			anyChanged |= item.async(context);
		}
		return anyChanged;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it are stored only at the next
	 * save.
	 */
	public List<TopContactItem> getContacts() {
		return this.contacts;
	}
}
