package com.elvator.editor;

/**
 * Holds a single resource id constant.
 */
public final class MiscRes
{
    public final static int miscId = 0x7f050000;
}
