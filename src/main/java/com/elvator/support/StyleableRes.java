/*
 * Copies styleable attribute arrays and one attribute index from R into constants; defaultIndex is
 * the iconText index within attrsIcon.
 */
package com.elvator.support;

public final class StyleableRes {
    public static final int[] attrsMain = R.styleable.attrsMain;
    public static final int defaultIndex = R.styleable.attrsIcon_iconText;
    public static final int[] attrsBorder = R.styleable.attrsBorder;
    public static final int[] attrsTheme = R.styleable.attrsTheme;
    public static final int[] attrsText = R.styleable.attrsText;
    public static final int[] attrsSwitch = R.styleable.attrsSwitch;
    public static final int[] attrsIcon = R.styleable.attrsIcon;
}
