package nz.co.zenteto.app_component.profile.driveway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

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

/**
 * Job 23: driveway camping (E3) and smart-parking (E4) availability on the details page of places
 * the stand-in's shipped data marks for them (driveway category with "driveway_booking", POI flag 4;
 * category 233).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class DrivewayAvailabilityTaskTest {

    @Test
    public void drivewayDaysAndSmartParkingSpotsShowInTheDetailsAndARefusalShowsNoAvailability() throws Exception {
        try (SyncedPoiProfile s = new SyncedPoiProfile()) {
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

    @Test
    public void smartParkingEntryShowsItsOwnDescriptionNotTheRates() throws Exception {
        try (SyncedPoiProfile s = new SyncedPoiProfile()) {
            // E4: the server sends the entry's description ("Campervan bays") beside a rate with one of its own.
            ProfileActivity parking = s.open(104);
            LinearLayout spots = parking.findViewById(ResourceIds.llAvailavilityDaysWrapper);
            s.host.runUntil("the parking spots", Onboarding.TIMEOUT, () -> spots.getChildCount() > 0);
            assertEquals("Campervan bays", text(spots, ResourceIds.tvPrice));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
