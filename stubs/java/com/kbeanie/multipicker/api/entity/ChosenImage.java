/*
 * Stand-in for com.kbeanie.multipicker.api.entity.ChosenImage of the kbeanie MultiPicker library,
 * which can't be had here. A picked image as a file of the app's own (getOriginalPath()); it is the
 * media.model.MediaFile that FileSync keeps.
 */
package com.kbeanie.multipicker.api.entity;

import android.os.Parcel;

import media.model.MediaFile;

public class ChosenImage extends MediaFile {

    public ChosenImage() {
    }

    public ChosenImage(String originalPath, String mimeType) {
        super(originalPath, mimeType);
    }

    protected ChosenImage(Parcel in) {
        super(in);
    }

    public static final Creator<ChosenImage> CREATOR = new Creator<ChosenImage>() {
        @Override
        public ChosenImage createFromParcel(Parcel in) {
            return new ChosenImage(in);
        }

        @Override
        public ChosenImage[] newArray(int size) {
            return new ChosenImage[size];
        }
    };
}
