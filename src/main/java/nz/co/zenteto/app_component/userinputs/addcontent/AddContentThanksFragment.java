/*
 * Final thanks screen of the add-content flow. Its Submit button closes the activity. Its Restart
 * button recreates the activity, and the activity's recreate override clears the input and goes
 * back to tab 0.
 */
package nz.co.zenteto.app_component.userinputs.addcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;

public class AddContentThanksFragment extends AddContentBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_add_content_thanks, container, false);

        // Hide Restart button if this is the end of the addcontent flow
        if (getContentType().equalsIgnoreCase(AddContentFlowActivity.reviewPoiContentKey) ||
                ((getUserInputPoi().getClass() == ProblemReport.class) && ((ProblemReport)getUserInputPoi()).getProblemType() != null)) {
            // Restart is hidden when the content type matches reviewPoiContentKey, ignoring case.
            // It is also hidden when the payload's exact class is ProblemReport and its problem
            // type is set.
            view.findViewById(ResourceIds.btRestart).setVisibility(View.GONE);
        }

        view.findViewById(ResourceIds.btSubmit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Only closes the activity; any submission has already happened in advanceTab.
                getActivity().finish();
            }
        });

        view.findViewById(ResourceIds.btRestart).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The recreate override resets the SyncItem and tab index and removes this
                // fragment before super.recreate runs.
                getActivity().recreate();
            }
        });

        return view;
    }
}
