/*
 * Stand-in for com.kbeanie.multipicker.api.ImagePicker of the kbeanie MultiPicker library, which
 * can't be had here: picks stored images through the system chooser (request code
 * Picker.PICK_IMAGE_DEVICE). See ImagePickerImpl.
 */
package com.kbeanie.multipicker.api;

import androidx.fragment.app.Fragment;

public class ImagePicker extends ImagePickerImpl {

    public ImagePicker(Fragment fragment) {
        super(fragment, Picker.PICK_IMAGE_DEVICE);
    }

    /** Lets the chooser return more than one image. */
    public void allowMultiple() {
        this.allowMultiple = true;
    }

    public void pickImage() {
        pick();
    }
}
