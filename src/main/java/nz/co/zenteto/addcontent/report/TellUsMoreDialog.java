/*
 * Collects a free-text comment for a ProblemReport draft and queues the report as an outbox entry.
 * newInstance packs a title string resource id and the draft into the arguments, and
 * onCreateDialog reads them back and shows the title. The Submit button copies the typed text into
 * the draft and calls submitReport. submitReport serialises the draft, inserts it through
 * UserInputDao as a "problem" SyncItem keyed by the point's id, then notifies the optional
 * Callback.
 */
package nz.co.zenteto.addcontent.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.dao.UserInputDao;

import org.json.JSONException;
import org.json.JSONObject;

public class TellUsMoreDialog extends DialogFragment {
    /**
     * Called only after the report row has been inserted; cancelling the dialog never reaches it.
     */
    public interface Callback {
        void onSubmitted();
    }
    private ProblemReport draft;
    private Callback callback;

    /**
     * titleId must be a string resource id, because onCreateDialog hands it straight to
     * TextView.setText(int).
     */
    public static TellUsMoreDialog newInstance(ProblemReport draft, int titleId) {
        TellUsMoreDialog fragment = new TellUsMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putParcelable("poi", draft);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        int titleId = getArguments().getInt("title");
        draft = getArguments().getParcelable("poi");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(LayoutRes.alert_simple_input, null);

        TextInputLayout inputLayout = (TextInputLayout) view.findViewById(ResourceIds.inputLayout);
        // Clearing the hint leaves the heading view as the only prompt above the input.
        inputLayout.setHint("");

        TextView tvHeading = (TextView) view.findViewById(ResourceIds.tvDialogHeading);
        tvHeading.setText(titleId);

        final EditText input = (EditText) view.findViewById(ResourceIds.etInput);

        builder.setPositiveButton(StringResources.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty text is stored as an empty comment; nothing checks the length before
                // submitting.
                String comment = input.getText().toString();
                draft.setComment(comment);

                submitReport();
            }
        });

        builder.setView(view);

        return builder.create();
    }

    public void submitReport() {
        UserInputDao userInputDao = new UserInputDao(getActivity());

        JSONObject json = null;
        try {
            json = draft.toJson(getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The "problem" type and the point id are stored alongside the JSON in the queued row.
        SyncItem syncItem = new SyncItem(null,false,json,"problem",draft.getPoiId2());
        userInputDao.insertEntry(syncItem);

        // The callback is optional; when it is null the notification is simply skipped.
        if(callback != null) {
            callback.onSubmitted();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
