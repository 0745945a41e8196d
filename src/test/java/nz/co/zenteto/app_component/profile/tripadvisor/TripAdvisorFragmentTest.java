/*
 * Drives the reviews page, the last page of the profile screen's pager, against a local
 * BackendServer. The data hook adds category 48 and place 108 to the server's records.
 * SyncedPoiProfile opens places by id, and tripAdvisorPage moves the pager to its last page and
 * returns the TripAdvisorFragment's view. The fragment fills its views only after its network
 * answer arrives, so each test waits for a visibility change before it asserts. opened clicks a
 * view and reads the VIEW intent that the activity started, so each click is expected to start
 * exactly one activity.
 */
package nz.co.zenteto.app_component.profile.tripadvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.profile.SyncedPoiProfile;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.util.intent.PoiActivityIntent;
import nz.co.zenteto.util.intent.PoiOrigin;
import stubserver.BackendServer;
import stubserver.Json;

/**
 * Job 25: the TripAdvisor page (E11) of places in a sticky category that show TripAdvisor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class TripAdvisorFragmentTest {

    /** The backend makes "Freedom camping" (48) sticky and lets a place without reviews show TripAdvisor. */
    private static void data(BackendServer server) {
        // The record's _id 48 is what place 108 below points at through poi_icon_id and
        // category_major, so both records must keep that id in step.
        Map<String, Object> freedom = new HashMap<>();
        freedom.put("_id", 48L);
        freedom.put("parent__id", 10L);
        freedom.put("menu_icon_id", 48L);
        freedom.put("display", "Freedom");
        freedom.put("display_full", "Freedom camping");
        freedom.put("flags", 10L | 0x200);
        freedom.put("coef", 90L);
        freedom.put("major_color", "#2e7d32");
        server.putRecord("cat", freedom);
        // Place 108 has show_trip_advisor set to 1, but the server holds no reviews for it, and
        // the first test uses that for its error case.
        Map<String, Object> wellington = new HashMap<>();
        wellington.put("_id", 108L);
        wellington.put("poi_icon_id", 48L);
        wellington.put("latitude", -41.2865);
        wellington.put("longitude", 174.7762);
        wellington.put("name", "Wellington Waterfront Camp");
        wellington.put("category_major", 48L);
        wellington.put("show_trip_advisor", 1L);
        server.putRecord("poi", wellington);
    }

    @Test
    public void reviewsOfThePlaceShowWithTheirLinksAndAPlaceWithoutReviewsShowsTheError() throws Exception {
        // Passing data here adds the two extra records for this test only; the second test starts
        // its own server without them.
        try (SyncedPoiProfile s = new SyncedPoiProfile(TripAdvisorFragmentTest::data)) {
            ProfileActivity profile = s.open(101);
            View page = tripAdvisorPage(profile);
            // The summary and rows are filled only after the fragment's request completes, so
            // asserting before wrapperReviews turns visible would read empty views.
            s.host.runUntil("the reviews", Onboarding.TIMEOUT,
                    () -> page.findViewById(ResourceIds.wrapperReviews).getVisibility() == View.VISIBLE);
            assertEquals("Based on 128 reviews", text(page, ResourceIds.tvReviewBased));
            ViewGroup rows = page.findViewById(ResourceIds.listView);
            // Two rows come from the reviews array the server holds for place 101; the second test
            // removes that array and expects zero rows.
            assertEquals(2, rows.getChildCount());
            assertEquals("Best stars ever", text(rows.getChildAt(0), ResourceIds.tvTitle));
            assertEquals("Arrive early, the good spots go fast.", text(rows.getChildAt(1), ResourceIds.tvComment));
            assertTrue(text(rows.getChildAt(0), ResourceIds.tvReviewDate).startsWith("Reviewed "));

            // The all-reviews button and the "Based on" text open the same summary URL, built on
            // the server's base URL and ending in type=tripadvisor. The write button and each
            // row's full-review button share the tripadvisor_review URL.
            String summary = opened(profile, page.findViewById(ResourceIds.btAllReviews));
            assertTrue(summary, summary.startsWith(s.server.baseUrl()) && summary.endsWith("poi_id=101&type=tripadvisor"));
            assertEquals(summary, opened(profile, page.findViewById(ResourceIds.tvReviewBased)));
            assertEquals(View.VISIBLE, page.findViewById(ResourceIds.btComment).getVisibility());
            String write = opened(profile, page.findViewById(ResourceIds.btComment));
            assertTrue(write, write.endsWith("poi_id=101&type=tripadvisor_review"));
            assertEquals(write, opened(profile, rows.getChildAt(0).findViewById(ResourceIds.btFullReview)));

            // No TripAdvisor data for this place: the stand-in answers 404 and the page says so.
            View none = tripAdvisorPage(s.open(108));
            // For place 108 the fragment shows tvError and keeps wrapperReviews gone, rather than
            // showing an empty list.
            s.host.runUntil("the error", Onboarding.TIMEOUT,
                    () -> none.findViewById(ResourceIds.tvError).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, none.findViewById(ResourceIds.wrapperReviews).getVisibility());
        }
    }

    /**
     * Builds its own backend data instead of using SyncedPoiProfile, because the shared data has
     * to be changed before the server is started on it.
     */
    @Test
    public void summaryWithoutAReviewsArrayShowsTheSummaryWithNoRows() throws Exception {
        // The backend answers the place's TripAdvisor summary without a "reviews" array.
        Map<String, Object> data = Json.obj(Json.parse(Files.readString(Paths.get("stubs/server/data/backend.json"))));
        // Removes only the reviews array from place 101's tripadvisor entry; the summary fields,
        // such as the 128 review count, stay, so the page must show the summary with no rows.
        Json.obj(Json.obj(data.get("tripadvisor")).get("101")).remove("reviews");
        // The changed JSON is written under target as backend.json, and that directory is handed
        // to BackendServer.start as its data directory.
        Path dir = Files.createDirectories(Paths.get("target/tripadvisor-no-reviews"));
        Files.writeString(dir.resolve("backend.json"), Json.write(data));
        BackendServer server = BackendServer.start(0, dir);
        // ApiUrls takes the backend address from this property, so it is set before AppHost
        // starts. It is cleared in finally, so later tests are not pointed at a stopped server.
        System.setProperty(ApiUrls.BACKEND_PROPERTY, server.baseUrl());
        try {
            AppHost host = new AppHost();
            ReturningUser.launchToMainScreen(host);
            ReturningUser.syncPois(host);
            host.current().startActivity(new PoiActivityIntent(host.current(), 101, PoiOrigin.LIST));
            // Opening the place starts ProfileActivity through an intent, so the test waits until
            // it is the current activity before casting it.
            host.runUntil("the profile", Onboarding.TIMEOUT, () -> host.current() instanceof ProfileActivity);
            View page = tripAdvisorPage((ProfileActivity) host.current());
            host.runUntil("the summary", Onboarding.TIMEOUT,
                    () -> page.findViewById(ResourceIds.wrapperReviews).getVisibility() == View.VISIBLE);
            assertEquals("Based on 128 reviews", text(page, ResourceIds.tvReviewBased));
            assertEquals(0, ((ViewGroup) page.findViewById(ResourceIds.listView)).getChildCount());
        } finally {
            System.clearProperty(ApiUrls.BACKEND_PROPERTY);
            server.stop();
        }
    }

    /**
     * Checks that the last page is titled TRIPADVISOR REVIEWS and selects it without smooth
     * scrolling, then scans the activity's fragments. If no TripAdvisorFragment has been created
     * for that page, the AssertionError fires.
     */
    private static View tripAdvisorPage(ProfileActivity profile) {
        ViewPager pager = profile.findViewById(ResourceIds.psaPager);
        assertEquals("TRIPADVISOR REVIEWS", pager.getAdapter().getPageTitle(pager.getAdapter().getCount() - 1).toString());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof TripAdvisorFragment) return f.getView();
        }
        throw new AssertionError("no TripAdvisor page");
    }

    /**
     * Clicks the view, then takes the next activity the profile started; that intent must be
     * ACTION_VIEW, and its data string, the URL, is returned. Each call consumes one started
     * intent, so the calls compare in order.
     */
    private static String opened(ProfileActivity profile, View link) {
        link.performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Reads the text of the TextView with this id under parent; an id that is missing or not a
     * TextView fails with an exception.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
