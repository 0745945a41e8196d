/*
 * Uses the Add tab's review flow. A place is found by name, then a comment and a negative rating
 * are submitted. The review waits in the outbox until the next poll sends it. While it waits, the
 * same place shows an info text instead of a submit button. A place whose category doesn't allow
 * comments appears in the results but can't be picked. searchFromAddTab restarts the flow from the
 * Add tab each time and waits for results.
 */
package nz.co.zenteto.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.userinputs.addcontent.ContributingUser;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;

/** Job 13: a review (comment and rating) picked from the Add tab reaches the backend by the poll. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class ReviewFragmentTest {

    @Test
    public void reviewOfAPlaceFoundByNameIsSentByThePollAndCannotBeGivenTwice() throws Exception {
        try (ContributingUser user = new ContributingUser()) {
            searchFromAddTab(user, "Lake Tekapo");
            user.tapRow(ResourceIds.lvSearchResults, 0);
            user.type(ResourceIds.etComment, "Great view of the stars");
            // The negative rating is sent as -1.
            user.host.click(ResourceIds.ratingNegative);
            user.host.click(ResourceIds.btSubmit);
            // The restart button shows once the review is submitted.
            assertTrue(user.host.describe(), user.isShown(ResourceIds.btRestart));
            user.host.click(ResourceIds.btSubmit);

            // While it waits in the outbox, the same place can't be reviewed again.
            searchFromAddTab(user, "Lake Tekapo");
            // Picks the same place again before any poll, while the first review is still queued.
            user.tapRow(ResourceIds.lvSearchResults, 0);
            // The info text shows because this place already has a review in the outbox.
            assertTrue(user.host.describe(), user.host.describe().contains(user.context.getString(StringResources.comment_submission_info)));
            assertFalse(user.isShown(ResourceIds.btSubmit));

            // The poll sends exactly one review, for place 101.
            List<Map<String, Object>> sent = user.pollAndReceive("user_comment");
            assertEquals(1, sent.size());
            assertEquals(101L, ((Number) sent.get(0).get("poi_id")).longValue());
            assertEquals("Great view of the stars", sent.get(0).get("comment_text"));
            assertEquals(-1L, ((Number) sent.get(0).get("rating")).longValue());
        }
    }

    @Test
    public void placeOfACategoryThatIsNotStickyCannotBePicked() throws Exception {
        try (ContributingUser user = new ContributingUser()) {
            ListView results = searchFromAddTab(user, "Taupo Dump");
            // The row is disabled in the adapter, so the place can't be picked.
            assertFalse(results.getAdapter().isEnabled(0));
            TextView subtitle = results.getAdapter().getView(0, null, results).findViewById(ResourceIds.tvSubText);
            // The row's subtitle carries the no-comment-allowed text.
            assertEquals(user.context.getString(StringResources.no_comment_allowed), subtitle.getText().toString());
        }
    }

    /**
     * Starts the review flow from the Add tab and types the name into the search view. Waits up to
     * Onboarding.TIMEOUT for at least one result before returning the list.
     */
    private static ListView searchFromAddTab(ContributingUser user, String name) {
        user.startFromAddTab(ResourceIds.btAddReview);
        ((SearchView) user.host.current().findViewById(ResourceIds.search)).setQuery(name, false);
        ListView results = user.host.current().findViewById(ResourceIds.lvSearchResults);
        user.host.runUntil("the search results", Onboarding.TIMEOUT, () -> results.getAdapter().getCount() > 0);
        return results;
    }
}
