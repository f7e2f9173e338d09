/*
 * Asks an AccessibilityManager whether touch exploration is on by calling
 * isTouchExplorationEnabled reflectively; the Method is looked up once, when the class loads, and
 * shared by all instances.
 */
package com.elvator.common;

import android.view.accessibility.AccessibilityManager;

import com.elvator.phonepackage.ReflectUtils;

import java.lang.reflect.Method;

public final class TouchExplorationChecker {
    private static final Method isTouchExplorationMethod = ReflectUtils.getMethod(AccessibilityManager.class, "isTouchExplorationEnabled");
    private final AccessibilityManager manager;

    public TouchExplorationChecker(AccessibilityManager manager) {
        this.manager = manager;
    }

    public final boolean isTouchExplorationEnabled() {
        // Any result other than Boolean.TRUE, including null, counts as disabled.
        return Boolean.TRUE.equals(ReflectUtils.invokeMethod(manager, isTouchExplorationMethod));
    }
}
