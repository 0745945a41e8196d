/*
 * Collects the name, description, owner contact and photos for a new place report, then saves the
 * report and its photos and moves to the next tab. The ProblemReport comes from the shared user
 * input and is filled from the fields only when Submit is tapped. A shared TextWatcher reruns
 * updateSubmitState on every edit. That method enables Submit from the name length, from a minimum
 * description length read from the primary category's custom data, and, when a selected category
 * exists, from the contact fields. Photo taps first check storage permission, then open one of two
 * image pickers; chosen images arrive in onImagesChosen and are kept in photos, where a grid tap
 * toggles whether each one is sent.
 */
package nz.co.zenteto.addpoi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentBaseFragment;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedTitle;
import nz.co.zenteto.data_and_sync.entity.outbox.FileSync;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;
import nz.co.zenteto.photo.PhotoGridAdapter;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.Constants;
import nz.co.zenteto.util.FileUtil;
import nz.co.zenteto.util.JsonUtil;
import nz.co.zenteto.util.PermissionUtil;

public class AddPoiDetailsFragment extends AddContentBaseFragment implements ImagePickerCallback {

    EditText nameInput;
    EditText detailsInput;
    EditText emailInput;
    EditText phoneInput;
    TextView minCharsText;
    Button submitButton;

    /**
     * Path returned by the gallery picker's pickImage, saved across recreation so that a rebuilt
     * picker can finish the pick.
     */
    private String photoPath;
    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private TextView businessInfoText;
    private View businessWrapper;
    private FloatingActionsMenu photoMenu;
    private ImagePicker cameraPicker;
    private CameraImagePicker galleryPicker;
    private ProblemReport poi = new ProblemReport();
    /**
     * Minimum description length; it stays 0 unless the primary category's custom data sets
     * details_minimum_length.
     */
    private int minLength = 0;
    /**
     * Chosen photos; the uploaded flag on each one decides whether it is sent on submit or its
     * file is deleted.
     */
    private List<FileSync> photos = new ArrayList<>();
    /**
     * Picker that openPhotoSource opens after the permission check: 0 calls takePhoto, 1 calls
     * pickGalleryImage, and -1 means none has been chosen.
     */
    private int photoSource = -1;

    /**
     * Without all storage permissions a request goes out with code 1, and
     * onRequestPermissionsResult opens the picker if it is granted; otherwise the picker opens at
     * once.
     */
    private void requestPhotoPermission() {
        if (!PermissionUtil.hasAllPermissions(getActivity(), PermissionUtil.STORAGE_PERMISSIONS)) {
            requestPermissions(PermissionUtil.STORAGE_PERMISSIONS, 1);
            return;
        }
        openPhotoSource();
    }



    private void openPhotoSource() {

        // The floating menu is collapsed first, whichever picker then opens.
        photoMenu.collapse();
        if (photoSource == 0) {
            takePhoto();
        }
        if (photoSource == 1) {
            pickGalleryImage();
        }

    }



    /**
     * Valid once the text length reaches minLength; with minLength 0, any text passes, including
     * empty text.
     */
    private boolean isDescriptionValid() {
        int remaining = minLength - detailsInput.getText().length();
        return remaining <= 0;
    }

    /**
     * Called only when a selected category exists. The email and phone fields get the watcher only
     * here, because only then do they count toward enabling Submit.
     */
    private void showBusinessInfo(SyncEntity category) {
        businessWrapper.setVisibility(View.VISIBLE);

        LocalizedTitle localized = new LocalizedTitle(getContext(), category);
        businessInfoText.setText("For " + localized.getLocalizedDescription() + " submissions, we require the phone number and email address of the owner.");

        emailInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);

    }

    private void createGalleryPicker() {
        // Built fresh for each pick, with metadata on and thumbnails off; this fragment receives
        // both the activity result and the picker callback.
        galleryPicker = new CameraImagePicker(this);
        galleryPicker.shouldGenerateMetadata(true);
        galleryPicker.shouldGenerateThumbnails(false);
        galleryPicker.setImagePickerCallback(this);
        galleryPicker.setCacheLocation(Constants.limit);

    }

    private void createCameraPicker() {
        cameraPicker = new ImagePicker(this);
        // allowMultiple lets this picker return several images in one onImagesChosen call.
        cameraPicker.allowMultiple();
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(false);
        cameraPicker.setImagePickerCallback(this);
        cameraPicker.setCacheLocation(Constants.limit);
    }

    /**
     * The counter shows how many characters are still needed, never less than 0. For example,
     * minLength 20 with 15 characters typed shows 5 and keeps Submit off.
     */
    private void updateSubmitState() {
        int remaining = minLength - detailsInput.getText().length();
        if (remaining <= 0) {
            minCharsText.setText(String.format(getResources().getString(StringResources.description_char_min), 0));
        } else {
            minCharsText.setText(String.format(getResources().getString(StringResources.description_char_min), minLength - detailsInput.getText().length()));
        }

        // With a selected category, Submit also needs a non-empty email and phone; in both
        // branches the name needs at least 3 characters.
        if (poi.findSelectedCategory(getContext()) != null) {
            if (nameInput.getText().length() > 2 && isDescriptionValid() && emailInput.getText().length() > 0 && phoneInput.getText().length() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            if (nameInput.getText().length() > 2 && isDescriptionValid()) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // A denied request does nothing, so the user must tap again to be asked again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPhotoSource();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("picker_path", photoPath);
        // The list is copied into an ArrayList for the bundle and read back in onCreateView.
        savedInstanceState.putParcelableArrayList("photos", new ArrayList<>(photos));
    }


    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Each chosen image becomes a FileSync stamped with the app timestamp and flagged to be
        // sent; the user can clear the flag in the grid.
        for (ChosenImage image : images) {
            FileSync fileSync = new FileSync(AppSettings.getTimestamp(getContext()));
            fileSync.setFile(image);
            fileSync.setUploaded(true);
            photos.add(fileSync);
        }
        photoAdapter.notifyDataSetChanged();
    }


    public void takePhoto() {

        createCameraPicker();
        cameraPicker.pickImage();
    }


    @Override
    public void onError(String reason) {
        Log.e("ProfileActivity", "error loadin image: " + reason);

        // The toast is posted to the main thread, whichever thread reports the error.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast toast;
                toast = Toast.makeText(getActivity(), StringResources.image_source_error, Toast.LENGTH_LONG);

                // getView can return null on newer platform versions, so the red background is
                // applied only when a view exists.
                View view = toast.getView();
                if (view != null) {
                    view.setBackgroundColor(Color.RED);
                }
                toast.show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled pick adds nothing. Results are routed by
        // request code to the matching picker; a picker lost on recreation is rebuilt, and the
        // gallery picker is also restored from photoPath before it takes the result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3111) {
                if (cameraPicker == null) {
                    createCameraPicker();
                }
                cameraPicker.submit(data);
            } else if (requestCode == 2111 + 2111) {
                if (galleryPicker == null) {
                    createGalleryPicker();
                    galleryPicker.reinitialize(photoPath);
                }
                galleryPicker.submit(data);
            }
        }

    }


    public void pickGalleryImage() {
        createGalleryPicker();
        // The returned path is kept for onSaveInstanceState and for reinitialize in
        // onActivityResult.
        photoPath = galleryPicker.pickImage();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutRes.add_poi_details, container, false);

        // Restores the picker path and photos before the grid adapter is built from photos below.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("picker_path");
            photos = savedInstanceState.getParcelableArrayList("photos");
        }

        poi = (ProblemReport) getUserInputPoi();
        nameInput = rootView.findViewById(ResourceIds.editText_name);
        emailInput = rootView.findViewById(ResourceIds.editText_contact_email);
        phoneInput = rootView.findViewById(ResourceIds.editText_contact_phone);
        detailsInput = rootView.findViewById(ResourceIds.editText_details);
        businessInfoText = rootView.findViewById(ResourceIds.tvBusinessInfo);
        submitButton = rootView.findViewById(ResourceIds.buttonSubmit);

        // Submit starts enabled only when the report already has a name. The watchers are attached
        // after the fields are filled, so filling them does not rerun updateSubmitState.
        submitButton.setEnabled(poi.getName() != null && poi.getName().length() > 0);
        nameInput.setText(poi.getName());
        emailInput.setText(poi.getContactEmail());
        phoneInput.setText(poi.getContactPhone());
        detailsInput.setText(poi.getDetailsEn());

        // Hides the whole photo section when the app settings disallow photos.
        if (!AppSettings.canSubmitPhoto(getContext())) {
            rootView.findViewById(ResourceIds.lwrapperPhoto).setVisibility(View.GONE);
        }

        photoMenu = rootView.findViewById(ResourceIds.btAddPhotos);

        rootView.findViewById(ResourceIds.btAddPhotoCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sets source 1, so openPhotoSource calls pickGalleryImage.
                photoSource = 1;
                requestPhotoPermission();
            }
        });

        rootView.findViewById(ResourceIds.btAddPhotoGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sets source 0, so openPhotoSource calls takePhoto.
                photoSource = 0;
                requestPhotoPermission();
            }
        });

        photoGrid = rootView.findViewById(ResourceIds.gridview);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tap only changes whether a photo is sent or dropped on submit; the photo
                // stays in the list.
                photos.get(position).setUploaded(!photos.get(position).isUploaded());
                photoAdapter.notifyDataSetChanged();

            }
        });

        photoAdapter = new PhotoGridAdapter(getActivity(), photos);
        photoGrid.setAdapter(photoAdapter);

        businessWrapper = rootView.findViewById(ResourceIds.wrapperBusiness);
        if (poi.findSelectedCategory(getContext()) != null) {
            businessWrapper.setVisibility(View.VISIBLE);
            showBusinessInfo(poi.findSelectedCategory(getContext()));
        } else {
            businessWrapper.setVisibility(View.GONE);
        }

        minCharsText = rootView.findViewById(ResourceIds.tvDetailsMinimumCharacters);
        minCharsText.setVisibility(View.GONE);
        // Reads the minimum length from the primary category's custom data; the earlier category
        // step is expected to have set that category. The counter appears only when the key
        // exists.
        JSONObject customData = poi.getPrimaryCategory(getContext()).getCustomData();
        if (customData != null && customData.has("details_minimum_length")) {
            try {
                minLength = JsonUtil.optInt(customData, "details_minimum_length");
                minCharsText.setVisibility(View.VISIBLE);
                minCharsText.setText(String.format(getResources().getString(StringResources.description_char_min), minLength));
            } catch (JSONException e) {
                // the minimum length stays 0 when the value cannot be read
            }
        }

        nameInput.addTextChangedListener(textWatcher);
        detailsInput.addTextChangedListener(textWatcher);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report is filled from the fields and saved first, then each photo still
                // flagged takes the report's remote id and is saved too, while unflagged photos
                // have their original files deleted.
                poi.setName(nameInput.getText().toString());
                poi.setContactEmail(emailInput.getText().toString());
                poi.setContactPhone(phoneInput.getText().toString());
                poi.setDetailsEn(detailsInput.getText().toString());
                poi.getCreatedTime();
                savePoiAndSubmit(poi);

                for (FileSync photo : photos) {
                    if (photo.isUploaded()) {
                        photo.setRemoteId(poi.getRemoteId());
                        savePoiAndSubmit(photo);
                    } else {
                        FileUtil.deleteFile(photo.getFile().getOriginalPath());
                    }
                }

                // Logs the submission with the place name before moving on to the next tab.
                Bundle bundle = new Bundle();
                bundle.putString("category", "add_stuff");
                bundle.putString("poi_name", poi.getName());
                FirebaseAnalytics.getInstance(getContext()).logEvent("add_stuff_tab_new_place_submitted", bundle);

                advanceTab(false);

            }
        });

        return rootView;
    }

    /**
     * Created when the fragment is constructed, so it exists before onCreateView attaches it; only
     * afterTextChanged does any work.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };
}
