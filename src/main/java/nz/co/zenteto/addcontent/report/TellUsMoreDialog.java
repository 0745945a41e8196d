package nz.co.zenteto.addcontent.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.dao.UserInputDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects a free-text comment for a problem-report draft and stores the report through
 * UserInputDao when submitted.
 */
public class TellUsMoreDialog extends DialogFragment {
    public interface Callback {
        void onSubmitted();
    }
    private ProblemReport draft;
    private Callback callback;

    /**
     * titleId is a string resource id used as the heading. The draft travels in the bundle under
     * "poi".
     */
    public static TellUsMoreDialog newInstance(ProblemReport draft, int titleId) {
        TellUsMoreDialog fragment = new TellUsMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putParcelable("poi", draft);
        fragment.C1(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        int titleId = D().getInt("title");
        draft = D().getParcelable("poi");

        e.d.a.c.t.b builder = new e.d.a.c.t.b(x());

        View view = x().getLayoutInflater().inflate(LayoutRes.alert_simple_input, null);

        TextInputLayout inputLayout = (TextInputLayout) view.findViewById(ResourceIds.inputLayout);
        // The hint is cleared so the heading is the only prompt.
        inputLayout.setHint("");

        TextView tvHeading = (TextView) view.findViewById(ResourceIds.tvDialogHeading);
        tvHeading.setText(titleId);

        final EditText input = (EditText) view.findViewById(ResourceIds.etInput);

        builder.L(StringResources.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty text is accepted and stored as an empty comment, so submission is never
                // blocked.
                String comment = input.getText().toString();
                draft.setComment(comment);

                submitReport();
            }
        });

        builder.R(view);

        return builder.a();
    }

    public void submitReport() {
        UserInputDao userInputDao = new UserInputDao(x());

        JSONObject json = null;
        try {
            json = draft.toJson(F());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The stored item is tagged "problem" and carries the draft's poiId2.
        SyncItem syncItem = new SyncItem(null,false,json,"problem",draft.getPoiId2());
        userInputDao.insertEntry(syncItem);

        // The callback is optional, and the report is stored whether or not one is set.
        if(callback != null) {
            callback.onSubmitted();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
