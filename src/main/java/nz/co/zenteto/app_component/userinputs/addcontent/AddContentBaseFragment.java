package nz.co.zenteto.app_component.userinputs.addcontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import nz.co.zenteto.data_and_sync.entity.outbox.SyncableEntity;

/**
 * Every helper casts x() to AddContentFlowActivity, so these helpers work only when that cast
 * holds; otherwise they throw ClassCastException.
 */
public class AddContentBaseFragment extends Fragment {
    protected void saveUserInputPoi(SyncableEntity poi) {
        ((AddContentFlowActivity) x()).getUserInput().setPayload(poi);
    }

    protected void advanceTab(boolean reachedEnd) {
        ((AddContentFlowActivity) x()).advanceTab(reachedEnd);
    }

    protected String getContentType() {
        return ((AddContentFlowActivity) x()).getContentType();
    }

    protected long getUserInputId() {
        return ((AddContentFlowActivity) x()).getUserInput().getLocalId();
    }

    /**
     * Returns the SyncItem label set in onCreate, such as "comment" or "photo", not any comment
     * text.
     */
    protected String getUserInputComment() {
        return ((AddContentFlowActivity) x()).getUserInput().getLabel();
    }

    protected SyncableEntity getUserInputPoi() {
        return ((AddContentFlowActivity) x()).getUserInput().getPayload();
    }

    /**
     * Stores the input without moving on; the caller stays on the current tab.
     */
    protected void savePoiAndSubmit(SyncableEntity poi){
        saveUserInputPoi(poi);
        ((AddContentFlowActivity)x()).submitUserInput();
    }

    protected void savePoiAndAdvance(SyncableEntity poi){
        saveUserInputPoi(poi);
        // true means that on the last tab the input is submitted before the thanks screen is
        // shown.
        advanceTab(true);
    }

    protected void setUserInputId(long poiId) {
        ((AddContentFlowActivity) x()).getUserInput().setLocalId(poiId);
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        super.v0(savedInstanceState);
        K1(true);
    }
}
