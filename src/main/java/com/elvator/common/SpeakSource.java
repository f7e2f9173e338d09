package com.elvator.common;

/** Supplies a menu item's spoken text when it is read. */
public interface SpeakSource {
	String getText();
}
