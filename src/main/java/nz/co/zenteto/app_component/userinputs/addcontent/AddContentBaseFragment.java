/*
 * Base class for the steps of the add-content flow. Its helpers read and write the SyncItem held
 * by the host AddContentFlowActivity: the payload entity, its local id and its label.
 * savePoiAndSubmit and savePoiAndAdvance store the entity first, then submit the item or move to
 * the next tab.
 */
package nz.co.zenteto.app_component.userinputs.addcontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import nz.co.zenteto.data_and_sync.entity.outbox.SyncableEntity;

/**
 * Every helper casts getActivity() to AddContentFlowActivity, so these helpers work only when that cast
 * holds; otherwise they throw ClassCastException.
 */
public class AddContentBaseFragment extends Fragment {
    protected void saveUserInputPoi(SyncableEntity poi) {
        ((AddContentFlowActivity) getActivity()).getUserInput().setPayload(poi);
    }

    protected void advanceTab(boolean reachedEnd) {
        ((AddContentFlowActivity) getActivity()).advanceTab(reachedEnd);
    }

    protected String getContentType() {
        return ((AddContentFlowActivity) getActivity()).getContentType();
    }

    protected long getUserInputId() {
        return ((AddContentFlowActivity) getActivity()).getUserInput().getLocalId();
    }

    protected String getUserInputComment() {
        // Returns the SyncItem label, which the activity sets to a kind string such as "photo" or
        // "comment".
        return ((AddContentFlowActivity) getActivity()).getUserInput().getLabel();
    }

    protected SyncableEntity getUserInputPoi() {
        return ((AddContentFlowActivity) getActivity()).getUserInput().getPayload();
    }

    protected void savePoiAndSubmit(SyncableEntity poi){
        // The payload is stored before submitting so the item written by submitUserInput carries
        // this entity.
        saveUserInputPoi(poi);
        ((AddContentFlowActivity)getActivity()).submitUserInput();
    }

    protected void savePoiAndAdvance(SyncableEntity poi){
        saveUserInputPoi(poi);
        // Passing true means that, when no next tab exists, the activity submits the input before
        // showing the thanks screen.
        advanceTab(true);
    }

    protected void setUserInputId(long poiId) {
        ((AddContentFlowActivity) getActivity()).getUserInput().setLocalId(poiId);
    }

    /**
     * Steps that must not be left with back override this and return false.
     */
    public boolean allowsBackNavigation() {
        // The default lets every step be left with back.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps it across a configuration change, so the activity's restore
        // finds it in the container and reuses it instead of creating a new one.
        setRetainInstance(true);
    }
}
