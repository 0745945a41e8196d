/*
 * Fetches the photo list of one point of interest on a background thread and delivers it to a
 * listener on the main thread. doInBackground sends a GET request for the photos list of the given
 * id and parses the body as a JSON array. Each element is turned into a GalleryImage, and elements
 * without a url are dropped. The result always carries a list, which may be empty or partial. Its
 * success flag is false after any network, HTTP or JSON error.
 */
package nz.co.zenteto.app_component.profile.gallery;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.data_and_sync.entity.RequiredPropertyNotFoundException;
import nz.co.zenteto.data_and_sync.net.HTTPException;
import nz.co.zenteto.data_and_sync.net.HttpRequest;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.result.Result;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Async task that loads image details from the network for the gallery.
 */
public class LoadImagesTask extends AsyncTask<Long, Integer, Result<List<GalleryImage>>> {

    private Context context;
    private ImagesListener listener;

    public LoadImagesTask(Context ctx, ImagesListener listener) {
        this.listener = listener;
        this.context = ctx;
    }

    @Override
    protected Result<List<GalleryImage>> doInBackground(Long... params) {
        // execute must be given at least one id. Only the first is used.
        long poiId = params[0];

        HttpRequest request = new HttpRequest(AppSettings.getUserAgent(context));
        String url = ApiUrls.getPhotosUrl();

        List<GalleryImage> images = new ArrayList<>();

        request.setUrl(url);
        // For poiId 42 this appends "list?poi_id=42" to the photos URL.
        request.appendPath("list?poi_id=" + poiId);

        Result<List<GalleryImage>> stringResult = new Result<List<GalleryImage>>();

        try {
            String string = HttpRequest.readResponse(request.get());

            JSONArray imagesArray = new JSONArray(string);

            for (int i = 0; i < imagesArray.length(); i++) {
                try {
                    // An entry with no url makes the constructor throw. It is skipped, so the list
                    // can be shorter than the array.
                    GalleryImage galleryImage = new GalleryImage(imagesArray.getJSONObject(i));
                    images.add(galleryImage);
                } catch (RequiredPropertyNotFoundException ignored) {}
            }

            stringResult.setSuccess(true);
        } catch (IOException | JSONException | HTTPException e) {
            e.printStackTrace();

            stringResult.setSuccess(false);
        }

        // The value is set on both paths. After a failure it holds whatever entries were parsed
        // before the error, which is nothing if the body was not a JSON array.
        stringResult.setValue(images);

        return stringResult;
    }

    @Override
    protected void onPostExecute(Result<List<GalleryImage>> result) {
        // Runs on the main thread. The listener must be non-null.
        listener.onImagesLoaded(result);

        super.onPostExecute(result);
    }

    public interface ImagesListener {
        void onImagesLoaded(Result<List<GalleryImage>> result);
    }
}
