/*
 * Stand-in for com.kbeanie.multipicker.api.callbacks.PickerCallback of the kbeanie MultiPicker
 * library, which can't be had here.
 */
package com.kbeanie.multipicker.api.callbacks;

public interface PickerCallback {
    void onError(String message);
}
