/*
 * Stand-in for the image pickers of the kbeanie MultiPicker library (ImagePickerImpl, the base of
 * ImagePicker and CameraImagePicker), whose androidx build can't be had here. Only the members the
 * app calls. It starts the system image chooser (ACTION_GET_CONTENT image/*) or the camera
 * (ACTION_IMAGE_CAPTURE writing to a file of the app, shared through the FileProvider
 * <package>.multipicker.fileprovider of the manifest) for the request code Picker.PICK_IMAGE_DEVICE or
 * PICK_IMAGE_CAMERA. submit(Intent) takes the result the system hands to onActivityResult: every
 * returned image (data URI or ClipData items) is copied into the cache location as a file of the
 * app, and the callback gets them as ChosenImage objects, on the calling thread.
 */
package com.kbeanie.multipicker.api;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import picker.prefs.PickerPrefs;

public abstract class ImagePickerImpl {
    private static final String TAG = "MultiPicker";

    protected final Fragment fragment;
    protected final int pickerType;
    protected int cacheLocation = CacheLocation.EXTERNAL_STORAGE_APP_DIR;
    protected boolean allowMultiple;
    protected ImagePickerCallback callback;
    /** The camera's output file, kept so a recreated picker can finish the capture. */
    private String path;
    // Kept as set; this stand-in hands back the files only, without thumbnails or metadata.
    private boolean generateThumbnails;
    private boolean generateMetadata;

    protected ImagePickerImpl(Fragment fragment, int pickerType) {
        this.fragment = fragment;
        this.pickerType = pickerType;
    }

    /** One of CacheLocation's values; anything else keeps the files in the app's cache dir. */
    public void setCacheLocation(int cacheLocation) {
        this.cacheLocation = cacheLocation;
    }

    public void shouldGenerateThumbnails(boolean generateThumbnails) {
        this.generateThumbnails = generateThumbnails;
    }

    public void shouldGenerateMetadata(boolean generateMetadata) {
        this.generateMetadata = generateMetadata;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Gives a picker made after recreation the path pickImage returned before. */
    public void reinitialize(String path) {
        this.path = path;
    }

    /** Starts the system screen; returns the camera's output path (null for the chooser). */
    protected String pick() {
        Context context = fragment.requireContext();
        Intent intent;
        if (pickerType == Picker.PICK_IMAGE_CAMERA) {
            File file = newFile(context, "jpg");
            path = file.getAbsolutePath();
            Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".multipicker.fileprovider", file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (allowMultiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            fragment.startActivityForResult(intent, pickerType);
        } catch (ActivityNotFoundException e) {
            onError("No app can handle " + intent.getAction());
        }
        return path;
    }

    /** Takes the Intent of a RESULT_OK onActivityResult for this picker's request code. */
    public void submit(Intent data) {
        Context context = fragment.requireContext();
        List<ChosenImage> images = new ArrayList<>();
        try {
            if (pickerType == Picker.PICK_IMAGE_CAMERA) {
                if (path == null) {
                    onError("Path is null. The picker needs reinitialize(path) after recreation");
                    return;
                }
                File file = new File(path);
                // A camera app that ignores EXTRA_OUTPUT returns the image as the data URI.
                if (file.length() == 0 && data != null && data.getData() != null) {
                    copy(context, data.getData(), file);
                }
                if (file.length() > 0) {
                    images.add(new ChosenImage(path, "image/jpeg"));
                }
            } else if (data != null) {
                List<Uri> uris = new ArrayList<>();
                if (data.getData() != null) {
                    uris.add(data.getData());
                } else if (data.getClipData() != null) {
                    ClipData clip = data.getClipData();
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
                for (Uri uri : uris) {
                    String mimeType = mimeTypeOf(context, uri);
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    File file = newFile(context, extension != null ? extension : "jpg");
                    copy(context, uri, file);
                    images.add(new ChosenImage(file.getAbsolutePath(), mimeType));
                }
            }
        } catch (IOException | SecurityException e) {
            onError(e.toString());
            return;
        }
        if (images.isEmpty()) {
            onError("No image was returned");
        } else if (callback != null) {
            callback.onImagesChosen(images);
        }
    }

    private void onError(String message) {
        Log.w(TAG, message);
        if (callback != null) {
            callback.onError(message);
        }
    }

    private static String mimeTypeOf(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return mimeType != null ? mimeType : "image/jpeg";
    }

    /** Copies also file: URIs, so the app may delete the copy without touching the original. */
    private static void copy(Context context, Uri uri, File target) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            FileUtils.copyInputStreamToFile(in, target);
        }
    }

    private File newFile(Context context, String extension) {
        File dir;
        if (cacheLocation == CacheLocation.EXTERNAL_STORAGE_APP_DIR) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else if (cacheLocation == CacheLocation.EXTERNAL_STORAGE_PUBLIC_DIR) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else if (cacheLocation == CacheLocation.INTERNAL_STORAGE_APP_DIR) {
            dir = context.getFilesDir();
        } else {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        PickerPrefs prefs = new PickerPrefs(context);
        if (prefs.getFolderName() != null) {
            dir = new File(dir, prefs.getFolderName());
        }
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID() + "." + extension);
        if (prefs.isDebugEnabled()) {
            Log.d(TAG, "image file: " + file);
        }
        return file;
    }
}
