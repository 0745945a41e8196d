/*
 * Lets the user add photos from one of two image pickers, shows them in a grid where a tap toggles
 * each photo's flag, and submits flagged photos while deleting the files of unflagged ones. A
 * button click sets pickSource, requests storage permissions if needed, and then starts a picker.
 * Picker results come back through onActivityResult to the picker's submit and then to
 * onImagesChosen, which appends to the photos list that the grid adapter shares. The uploaded flag
 * on each FileSync is its selection state and drives the submit button, and the picker path and
 * photo list survive recreation through the saved instance state.
 */
package nz.co.zenteto.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentBaseFragment;
import nz.co.zenteto.data_and_sync.entity.outbox.FileSync;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.Constants;
import nz.co.zenteto.util.FileUtil;
import nz.co.zenteto.util.PermissionUtil;

public class AddPhotoFragment extends AddContentBaseFragment implements ImagePickerCallback {
  private PhotoGridAdapter adapter = null;
  private List<FileSync> photos = new ArrayList<>();
  private GridView gridView;
  private Button submitButton;
  /**
   * Picker selector: 0 runs takePhoto and 1 runs pickFromGallery; the initial -1 starts neither,
   * so pickFromSource then only collapses the menu.
   */
  private int pickSource = -1;
  private FloatingActionsMenu addMenu;
  private ImagePicker cameraPicker;
  private CameraImagePicker galleryPicker;
  /**
   * Path returned by galleryPicker.pickImage; it is saved in the instance state so that a
   * recreated fragment can reinitialize a fresh gallery picker with it before submitting the
   * result.
   */
  private String pickerPath;

  private void requestPermissionsAndPick() {
    // Without the storage permissions, picking waits for onRequestPermissionsResult with request
    // code 1, which calls pickFromSource only if the first permission was granted; a denial starts
    // no picker.
    if (!PermissionUtil.hasAllPermissions(getActivity(), PermissionUtil.STORAGE_PERMISSIONS)) {
      requestPermissions(PermissionUtil.STORAGE_PERMISSIONS, 1);
    } else {
      pickFromSource();
    }
  }

  private void pickFromSource() {
    addMenu.collapse();
    if (this.pickSource == 0) {
      takePhoto();
    }
    if (this.pickSource == 1) {
      pickFromGallery();
    }
  }

  /**
   * Checks whether any of the photos in the gallery are selected
   */
  public static boolean hasSelectedPhotos(List<FileSync> photos) {
    // Selection is stored in the uploaded flag; an empty list returns false.
    for (FileSync photo : photos) {
      if (photo.isUploaded()) {
        return true;
      }
    }
    return false;
  }

  private void updateSubmitState() {
    // Enables submit only when at least one photo is flagged; it runs after every add, every
    // toggle and on view creation.
    if (this.photos.size() > 0 && hasSelectedPhotos(this.photos)) {
      this.submitButton.setEnabled(true);
    } else {
      this.submitButton.setEnabled(false);
    }
  }

  private void createGalleryPicker() {
    // Each call replaces the previous picker; unlike createCameraPicker, this one never calls
    // allowMultiple, and both write to the cache location in Constants.limit with metadata but no
    // thumbnails.
    galleryPicker = new CameraImagePicker(this);
    galleryPicker.shouldGenerateMetadata(true);
    galleryPicker.shouldGenerateThumbnails(false);
    galleryPicker.setImagePickerCallback(this);
    galleryPicker.setCacheLocation(Constants.limit);
  }

  private void createCameraPicker() {
    // An ImagePicker that allows multiple selection, with the same callback, metadata and cache
    // settings as the gallery picker.
    cameraPicker = new ImagePicker(this);
    cameraPicker.allowMultiple();
    cameraPicker.shouldGenerateMetadata(true);
    cameraPicker.shouldGenerateThumbnails(false);
    cameraPicker.setImagePickerCallback(this);
    cameraPicker.setCacheLocation(Constants.limit);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    // Only the first grant result is checked.
    if (requestCode == 1 && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      pickFromSource();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("picker_path", pickerPath);
    // putParcelableArrayList needs an ArrayList, so the list is copied into one, and FileSync must
    // be Parcelable for this to compile.
    outState.putParcelableArrayList("photos", new ArrayList<>(photos));
  }


  @Override
  public void onImagesChosen(List<ChosenImage> images) {
    for (ChosenImage image : images) {
      // Each chosen image becomes a FileSync stamped with the app timestamp and flagged as
      // selected, so new photos are submitted unless the user taps them to deselect.
      FileSync f = new FileSync(AppSettings.getTimestamp(getContext()));
      f.setFile(image);
      f.setUploaded(true);
      photos.add(f);
    }
    // The adapter wraps this same list, so notifying it is enough for the new photos to appear.
    adapter.notifyDataSetChanged();
    updateSubmitState();
  }

  public void takePhoto() {
    createCameraPicker();
    cameraPicker.pickImage();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only successful results are handled; cancelled picks change nothing.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 3111) {
        // The picker field is null when the fragment was recreated while the picker was open, so
        // it is rebuilt before submit.
        if (cameraPicker == null) {
          createCameraPicker();
        }
        cameraPicker.submit(intent);
      } else if (requestCode == 4222) {
        if (galleryPicker == null) {
          // A rebuilt gallery picker is reinitialized with the pickerPath restored in
          // onCreateView.
          createGalleryPicker();
          galleryPicker.reinitialize(pickerPath);
        }
        galleryPicker.submit(intent);
      }
    }
  }

  @Override
  public void onError(String s) {

  }

  public void pickFromGallery() {
    createGalleryPicker();
    pickerPath = galleryPicker.pickImage();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.fragment_add_content_photo, container,
        false);
    // Restoring replaces photos before the adapter is built below, so the grid wraps the restored
    // list rather than the empty one.
    if (savedInstanceState != null) {
      pickerPath = savedInstanceState.getString("picker_path");
      photos = savedInstanceState.getParcelableArrayList("photos");
    }
    addMenu = view.findViewById(ResourceIds.btAddPhoto);
    // The menu opens expanded; pickFromSource collapses it when a picker starts.
    addMenu.expand();
    view.findViewById(ResourceIds.btAddPhotoCamera).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This button selects source 1, which runs pickFromGallery and its CameraImagePicker.
        pickSource = 1;
        requestPermissionsAndPick();
      }
    });
    view.findViewById(ResourceIds.btAddPhotoGallery).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This button selects source 0, which runs takePhoto and its multi-select ImagePicker.
        pickSource = 0;
        requestPermissionsAndPick();
      }
    });
    gridView = view.findViewById(ResourceIds.gridview);
    // Set a click listener to show selected/de selected images
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Tapping a cell flips its flag, then refreshes its check icon and the submit button.
        photos.get(position).setUploaded(!photos.get(position).isUploaded());
        adapter.notifyDataSetChanged();
        updateSubmitState();
      }
    });
    this.adapter = new PhotoGridAdapter(getActivity(), photos);
    gridView.setAdapter(adapter);
    this.submitButton = view.findViewById(ResourceIds.btSubmit);
    this.submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Submit the selected photos and delete the files of the deselected ones
        for (FileSync fs : photos) {
          // Flagged photos are saved and submitted; each unflagged photo has its original file
          // deleted from storage.
          if (fs.isUploaded()) {
            savePoiAndSubmit(fs);
          } else {
            FileUtil.deleteFile(fs.getFile().getOriginalPath());
          }
        }
        // Logs the submit event with the user input id before moving to the next tab.
        Bundle bundle = new Bundle();
        bundle.putString("category", "add_stuff");
        bundle.putLong("poi_id", getUserInputId());
        FirebaseAnalytics.getInstance(getContext()).logEvent("add_stuff_tab_photo_submitted",
            bundle);
        advanceTab(false);
      }
    });
    updateSubmitState();
    return view;
  }
}
