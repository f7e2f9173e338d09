/*
 * A list entry whose title may carry a detailed introduction after a full-width colon, and whose
 * description text decides its switch or selected state and its spoken form. The three-argument
 * constructor matches the title against known setting names to choose between a selectable item
 * and a switch.
 */
package com.elvator.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class MenuItem extends ListItem {
	public String item;
	public String subtitle;
	public String detailedIntro;
	public boolean checked = false;
	public String description = "";
	public SpeakSource speaker = null;
	public int position;
	public ItemExtra extra = null;

	public MenuItem() {
		actionDirectly = false;
	}
	
	public MenuItem(int pos, String item) {
		this();
		this.position = pos;
		splitTitle(item);
	}

	public MenuItem(int pos, String item, String description) {
		this();
		this.position = pos;
		splitTitle(item);

		if(description != null) {
			this.description = description;
			if(this.item != null) {
				// Pattern.matches needs the whole string to match, so the title must equal one of
				// the listed names, and the description must be exactly 已选中 or 未选中 to be
				// selectable.
				if(Pattern.matches("^读书朗读音效|朗读音效|焦点定位|序号播报方式|朗读提示详细度|震动反馈|音效模式|通知消息播报模式|微信新消息播报模式$", this.item))
					setSelectable(Pattern.matches("^(已|未)选中$", description));
				else
					setSwitchOnOff(Pattern.matches("^开启|关闭$", description));
			}
		}
	}

	private void splitTitle(String item) {
		if (item == null) {
			return;
		}

		// A title "A：B" gives item A and intro B; with no colon, or with two or more colons, the
		// whole title is kept as item.
		String items[] = item.split("：");
		if (items.length == 2) {
			this.item = items[0];
			this.detailedIntro = items[1];
		} else {
			this.item = item;
		}
	}
	
	@Override
	@com.alibaba.fastjson.annotation.JSONField(serialize = false)
	protected String getDescription() {
		return description;
	}

	@Override
	@com.alibaba.fastjson.annotation.JSONField(serialize = false)
	protected String getDescription2() {
		return subtitle;
	}

	@Override
	@com.alibaba.fastjson.annotation.JSONField(serialize = false)
	public String getDetailedIntro() {
		return detailedIntro;
	}

	@Override
	@com.alibaba.fastjson.annotation.JSONField(serialize = false)
	protected String getItem() {
		return item;
	}

	@Override
	@com.alibaba.fastjson.annotation.JSONField(serialize = false)
	protected String getSpeakString() {
		if (speaker != null) {
			return speaker.getText();
		}

		// Item "Volume", description "开启" and no subtitle give "[n0]Volume,[n2]开启"; a non-null
		// speaker replaces all of this.
		StringBuilder text = new StringBuilder();
		text.append("[n0]").append(item);
		if (!TextUtils.isEmpty(description)) {
			text.append(",[n2]").append(description);
		}
		if (!TextUtils.isEmpty(subtitle)) {
			text.append(",[n2]").append(subtitle);
		}

		return text.toString();

	}

	
	@Override
	public boolean isSelected() {
		// Also counts as selected when the description is exactly 开启 or 已选中, whatever the base
		// state.
		return super.isSelected() || (description != null && Pattern.matches("^开启|已选中$", description));
	}
}
