/*
 * Runnable that dismisses a CommonPicker and calls onPickerDismissed, but only while the picker's
 * dismissTask still refers to this instance, checked under dismissLock, so a replaced task does
 * nothing.
 */
package com.elvator.common.view;

final class PickerDismissTask implements Runnable {
    final CommonPicker picker;

    private PickerDismissTask(CommonPicker picker) {
        this.picker = picker;
    }

    PickerDismissTask(CommonPicker picker, byte unused) {
        this(picker);
    }

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (this.picker.dismissLock) {
            if (this.picker.dismissTask == this) {
                this.picker.dismissPicker();
                this.picker.onPickerDismissed();
            }
        }
    }
}
