/*
 * Tests booking a stay from a place's profile, from the offer list through the date picker and
 * checkout page to the stored booking. Each test gets a fresh server from the StandInBackend rule
 * and a fresh AppHost. The public static helpers form a chain that other tests reuse:
 * signInAndSync, then openBookingPage, pickDates and tapBookNow, then cancelUnpaidPage or
 * completePaidPage, each waiting on host.current() before acting. Robolectric's WebView runs no
 * JavaScript, so the tests fetch the checkout page over HTTP and call the page's bridge methods
 * themselves.
 */
package nz.co.zenteto.app_component.profile.booking.ui;

import static nz.co.zenteto.app_component.navigation.tabs.ExploreFragmentTest.fromPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.profile.booking.model.BookingDetails;
import nz.co.zenteto.app_component.profile.booking.model.BookingType;
import nz.co.zenteto.dao.BookingDao;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.util.AppSettings;
import stubserver.BackendServer;

/** Job 26: booking a stay from a place's profile, from the overview to the stored booking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class PoiBookingFragmentTest {

    /**
     * Bound passed to every runUntil wait in these helpers.
     */
    public static final long TIMEOUT = 20_000;
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule public final StandInBackend backend = new StandInBackend();
    private BackendServer server;
    private AppHost host;

    @Before
    public void newProcess() {
        server = backend.server();
        host = new AppHost();
    }

    @Test
    public void stayIsBookedOnlyForAllowedDatesAndStoredOnlyOncePaid() throws Exception {
        signInAndSync(host);
        openBookingPage(host, 102);
        // Place 102 offers three booking options.
        assertEquals(3, bookingRows(host).getAdapter().getItemCount());

        // Powered site: 1 to 7 nights, 2 sites, closed on day 5 from today.
        List<TextView> days = pickDates(host, "Powered site");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View bookNow = picker.getButton(DialogInterface.BUTTON_POSITIVE);
        // Day 5 is closed, so tapping it selects nothing and the dates text stays empty.
        days.get(5).performClick();
        assertEquals("", ((TextView) picker.findViewById(ResourceIds.tvDates)).getText().toString());
        days.get(6).performClick();
        days.get(14).performClick();
        // Days 6 to 14 are 8 nights, one over the 7-night limit, so Book now is disabled.
        assertFalse("8 nights are over the maximum", bookNow.isEnabled());
        // Tapping day 6 again starts a new range; 6 to 8 is 2 nights, within 1 to 7.
        days.get(6).performClick();
        days.get(8).performClick();
        tapBookNow();

        // The billing service answers unpaid: the page cancels and nothing is stored.
        long order = cancelUnpaidPage(host, server);
        assertTrue(new BookingDao(context).getAll().isEmpty());

        // Paid at the billing service: the same dates lead to the same order, now paid.
        assertTrue(server.markPaid(order));
        openBookingPage(host, 102);
        days = pickDates(host, "Powered site");
        days.get(6).performClick();
        days.get(8).performClick();
        tapBookNow();
        // A result the app can't read comes, as every bridge call does, on a thread of its own.
        host.runUntil("the booking page", TIMEOUT, () -> host.current() instanceof BookingWebViewActivity);
        fromPage(bookingBridge(host), "paymentSuccessful", "not json");
        // One step lets the posted result run on the main thread before the error text is checked.
        host.step();
        assertTrue(host.describe().contains(context.getString(StringResources.error_booking_final)));
        completePaidPage(host, server);

        List<BookingDetails> stored = new BookingDao(context).getAll();
        assertEquals(1, stored.size());
        assertEquals(order, stored.get(0).getOrderId());
        assertEquals(BookingType.ACCOMMODATION, stored.get(0).getType());
        assertEquals("Powered site", stored.get(0).getRoomTypeName());
        // Two nights span 2 × 86,400,000 = 172,800,000 ms; minus 4 hours (14,400,000 ms) the
        // stored leave date is 158,400,000 ms, 44 hours, after arrival.
        assertEquals(2 * 86_400_000L - 4 * 3_600_000L,
                stored.get(0).getLeaveDate().getTime() - stored.get(0).getArrivalDate().getTime());
    }

    @Test
    public void placeTheBookingServiceRefusesShowsTheErrorAndNoOffers() {
        // The place is put on the server before the sync, so the app knows it; its offers request
        // is expected to fail with a 404 in the error text.
        server.putRecord("poi", Map.of("_id", 190L, "name", "Closed Camp", "poi_icon_id", 51L, "category_major", 51L,
                "latitude", -38.2, "longitude", 176.3, "country_id", 1L, "show_mobile_bookings", 1L));
        signInAndSync(host);
        openBookingTab(host, 190);
        // The error view shares a parent with the offer list.
        TextView error = ((View) bookingRows(host).getParent()).findViewById(ResourceIds.tvError);
        host.runUntil("the error", TIMEOUT, () -> error.getVisibility() == View.VISIBLE);

        assertTrue(error.getText().toString(), error.getText().toString().contains("404"));
        assertEquals(0, bookingRows(host).getAdapter().getItemCount());
    }

    /** Signs in and syncs the places from the server as the drawer's sync row does. */
    public static void signInAndSync(AppHost host) {
        Context context = RuntimeEnvironment.getApplication();
        ReturningUser.launchToMainScreen(host);
        host.click(ResourceIds.syncLayout);
        // The stored last-poll time becomes positive only after a completed poll, which marks the
        // sync as done.
        host.runUntil("the poll", TIMEOUT, () -> AppSettings.getLastPollTime(context) > 0);
    }

    /** Opens the place's booking page and waits for its offers. */
    public static void openBookingPage(AppHost host, long poiId) {
        // Offers load asynchronously; the wait also needs laid-out children because bookingRow
        // reads rows from the view, and bookingRows may be null before the page's view exists.
        openBookingTab(host, poiId);
        host.runUntil("the bookings", TIMEOUT, () -> bookingRows(host) != null
                && bookingRows(host).getAdapter().getItemCount() > 0 && bookingRows(host).getChildCount() > 0);
    }

    /** Opens the place as the explore feed does and turns to its booking page. */
    private static void openBookingTab(AppHost host, long poiId) {
        // The explicit intent carries the place id and an "explore" origin.
        host.current().startActivity(new Intent(host.current(), ProfileActivity.class)
                .putExtra("poiId", poiId).putExtra("origin", "explore"));
        // Page 1 is the booking page; setCurrentItem without smooth scrolling switches at once.
        host.runUntil("the profile", TIMEOUT, () -> host.current() instanceof ProfileActivity);
        ((ViewPager) host.current().findViewById(ResourceIds.psaPager)).setCurrentItem(1, false);
    }

    private static RecyclerView bookingRows(AppHost host) {
        return host.current().findViewById(ResourceIds.booking_accomodation_type_wrapper);
    }

    /** The list row of the named offer, scrolled to as a person would. */
    private static View bookingRow(AppHost host, String name) {
        RecyclerView rows = bookingRows(host);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            rows.scrollToPosition(position);
            host.step();
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (((TextView) row.findViewById(ResourceIds.tvName)).getText().toString().equals(name)) {
                    return row;
                }
            }
        }
        throw new AssertionError("No row " + name);
    }

    /** Taps "Select nights" / "Choose date" on the named row; returns the picker's day cells from today on. */
    public static List<TextView> pickDates(AppHost host, String name) {
        bookingRow(host, name).findViewById(ResourceIds.bookingOther).performClick();
        host.runUntil("the date picker", TIMEOUT,
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(ResourceIds.calendar_view) != null);
        // Cells are gathered in layout order and leading disabled days are dropped, so index 0 is
        // the first day that can be picked; if none were enabled, get(0) would throw.
        List<TextView> cells = new ArrayList<>();
        collectDays(ShadowDialog.getLatestDialog().findViewById(ResourceIds.calendar_view), cells);
        while (!cells.get(0).isEnabled()) {
            cells.remove(0);
        }
        return cells;
    }

    private static void collectDays(View view, List<TextView> cells) {
        // Day cells hold digits, optionally followed by a newline and more text, e.g. "14" or "14"
        // then a second line; other text views are skipped.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d+(\\n.*)?")) {
            cells.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDays(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    public static void tapBookNow() {
        View bookNow = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // The check comes first because performClick still calls a click listener on a disabled
        // view.
        assertTrue("Book now is enabled", bookNow.isEnabled());
        bookNow.performClick();
    }

    /** The page of an unpaid order calls paymentCanceled(); returns the order. */
    public static long cancelUnpaidPage(AppHost host, BackendServer server) throws Exception {
        // An unpaid order's page carries the UNPAID marker.
        assertTrue(openedBookingPage(host, server).contains("content=\"UNPAID\""));
        bookingBridge(host).paymentCanceled();
        host.step();
        assertTrue(host.current().isFinishing());
        // The last id in orderIds is the order just created.
        return server.orderIds().get(server.orderIds().size() - 1);
    }

    /** The page of a paid order calls paymentSuccessful(json) with the order's result. */
    public static void completePaidPage(AppHost host, BackendServer server) throws Exception {
        String page = openedBookingPage(host, server);
        // The non-greedy pattern captures the object literal assigned to RESULT, up to the first
        // "});" and newline.
        Matcher result = Pattern.compile("var RESULT = (\\{.*?\\});\n").matcher(page);
        assertTrue(page, result.find());
        bookingBridge(host).paymentSuccessful(result.group(1));
        host.step();
        assertTrue(host.current().isFinishing());
        // A successful payment finishes the page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(host.current()).getResultCode());
    }

    /** Runs until the booking page shows and fetches what its web view loaded. */
    private static String openedBookingPage(AppHost host, BackendServer server) throws Exception {
        host.runUntil("the booking page", TIMEOUT, () -> host.current() instanceof BookingWebViewActivity);
        String url = shadowOf((WebView) host.current().findViewById(ResourceIds.wvContent)).getLastLoadedUrl();
        // The web view must have loaded the server's checkout path; the page is then fetched over
        // a real HTTP connection and read as UTF-8.
        assertTrue(url, url.startsWith(server.baseUrl() + "/api-v1/bookings/checkout?"));
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The object the page reaches as window.GeoZone (Robolectric's WebView runs no JavaScript). */
    private static BookingWebViewActivity.BookingJsBridge bookingBridge(AppHost host) {
        // The activity registers its bridge on the web view under this name; the shadow hands back
        // that object.
        Object bridge = shadowOf((WebView) host.current().findViewById(ResourceIds.wvContent))
                .getJavascriptInterface("GeoZone");
        assertNotNull(bridge);
        return (BookingWebViewActivity.BookingJsBridge) bridge;
    }
}
