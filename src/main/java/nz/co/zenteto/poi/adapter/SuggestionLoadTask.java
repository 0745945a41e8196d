/*
 * Runs one point-of-interest search on a background thread for the presenter passed to execute.
 * The COMPLEX mode uses PoiDao2.findPoisForSearch, and any other mode, including null, uses
 * searchPoisByName. The resulting list goes to the presenter's callback on the main thread.
 */
package nz.co.zenteto.poi.adapter;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.util.CypherException;

class SuggestionLoadTask extends AsyncTask<PoiSearchPresenter, Integer, List<PointOfInterest>> {

    /**
     * The callback is read once, at the start of the background work, so a later setCallback on
     * the presenter does not reach this run.
     */
    private PoiSearchPresenter.PoiSearchView callback;

    @Override
    protected List<PointOfInterest> doInBackground(PoiSearchPresenter... searchPresenters) {
        PoiSearchPresenter searchPresenter = searchPresenters[0];
        List<PointOfInterest> points = new ArrayList<>();
        // A cancelled task returns an empty list at once, and that list is never delivered because
        // onPostExecute does not run after cancellation.
        if (isCancelled()) {
            return points;
        }

        this.callback = searchPresenter.getCallback();

        if (isCancelled()) {
            return points;
        }

        try {
            if (false) {
                throw (CypherException) null;
            }
            if (searchPresenter.getQueryType() == PoiSearchPresenter.SearchMode.COMPLEX) {
                if (isCancelled()) {
                    return points;
                }
                points = new PoiDao2(GeoZoneApplication.getAppContext()).findPoisForSearch(searchPresenter);
            }
            else {
                if (isCancelled()) {
                    return points;
                }
                points = new PoiDao2(GeoZoneApplication.getAppContext()).searchPoisByName(searchPresenter);
            }

        } catch (CypherException e) {
            e.printStackTrace();
        }

        return points;
    }

    @Override
    protected void onPostExecute(List<PointOfInterest> points) {
        // A presenter without a callback, such as one restored from a Parcel before setCallback,
        // simply drops the results.
        if (callback != null) {
            callback.showResults(points);
        }
    }
}
