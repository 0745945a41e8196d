/*
 * Stand-in for com.kbeanie.multipicker.api.CacheLocation of the kbeanie MultiPicker library, which
 * can't be had here: where the pickers keep the image files they hand back.
 */
package com.kbeanie.multipicker.api;

public interface CacheLocation {
    int EXTERNAL_STORAGE_PUBLIC_DIR = 100;
    int EXTERNAL_STORAGE_APP_DIR = 200;
    int INTERNAL_STORAGE_APP_DIR = 300;
}
