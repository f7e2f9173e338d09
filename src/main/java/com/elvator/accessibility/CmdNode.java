package com.elvator.accessibility;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * A pattern for a node on screen as the speech host matches it: class name, text or description
 * (whole when matcheWithEquals, else contained), index among its siblings and child count (-1: any),
 * and the children it must have. The node that carries cmdIfThen is the one acted on.
 */
public class CmdNode {
	private String className;
	private String text;
	private String desc;
	private int index = -1;
	private int childCount = -1;
	private boolean matcheWithEquals;
	private boolean needTryScroll;
	private int msTimeout;
	private List<CmdNode> children = new ArrayList<CmdNode>();
	private CmdIfThen cmdIfThen;

	public CmdNode() {
	}

	public CmdNode(String className, int childCount, int index, String text, String desc) {
		this.className = className;
		this.childCount = childCount;
		this.index = index;
		this.text = text;
		this.desc = desc;
	}

	/** The innermost node along the first children: the one a step acts on. */
	public CmdNode keyNode() {
		CmdNode node = this;
		while (node.children != null && !node.children.isEmpty()) {
			node = node.children.get(0);
		}
		return node;
	}

	public void AddChild(CmdNode child) {
		children.add(child);
	}

	/** Clicks the key node when found; a non-null parameter goes with the click (text as is, else as JSON). */
	public CmdNode click(Object parameter) {
		CmdNode key = keyNode();
		if (key.cmdIfThen == null) {
			key.cmdIfThen = new CmdIfThen();
		}
		CmdAction action = new CmdAction(ActionType.clickAction);
		if (parameter != null) {
			action.setParameters(parameter instanceof String ? (String) parameter : JSON.toJSONString(parameter));
		}
		key.cmdIfThen.AddThenAction(action);
		return this;
	}

	public CmdIfThen getCmdIfThen() {
		return cmdIfThen;
	}

	public CmdNode setCmdIfThen(CmdIfThen cmdIfThen) {
		this.cmdIfThen = cmdIfThen;
		return this;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public boolean isMatcheWithEquals() {
		return matcheWithEquals;
	}

	public void setMatcheWithEquals(boolean matcheWithEquals) {
		this.matcheWithEquals = matcheWithEquals;
	}

	public boolean isNeedTryScroll() {
		return needTryScroll;
	}

	public void setNeedTryScroll(boolean needTryScroll) {
		this.needTryScroll = needTryScroll;
	}

	public int getMsTimeout() {
		return msTimeout;
	}

	public void setMsTimeout(int msTimeout) {
		this.msTimeout = msTimeout;
	}

	public List<CmdNode> getChildren() {
		return children;
	}

	public void setChildren(List<CmdNode> children) {
		this.children = children;
	}
}
