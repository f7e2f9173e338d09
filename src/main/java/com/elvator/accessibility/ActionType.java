package com.elvator.accessibility;

/** What the speech host does with a matched node. */
public enum ActionType {
	clickAction, focusAction, setText, swipeAction
}
