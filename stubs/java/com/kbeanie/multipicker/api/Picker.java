/*
 * Stand-in for com.kbeanie.multipicker.api.Picker of the kbeanie MultiPicker library, whose
 * androidx build can't be had here: the request codes the pickers start the system screens with.
 */
package com.kbeanie.multipicker.api;

public interface Picker {
    int PICK_IMAGE_DEVICE = 3111;
    int PICK_IMAGE_CAMERA = 4222;
}
