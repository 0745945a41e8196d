/*
 * Collects a text comment and a three-way rating for a POI in a modal dialog and queues them in
 * the local user-input store. newInstance stores the POI id in the arguments. onCreateDialog
 * builds the view, restores the rating saved by onSaveInstanceState, and keeps the radio group and
 * the rating field in step through a rating-to-button-id map. The submit handler is attached after
 * the dialog shows, so an empty comment leaves the dialog open. A successful save notifies the
 * target fragment with RESULT_OK, so a target fragment must be set before showing it.
 */
package nz.co.zenteto.ui.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.dao.UserInputDao;
import nz.co.zenteto.data_and_sync.entity.outbox.CommentSync;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialogFragment extends DialogFragment {

    /**
     * One of 1, 0 or -1, matching the keys of ratingButtonIds; defaults to positive.
     */
    private int rating = 1;
    /**
     * Maps each rating to its radio button id; the checked-change listener does the reverse lookup
     * by scanning the entries.
     */
    private HashMap<Integer, Integer> ratingButtonIds;

    public static CommentDialogFragment newInstance(long poiId) {
        CommentDialogFragment f = new CommentDialogFragment();

        Bundle args = new Bundle();
        args.putLong("poiId", poiId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen rating across recreation; onCreateDialog reads it back before checking
        // a radio button.
        outState.putInt("rating", rating);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        super.onCreateDialog(savedInstanceState);
        final long poiId = getArguments().getLong("poiId");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(LayoutRes.alert_place_comment, null);
        final EditText commentField = (EditText) v.findViewById(ResourceIds.etComment);

        if (savedInstanceState != null) {
            rating = savedInstanceState.getInt("rating");
        }

        ratingButtonIds = new HashMap<>();
        ratingButtonIds.put(1, ResourceIds.ratingPositive);
        ratingButtonIds.put(0, ResourceIds.ratingNeutral);
        ratingButtonIds.put(-1, ResourceIds.ratingNegative);

        RadioGroup radioGroup = (RadioGroup) v.findViewById(ResourceIds.ratingGroup);

        // Checks the button for the current rating; a restored -1, for example, checks the
        // negative button.
        radioGroup.check(ratingButtonIds.get(rating));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A scan over three entries; an id that is not in the map leaves rating unchanged.
                for (Map.Entry<Integer, Integer> entry : ratingButtonIds.entrySet()) {
                    if (checkedId == entry.getValue()) {
                        rating = entry.getKey();
                    }
                }
            }
        });

        builder.setView(v);
        builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                CommentDialogFragment.this.dismiss();
            }
        });
        // Add the buttons
        final DialogInterface.OnClickListener submitListener = new DialogInterface.OnClickListener() {
            // Runs only from the button listener installed in onShow; an empty comment refocuses
            // the field instead of saving.
            public void onClick(DialogInterface dialog, int id) {
                String commentText = commentField.getText().toString();
                if (commentText.length() > 0) {
                    CommentSync comment = new CommentSync();
                    comment.setCommentTextEn(commentText);
                    comment.setRating(rating);
                    comment.setPoiId(poiId);

                    comment.setAction(CommentSync.ACTION_ADD_OR_REPLACE);

                    try {
                        // The comment is serialized to JSON and stored as a SyncItem of type
                        // "comment" keyed by the POI id; a JSONException is only printed, and the
                        // dialog stays open.
                        JSONObject commentJson = comment.toJson(getContext());

                        SyncItem syncItem = new SyncItem(commentJson, "comment", poiId);
                        new UserInputDao(getActivity()).insertEntry(syncItem);
                        dialog.dismiss();
                        Toast.makeText(getActivity(), StringResources.contribution_approval, Toast.LENGTH_LONG).show();
                        // Reports success to the fragment set as target, passing the activity's
                        // intent as data; this requires a target fragment to be present.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    commentField.requestFocus();
                }
            }
        };
        // Registered with a null listener so the framework still adds the button; its real handler
        // is attached in onShow, where a click no longer dismisses the dialog automatically.
        builder.setPositiveButton(StringResources.submit, null);

        builder.setCancelable(false);

        // Create the dialog and return it
        final AlertDialog dialog = builder.create();
        // getButton only returns the button once the dialog is showing, so the click handler is
        // installed from the OnShowListener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        // Combined with the builder's setCancelable(false), neither back nor an outside tap closes
        // the dialog; only Cancel or a successful submit does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
