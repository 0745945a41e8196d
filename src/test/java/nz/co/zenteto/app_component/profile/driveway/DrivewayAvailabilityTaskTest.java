package nz.co.zenteto.app_component.profile.driveway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.profile.SyncedPoiProfile;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import stubserver.BackendServer;

/**
 * Job 23: driveway camping (E3) and smart-parking (E4) availability on the details page of places
 * the backend marks for them (driveway category with "driveway_booking", POI flag 4; category 233).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class DrivewayAvailabilityTaskTest {

    private static Map<String, Object> record(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The backend marks the driveway category, two driveways and the parking place. */
    private static void data(BackendServer server) {
        server.putRecord("cat", record("_id", 57L, "parent__id", 10L, "menu_icon_id", 57L, "display", "Driveways",
                "display_full", "Driveway camping", "flags", 10L, "coef", 70L, "major_color", "#2e7d32",
                "custom", record("driveway_booking", true)));
        server.putRecord("cat", record("_id", 233L, "parent__id", 33L, "menu_icon_id", 58L, "display", "Smart parking",
                "display_full", "Smart parking", "flags", 10L, "coef", 40L, "major_color", "#1565c0"));
        server.putRecord("poi", record("_id", 103L, "poi_icon_id", 57L, "latitude", -36.8485, "longitude", 174.7633,
                "name", "Ponsonby Driveway Stay", "category_major", 57L, "country_id", 1L, "show_mobile_bookings", 4L));
        server.putRecord("poi", record("_id", 109L, "poi_icon_id", 57L, "latitude", -36.85, "longitude", 174.76,
                "name", "Grey Lynn Driveway", "category_major", 57L, "country_id", 1L, "show_mobile_bookings", 4L));
        server.putRecord("poi", record("_id", 104L, "poi_icon_id", 58L, "latitude", -45.0312, "longitude", 168.6626,
                "name", "Queenstown Campervan Parking", "category_major", 233L, "country_id", 1L));
    }

    @Test
    public void drivewayDaysAndSmartParkingSpotsShowInTheDetailsAndARefusalShowsNoAvailability() throws Exception {
        try (SyncedPoiProfile s = new SyncedPoiProfile(DrivewayAvailabilityTaskTest::data)) {
            // E3: 14 days come back, the first four show; days 2 and 3 are fully booked.
            ProfileActivity driveway = s.open(103);
            LinearLayout days = driveway.findViewById(ResourceIds.llAvailavilityDaysWrapper);
            s.host.runUntil("the driveway days", Onboarding.TIMEOUT, () -> days.getChildCount() > 0);
            assertEquals(4, days.getChildCount());
            assertEquals(Arrays.asList("Available", "Available", "Sold out", "Sold out"), Arrays.asList(
                    text(days.getChildAt(0), ResourceIds.tvAvailable), text(days.getChildAt(1), ResourceIds.tvAvailable),
                    text(days.getChildAt(2), ResourceIds.tvAvailable), text(days.getChildAt(3), ResourceIds.tvAvailable)));
            assertEquals("$25.00 NZD", text(days.getChildAt(0), ResourceIds.tvPrice));
            assertEquals(s.context.getString(StringResources.book_now), text(driveway.getWindow().getDecorView(), ResourceIds.btCheckAvailability));

            // The stand-in has no availability for this driveway: HTTP 400 means "no availability".
            ProfileActivity none = s.open(109);
            View message = none.findViewById(ResourceIds.tvNoAvailabilty);
            s.host.runUntil("the driveway answer", Onboarding.TIMEOUT, () -> message.getVisibility() == View.VISIBLE);
            assertEquals(s.context.getString(StringResources.no_availabiliyt), ((TextView) message).getText().toString());
            assertEquals(View.GONE, none.findViewById(ResourceIds.availbilityScroll).getVisibility());
            assertEquals(View.GONE, none.findViewById(ResourceIds.btCheckAvailability).getVisibility());

            // E4: a place in the smart-parking category (233) shows its free spots.
            ProfileActivity parking = s.open(104);
            LinearLayout spots = parking.findViewById(ResourceIds.llAvailavilityDaysWrapper);
            s.host.runUntil("the parking spots", Onboarding.TIMEOUT, () -> spots.getChildCount() > 0);
            assertEquals(1, spots.getChildCount());
            assertTrue(text(spots, ResourceIds.tvDay).endsWith(": 9 of 40 spots available"));
            assertEquals(s.context.getString(StringResources.check_availability), text(parking.getWindow().getDecorView(), ResourceIds.btCheckAvailability));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
