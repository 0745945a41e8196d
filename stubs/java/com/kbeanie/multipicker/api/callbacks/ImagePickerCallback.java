/*
 * Stand-in for com.kbeanie.multipicker.api.callbacks.ImagePickerCallback of the kbeanie
 * MultiPicker library, which can't be had here.
 */
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback extends PickerCallback {
    void onImagesChosen(List<ChosenImage> images);
}
