package com.elvator.common;

import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public final class TouchExplorationChecker {
    private static final Method isTouchExplorationMethod = ReflectionUtils.getMethod(AccessibilityManager.class, "isTouchExplorationEnabled");
    private final AccessibilityManager manager;

    public TouchExplorationChecker(AccessibilityManager manager) {
        this.manager = manager;
    }

    public final boolean isTouchExplorationEnabled() {
        return (Boolean) ReflectionUtils.invoke(manager, false, isTouchExplorationMethod);
    }
}
