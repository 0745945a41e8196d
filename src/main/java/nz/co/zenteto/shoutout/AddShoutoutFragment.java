/*
 * Lets the user write a short message and submits it with the device's last known location. The
 * submit button stays disabled until the text has at least five characters, tracked by a
 * TextWatcher. On submit the keyboard is hidden and the fused location provider is asked for the
 * last location; either outcome leads to submitShoutout, which logs an analytics event and saves a
 * LocationMessage through savePoiAndAdvance.
 */
package nz.co.zenteto.shoutout;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentBaseFragment;
import nz.co.zenteto.data_and_sync.entity.outbox.LocationMessage;

/**
 * Add shoutout
 *
 */
public class AddShoutoutFragment extends AddContentBaseFragment {

  private Button submitButton;
  private EditText commentField;
  /**
   * Context kept from onAttach; the location client is built from it on submit.
   */
  private Context context;

  private void submitShoutout(Location pos) {
    Bundle bundle = new Bundle();
    bundle.putString("category", "add_stuff");
    FirebaseAnalytics.getInstance(getContext()).logEvent("add_stuff_tab_shoutout_submitted", bundle);
    LocationMessage msg = new LocationMessage();
    msg.setMessage(this.commentField.getText().toString());
    // pos may be null when the location task fails or has no last location; the message is saved
    // either way.
    msg.setLocation(pos);
    savePoiAndAdvance(msg);
  }

  private void updateSubmitState() {
    // At least five characters are required: four leave the button disabled, five enable it.
    if (commentField.getText().length() >= 5) {
      this.submitButton.setEnabled(true);
    } else {
      this.submitButton.setEnabled(false);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.fragment_add_shoutout, container, false);
    commentField = (EditText) view.findViewById(ResourceIds.etComment);
    commentField.addTextChangedListener(textWatcher);
    submitButton = (Button) view.findViewById(ResourceIds.btSubmit);
    // Starts disabled because the watcher only runs on later text changes.
    submitButton.setEnabled(false);
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the soft keyboard from whichever view holds focus, if any.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
          InputMethodManager imm = (InputMethodManager) getActivity()
              .getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Task<Location> t = LocationServices.getFusedLocationProviderClient(context)
            .getLastLocation();
        // A success with a null location, or any failure, still submits the message, so a missing
        // location never blocks it.
        t.addOnSuccessListener(new OnSuccessListener<Location>() {
          @Override
          public void onSuccess(Location location) {
            submitShoutout(location);
          }
        });

        t.addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            submitShoutout(null);
          }
        });
      }
    });
    return view;
  }

  /**
   * Initialised with the fragment, so it exists before onCreateView registers it; only
   * afterTextChanged acts.
   */
  TextWatcher textWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      updateSubmitState();
    }
  };
}
