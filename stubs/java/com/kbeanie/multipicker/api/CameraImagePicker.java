/*
 * Stand-in for com.kbeanie.multipicker.api.CameraImagePicker of the kbeanie MultiPicker library,
 * which can't be had here: takes a photo with the device's camera app (request code
 * Picker.PICK_IMAGE_CAMERA). See ImagePickerImpl.
 */
package com.kbeanie.multipicker.api;

import androidx.fragment.app.Fragment;

public class CameraImagePicker extends ImagePickerImpl {

    public CameraImagePicker(Fragment fragment) {
        super(fragment, Picker.PICK_IMAGE_CAMERA);
    }

    /** Starts the camera; returns the path of the file it writes, for reinitialize after recreation. */
    public String pickImage() {
        return pick();
    }
}
