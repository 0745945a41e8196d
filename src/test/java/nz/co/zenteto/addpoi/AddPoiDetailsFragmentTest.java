package nz.co.zenteto.addpoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.userinputs.addcontent.ContributingUser;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.host.AppHost;

/** Job 15: a new place (categories, map location, details) reaches the backend by the poll. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class AddPoiDetailsFragmentTest {

    @Test
    public void newPlaceWithCategoriesLocationAndLongEnoughDescriptionIsSent() throws Exception {
        try (ContributingUser user = new ContributingUser()) {
            AppHost host = user.host;
            user.deviceIsAt(-45.8788, 170.5028);
            user.startFromAddTab(ResourceIds.btAddPoi);
            // Continue stays disabled until a category is tapped.
            assertFalse(host.current().findViewById(ResourceIds.buttonContinue).isEnabled());
            tapCategory(user, 10);
            host.click(ResourceIds.buttonContinue);
            tapCategory(user, 48);
            host.click(ResourceIds.buttonContinue);
            // This third continue passes a step without making any selection.
            host.click(ResourceIds.buttonContinue);

            // The map follows the device's last location 1.5 s after it is ready.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            host.click(ResourceIds.buttonCaptureLocation);

            user.type(ResourceIds.editText_name, "Dunedin Harbour Camp");
            user.type(ResourceIds.editText_details, "Flat grass by the");
            // Seventeen characters of details keep submit disabled and twenty-one enable it, so
            // the minimum length lies between 18 and 21.
            assertFalse(host.current().findViewById(ResourceIds.buttonSubmit).isEnabled());
            user.type(ResourceIds.editText_details, "Flat grass by the sea");
            assertTrue(host.current().findViewById(ResourceIds.buttonSubmit).isEnabled());
            host.click(ResourceIds.buttonSubmit);
            // After submit the screen offers a restart button; the describe output is the failure
            // message.
            assertTrue(host.describe(), user.isShown(ResourceIds.btRestart));

            List<Map<String, Object>> sent = user.pollAndReceive("problem");
            assertEquals(1, sent.size());
            Map<String, Object> place = sent.get(0);
            assertEquals("Dunedin Harbour Camp", place.get("name"));
            assertEquals("Flat grass by the sea", place.get("details"));
            // The first tapped category becomes category_major, and the second becomes the only
            // entry of category_others.
            assertEquals(10L, ((Number) place.get("category_major")).longValue());
            assertEquals(List.of(48L), place.get("category_others"));
            // Coordinates only need to match within 0.01 degrees of where the device was placed.
            assertEquals(-45.8788, ((Number) place.get("latitude")).doubleValue(), 0.01);
            assertEquals(170.5028, ((Number) place.get("longitude")).doubleValue(), 0.01);
            assertTrue(((Number) place.get("remote_id")).longValue() > 0);
        }
    }

    @SuppressWarnings("unchecked")
    private static void tapCategory(ContributingUser user, int categoryId) {
        ListView list = user.host.current().findViewById(ResourceIds.listViewCategories);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row value is a FlaggedValue around a SyncEntity, and rows are matched by its
            // type id. That generic cast is the reason the unchecked warning is suppressed.
            if (((nz.co.zenteto.app_component.main_menu.menu.FlaggedValue<SyncEntity>) list.getAdapter().getItem(i)).getValue().getTypeId() == categoryId) {
                user.tapRow(ResourceIds.listViewCategories, i);
                return;
            }
        }
        // If no row matches, the test fails with the screen's description.
        throw new AssertionError("no category " + categoryId + " on " + user.host.describe());
    }
}
