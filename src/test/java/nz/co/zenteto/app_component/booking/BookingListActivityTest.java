/*
 * Robolectric tests of the bookings list, reusing the booking helpers of PoiBookingFragmentTest.
 * Each test signs in and syncs, then books the glowworm tour at POI 106 twice: the first visit is
 * cancelled and then marked paid on the server, and the second is completed as paid. One test
 * follows a row to its details and receipt. The other removes the place on the server, lets the
 * daily alarm's poll drop it, and checks the row's fallback values.
 */
package nz.co.zenteto.app_component.booking;

import static nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragmentTest.TIMEOUT;
import static nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragmentTest.cancelUnpaidPage;
import static nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragmentTest.completePaidPage;
import static nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragmentTest.openBookingPage;
import static nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragmentTest.pickDates;
import static nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragmentTest.signInAndSync;
import static nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragmentTest.tapBookNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.midnight_alarm.UserEventAlarmReceiver;
import nz.co.zenteto.ui.webview.GenericWebViewActivity;
import stubserver.BackendServer;

/** Job 27: my bookings, their details and receipt, after an activity was booked and paid (Job 26). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class BookingListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule public final StandInBackend backend = new StandInBackend();
    private BackendServer server;
    private AppHost host;

    /**
     * Each test gets a fresh AppHost and the current server, so no screen state carries over
     * between tests.
     */
    @Before
    public void newProcess() {
        server = backend.server();
        host = new AppHost();
    }

    @Test
    public void paidActivityIsListedWithItsDetailsAndReceipt() throws Exception {
        signInAndSync(host);
        host.click(ResourceIds.menuBooking);
        host.runUntil("my bookings", TIMEOUT, () -> host.current() instanceof BookingListActivity);
        TextView info = host.current().findViewById(ResourceIds.tvDealInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        // Before any booking, the list shows only the info text with the no_purchased_bookings
        // message.
        assertEquals(context.getString(StringResources.no_purchased_bookings), info.getText().toString());

        // A glowworm tour on the day after tomorrow: the first visit is unpaid, the second paid.
        openBookingPage(host, 106);
        pickDates(host, "Glowworm cave tour").get(2).performClick();
        tapBookNow();
        // cancelUnpaidPage returns the order id of the first visit, and marking that order paid on
        // the server must succeed.
        long order = cancelUnpaidPage(host, server);
        assertTrue(server.markPaid(order));
        openBookingPage(host, 106);
        pickDates(host, "Glowworm cave tour").get(2).performClick();
        tapBookNow();
        completePaidPage(host, server);

        openMyBookings();
        assertEquals(View.GONE, host.current().findViewById(ResourceIds.tvDealInfo).getVisibility());
        RecyclerView rows = host.current().findViewById(ResourceIds.lvDealList);
        // Exactly one row is listed after the two visits.
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        host.runUntil("the booking", TIMEOUT, () -> host.current() instanceof BookingDetailsAktivity);

        assertEquals("Waitomo Glowworm Tours", text(ResourceIds.psaTitleTv));
        assertEquals("Glowworm cave tour", text(ResourceIds.type_tv));
        // The date label shows the plain date string, and the departure wrapper is hidden for this
        // activity.
        assertEquals(context.getString(StringResources.date), text(ResourceIds.textView8));
        assertEquals(View.GONE, host.current().findViewById(ResourceIds.wrapper_depature).getVisibility());

        host.click(ResourceIds.btReceipt);
        host.runUntil("the receipt", TIMEOUT, () -> host.current() instanceof GenericWebViewActivity);
        String url = shadowOf((WebView) host.current().findViewById(ResourceIds.wvContent)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/api-v1/bookings/receipt?order_id=" + order));
        assertTrue(url, url.endsWith("&standalone=true"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("(paid)"));
        }
    }

    @Test
    public void bookingOfAPlaceTheServerRemovedShowsNoCategoryIcon() throws Exception {
        signInAndSync(host);
        openBookingPage(host, 106);
        pickDates(host, "Glowworm cave tour").get(2).performClick();
        tapBookNow();
        assertTrue(server.markPaid(cancelUnpaidPage(host, server)));
        openBookingPage(host, 106);
        pickDates(host, "Glowworm cave tour").get(2).performClick();
        tapBookNow();
        completePaidPage(host, server);

        // The backend removes the booked place; the app's next poll (its daily alarm) drops it.
        assertTrue(server.deleteRecord("poi", 106));
        ReturningUser.fireAlarm(host, UserEventAlarmReceiver.class);
        // The test waits until the local database has no POI 106 before opening the list.
        host.runUntil("the place removed", TIMEOUT, () -> new PoiDao2(context).getPoi(106) == null);
        openMyBookings();
        View row = ((RecyclerView) host.current().findViewById(ResourceIds.lvDealList)).getChildAt(0);
        // With the place gone, the row falls back to "NA" as its subtitle and hides the category
        // icon as INVISIBLE, which keeps its layout space, rather than GONE.
        assertEquals("NA", ((TextView) row.findViewById(ResourceIds.subtitle_tv)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(ResourceIds.ivCategroyIcon).getVisibility());
    }

    /** Opens "My bookings" as the drawer does. */
    private void openMyBookings() {
        // The list is started from whatever screen is current with an explicit intent, then waited
        // for like any other screen.
        host.current().startActivity(new Intent(host.current(), BookingListActivity.class));
        host.runUntil("my bookings", TIMEOUT, () -> host.current() instanceof BookingListActivity);
    }

    private String text(int id) {
        // The view is looked up by id on the current screen, so this must be called while the
        // booking details are in front.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
