/*
 * Shows a suggestion's localized title and description in a Material dialog with Cancel and, when
 * there is somewhere to go, a Details button. The suggestion travels in the fragment arguments
 * under suggestionKey, so it is available again when the dialog is recreated; Details passes it to
 * SuggestionActions.openSuggestion.
 */
package nz.co.zenteto.suggestion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedSuggestion;

public class SuggestionDialogFragment extends androidx.fragment.app.DialogFragment {
    public static String suggestionKey = "suggestion";

    /**
     * Stores the suggestion as a parcelable argument rather than in a field, because a recreated
     * fragment keeps only its arguments.
     */
    public static SuggestionDialogFragment newInstance(Suggestion suggestion) {
        SuggestionDialogFragment instance;

        instance = new SuggestionDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(suggestionKey, suggestion);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final Suggestion suggestion = getArguments().getParcelable(suggestionKey);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        // Without a suggestion no dialog is built and null is returned.
        if (suggestion == null) {
            return null;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final LocalizedSuggestion localized = new LocalizedSuggestion(getContext(), suggestion);

        // Inflated with no parent because the builder attaches the view to the dialog.
        View dialogView = inflater.inflate(LayoutRes.alert_simple_message, null);
        ((TextView) dialogView.findViewById(ResourceIds.tvDialogHeading)).setText(localized.getLocalizedTitle());
        ((TextView) dialogView.findViewById(ResourceIds.tvMessage)).setText(localized.getLocalizedDescription());
        builder.setView(dialogView);

        // Details is offered under the same conditions on which openSuggestion acts, a non-empty
        // URL or a non-zero place id, so it only appears when tapping it opens something.
        if (suggestion.getPoiId() != 0 || (suggestion.getUrl() != null && !suggestion.getUrl().isEmpty())) {
            builder.setNeutralButton(StringResources.details, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SuggestionActions.openSuggestion(getContext(), suggestion);
                }
            });
        }

        builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
