package com.elvator.phonepackage;

import com.elvator.common.ListItem;

/**
 * One blacklisted number as a row of the blacklist screen. type indexes BlockType (0 calls, 1
 * messages, 2 both).
 */
public final class BlacklistEntry extends ListItem {
	private long id;
	private String name;
	private String number;
	private String remark;
	private int type;

	public BlacklistEntry() {
	}

	public BlacklistEntry(long id, String name, String number, String remark, int type) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.remark = remark;
		this.type = type;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getNumber() {
		return number;
	}

	public final void setNumber(String number) {
		this.number = number;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	@Override
	protected final String getItem() {
		return number;
	}

	@Override
	protected final String getDescription() {
		String label = BlockType.values()[type].getLabel();
		return remark != null && remark.length() > 0 ? remark + "," + label : label;
	}

	@Override
	protected final String getSpeakString() {
		return "[n1]" + number + "," + getDescription();
	}
}
