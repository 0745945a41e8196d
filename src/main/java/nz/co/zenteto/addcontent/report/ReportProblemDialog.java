/*
 * Shows a list of problem types for one point of interest and routes the user's choice.
 * onCreateDialog unpacks the point that newInstance stored in the arguments and starts a
 * ProblemReport draft keyed by the point's id. It fills the list from one of two string arrays,
 * picked by the flags on the point's primary category. A tap sets the draft's problem type, then
 * either opens AddContentFlowActivity in edit or change-location mode with the draft as its "poi"
 * extra, or hands the draft to TellUsMoreDialog, and the dialog then dismisses itself.
 */
package nz.co.zenteto.addcontent.report;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import nz.co.zenteto.ArrayIds;
import nz.co.zenteto.ColorRes;
import nz.co.zenteto.FontIds;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentFlowActivity;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;

public class ReportProblemDialog extends DialogFragment {

    private PointOfInterest poi;
    private ProblemReport draft;
    /**
     * Option labels shown in the list; item clicks compare the tapped label against string
     * resources, so the arrays and the click branches are tied by text, not by position.
     */
    private String[] reportOptions;
    /**
     * Kept only in this field, not in the arguments bundle; it is forwarded to each
     * TellUsMoreDialog opened from a tap.
     */
    private TellUsMoreDialog.Callback listener;

    /**
     * The point is stored as a Parcelable under "poi", the same key onCreateDialog reads back, so
     * it is available whenever the dialog is built from its arguments.
     */
    public static ReportProblemDialog newInstance(PointOfInterest poi) {
        ReportProblemDialog fragment = new ReportProblemDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("poi", poi);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        this.poi = getArguments().getParcelable("poi");
        // A fresh draft is made on each onCreateDialog call, so a problem type set during an
        // earlier build does not carry over.
        this.draft = new ProblemReport(poi.getPoiId2());

        SyncEntity primaryCategory = poi.getPrimaryCategory(getContext());

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(LayoutRes.alert_report_problem, null);

        builder.setView(view);

        String heading = getActivity().getResources().getString(StringResources.suggest_change);
        TextView tvHeading = (TextView) view.findViewById(ResourceIds.tvDialogHeading);
        tvHeading.setText(heading);

        // When the category is not searchable, reportOptions stays null and the list gets no
        // adapter or click listener, so the dialog shows only its heading.
        if(primaryCategory.isSearchable()) {
            // Interactive categories get the full option array; categories that are searchable but
            // not interactive get the restricted array.
            if(primaryCategory.isInteractive()) {
                reportOptions = getResources().getStringArray(ArrayIds.report_problem_options_all);
            } else {
                reportOptions = getResources().getStringArray(ArrayIds.report_problem_options_restricted);
            }

            // Anonymous adapter restyles each row with a white background and the app font; the
            // cast to TextView holds because the root view of simple_list_item_1 is a TextView.
            ArrayAdapter adapter =
                    new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1,
                            reportOptions) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            view.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorRes.white));

                            ((TextView) view)
                                    .setTypeface(ResourcesCompat.getFont(getContext(), FontIds.axiforma));
                            return view;

                        }
                    };

            ListView lvList = (ListView) view.findViewById(ResourceIds.lvList);

            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Because matching is by label text, the two arrays may differ in length and
                    // order; any label that matches none of the first three falls through to the
                    // final "complicated" branch.
                    if (reportOptions[i].equals(getString(StringResources.missing_wrong_information))) {
                        // Only the edit path copies the primary and other categories into the
                        // draft before it is sent on as the "poi" extra.
                        draft.setMajorCategory(primaryCategory);
                        draft.setOtherCategories(poi.queryCategories(getContext()));
                        draft.setProblemType("edit");

                        Intent intent = new Intent(getActivity(), AddContentFlowActivity.class);
                        intent.putExtra("poi", draft);
                        intent.putExtra(AddContentFlowActivity.EXTRA_CONTENT_TYPE, AddContentFlowActivity.MODE_EDIT);
                        startActivity(intent);
                    } else if (reportOptions[i].equals(getString(StringResources.location_slightly_wrong))) {
                        draft.setProblemType("change_location");

                        Intent intent = new Intent(getActivity(), AddContentFlowActivity.class);
                        intent.putExtra("poi", draft);
                        intent.putExtra(AddContentFlowActivity.EXTRA_CONTENT_TYPE, AddContentFlowActivity.MODE_CHANGE_LOCATION);
                        startActivity(intent);
                    } else if (reportOptions[i].equals(getString(StringResources.doesnt_appear_to_be_here))) {
                        draft.setProblemType("not_here");

                        TellUsMoreDialog dialog = TellUsMoreDialog.newInstance(draft, StringResources.please_tell_us_more);
                        dialog.setCallback(listener);
                        dialog.show(getActivity().getSupportFragmentManager(), "Not here");
                    } else {
                        draft.setProblemType("complicated");

                        TellUsMoreDialog dialog = TellUsMoreDialog.newInstance(draft, StringResources.please_tell_us_more);
                        dialog.setCallback(listener);
                        dialog.show(getActivity().getSupportFragmentManager(), "Not here");
                    }

                    // Runs after the next activity or dialog has been started; the follow-up
                    // dialog is shown through the activity's fragment manager, so dismissing this
                    // one does not remove it.
                    dismiss();
                }
            });

            lvList.setAdapter(adapter);
        }

        Dialog dialog = builder.create();
        // DialogFragment applies its own cancelable flag (true) when showing, so back presses and
        // taps outside still dismiss this dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Must be called before the user picks an option; otherwise TellUsMoreDialog receives a null
     * callback and submits without notifying anyone.
     */
    public void setListener(TellUsMoreDialog.Callback listener) {
        this.listener = listener;
    }
}
