/*
 * Holds the parameters of a point-of-interest search and starts the background search that
 * consumes them. search cancels any running SuggestionLoadTask and starts a new one with this
 * presenter as its only argument. The task then reads the query, mode, limit, categories and
 * location through the getters and returns results to the callback. The presenter is Parcelable,
 * and the read order in the Parcel constructor must match the write order in writeToParcel.
 */
package nz.co.zenteto.poi.adapter;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;

/**
 * Holds the search parameters and runs a SuggestionLoadTask for them. The callback and the running
 * task are not parcelled, so a restored presenter needs setCallback before search.
 */
public class PoiSearchPresenter implements Parcelable {

    private String query = "";
    /**
     * The single entity given to the constructor acts as the fallback category when no pin has
     * been set through setSuggestion.
     */
    private SyncEntity suggestion;
    private List<SyncEntity> suggestions = new ArrayList<>();
    private PoiSearchView callback;
    private List<String> tags;
    private int limit = 100;
    private SearchMode queryType;
    private SuggestionLoadTask task;
    private Location location;

    public void cancel() {
        if (task != null) {
            // Cancelling with interruption means a superseded task's onPostExecute is not called,
            // so stale results never reach the callback.
            task.cancel(true);
        }
    }

    public enum SearchMode {SIMPLE, COMPLEX}

    ;

    public void search() {
        cancel();

        task = new SuggestionLoadTask();
        // Using the thread pool executor lets this search run alongside other AsyncTasks rather
        // than waiting on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PoiSearchPresenter[]{this});
    }

    public interface PoiSearchView {
        void showResults(List<PointOfInterest> suggestions);
    }

    /**
     * This constructor leaves queryType null, and SuggestionLoadTask treats null the same as
     * SIMPLE.
     */
    public PoiSearchPresenter() {
        limit = 100;
    }

    public PoiSearchPresenter(SyncEntity suggestion, PoiSearchView callback, SearchMode type) {
        this.callback = callback;
        this.suggestion = suggestion;
        query = "";
        limit = 100;
        this.queryType = type;
    }

    protected PoiSearchPresenter(Parcel in) {
        query = in.readString();
        suggestions = in.createTypedArrayList(SyncEntity.CREATOR);
        suggestion = in.readParcelable(SyncEntity.class.getClassLoader());
        tags = in.createStringArrayList();
        limit = in.readInt();
        int tmpQueryType = in.readInt();
        this.queryType = tmpQueryType == -1 ? null : SearchMode.values()[tmpQueryType];
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Creator<PoiSearchPresenter> CREATOR = new Creator<PoiSearchPresenter>() {
        @Override
        public PoiSearchPresenter createFromParcel(Parcel in) {
            return new PoiSearchPresenter(in);
        }

        @Override
        public PoiSearchPresenter[] newArray(int size) {
            return new PoiSearchPresenter[size];
        }
    };

    public PoiSearchView getCallback() {
        return callback;
    }

    public List<SyncEntity> getCategories() {
        // When no pin is set, a new one-element list holding the constructor entity is returned,
        // even if that entity is null.
        if (suggestions.size() == 0) {
            List<SyncEntity> all = new ArrayList<>();
            all.add(suggestion);
            return all;
        } else {
            return suggestions;
        }
    }

    public Location getLocation() {
        return location;
    }

    public int getLimit() {
        return limit;
    }

    public int getMaxResults() {
        // Always one more than limit: with the default limit of 100, the result is 101.
        return this.limit + 1;
    }

    public String getQuery() {
        return query;
    }

    public PoiSearchPresenter.SearchMode getQueryType() {
        return queryType;
    }

    public void setCallback(PoiSearchView callback) {
        this.callback = callback;
    }

    public void setSuggestion(SyncEntity pin) {
        // Setting replaces any earlier pin, and a null argument just clears the list, which makes
        // getCategories fall back to the constructor entity.
        suggestions.clear();
        if (pin != null) {
            suggestions.add(pin);
        }
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setQuery(String query) {
        // The query is stored trimmed, for example "  cafe " becomes "cafe". A null argument
        // throws a NullPointerException.
        this.query = query.trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeTypedList(suggestions);
        dest.writeParcelable(this.suggestion, flags);
        dest.writeStringList(tags);
        dest.writeInt(limit);
        // A null mode is written as -1, and the Parcel constructor turns -1 back into null; any
        // other value is read as an index into SearchMode.values().
        dest.writeInt(this.queryType == null ? -1 : this.queryType.ordinal());
        dest.writeParcelable(this.location, flags);
    }
}
