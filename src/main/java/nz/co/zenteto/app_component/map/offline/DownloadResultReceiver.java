/*
 * Records a finished offline map download. On result code 0 it reads the download details from the
 * bundle and copies the unpack directory and entry name onto the source map. It then saves the map
 * through OfflineMapDao and logs the download to the event tracker and to Firebase Analytics.
 */
package nz.co.zenteto.app_component.map.offline;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.firebase.analytics.FirebaseAnalytics;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.filedownloader.DownloadDetails;

/**
 * Receives the result of an offline map download and records the downloaded map
 */
@SuppressLint("ParcelCreator")
public class DownloadResultReceiver extends ResultReceiver {
    public DownloadResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Only result code 0 is handled; any other code is passed to the superclass and nothing is
        // recorded.
        if (resultCode == 0) {
            DownloadDetails detail = resultData.getParcelable("downloader_result_key");
            // The cast requires the download to have been started with an OfflineMap as its
            // source.
            OfflineMap map = (OfflineMap)detail.getSource();
            map.setFilePath(detail.getUnpackDir());
            // The file name must be set before insert, because the stored file_name is what
            // MapFileScanner.MapFile later uses to find this map's display name and id.
            map.setFileName(detail.getEntryName());
            new OfflineMapDao(GeoZoneApplication.getAppContext()).insert(map);
            EventTracker.logMapName(GeoZoneApplication.getAppContext(), "offline_map_downloaded", detail.getDescription());

            Bundle params = new Bundle();
            params.putString("map_name", detail.getDescription());
            params.putString("category", "map");
            FirebaseAnalytics.getInstance(GeoZoneApplication.getAppContext()).logEvent("map_offline_downloaded", params);
        }
    }
}
