package com.elvator.editor;

/**
 * Declares no members or constructors of its own.
 */
public final class ResourceStub
{
}
