/*
 * Walks a contributing user through adding photos to a place found by search. The gallery
 * chooser's result is answered with two content URIs, and one of them is deselected in the grid.
 * After submitting, only the kept photo reaches the backend on the next poll. Content for both
 * URIs is registered on the content resolver before the result arrives, so the app can read their
 * bytes. ContributingUser is closed by try-with-resources at the end.
 */
package nz.co.zenteto.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.userinputs.addcontent.ContributingUser;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;

/** Job 14: photos picked for a place are uploaded by the poll; photos deselected before submitting are dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class AddPhotoFragmentTest {

    @Test
    public void selectedPhotosOfThePlaceAreUploadedAndDeselectedOnesDeleted() throws Exception {
        try (ContributingUser user = new ContributingUser()) {
            AppHost host = user.host;
            user.startFromAddTab(ResourceIds.btPhoto);
            ((SearchView) host.current().findViewById(ResourceIds.search)).setQuery("Rotorua", false);
            host.runUntil("the search results", Onboarding.TIMEOUT,
                    () -> ((android.widget.ListView) host.current().findViewById(ResourceIds.lvSearchResults)).getAdapter().getCount() > 0);
            user.tapRow(ResourceIds.lvSearchResults, 0);
            // Submit stays disabled while a place is picked but no photo has been added.
            assertFalse(host.current().findViewById(ResourceIds.btSubmit).isEnabled());

            host.click(ResourceIds.btAddPhotoGallery);
            // Photo access is granted first; the chooser is only read after the permission is
            // allowed.
            host.allowRequestedPermissions();
            ShadowActivity.IntentForResult chooser = shadowOf(host.current()).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
            Uri keep = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/1/media/7");
            Uri drop = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/1/media/8");
            byte[] keptBytes = "kept photo".getBytes(StandardCharsets.UTF_8);
            shadowOf(user.context.getContentResolver()).registerInputStream(keep, new ByteArrayInputStream(keptBytes));
            // Two bytes are enough for the photo that gets dropped, since its content is never
            // uploaded.
            shadowOf(user.context.getContentResolver()).registerInputStream(drop, new ByteArrayInputStream(new byte[] {1, 2}));
            Intent picked = new Intent();
            // A ClipData with two items mirrors a multi-select in the picker: the first item comes
            // with the clip and the second is appended.
            ClipData clip = ClipData.newRawUri("photos", keep);
            clip.addItem(new ClipData.Item(drop));
            picked.setClipData(clip);
            // Delivers RESULT_OK with the picked clip to the activity that asked, as if the user
            // had chosen both photos.
            shadowOf(host.current()).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
            host.step();

            GridView grid = host.current().findViewById(ResourceIds.gridview);
            assertEquals(2, grid.getAdapter().getCount());
            // Reads the local path of the second photo before deselecting it, so the test can
            // check afterwards that the file is gone.
            File dropped = new File(((nz.co.zenteto.data_and_sync.entity.outbox.FileSync) grid.getAdapter().getItem(1)).getFile().getOriginalPath());
            // Clicking position 1 toggles that photo off, while position 0 stays selected.
            grid.performItemClick(null, 1, 1);
            host.click(ResourceIds.btSubmit);
            // Submitting deletes the deselected photo's local file straight away, before any poll.
            assertFalse(dropped.exists());

            List<Map<String, Object>> sent = user.pollAndReceive("photo");
            assertEquals(1, sent.size());
            // 102 is the id of the first Rotorua search result.
            assertEquals(102L, ((Number) sent.get(0).get("poi_id")).longValue());
            // No local path travels with the record; the photo is referenced by file_id, and its
            // uploaded bytes are compared with the kept ones.
            assertNull(sent.get(0).get("file_path"));
            assertArrayEquals(keptBytes, user.server.uploadedFile((String) sent.get(0).get("file_id")));
        }
    }
}
