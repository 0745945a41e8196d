/*
 * Tests the comments page of synced place 101 through SyncedPoiProfile. The test first reads
 * comments and checks that "Write a comment" starts the add-content flow. It then puts the user's
 * own comment on the server, fires the daily poll and reopens the profile. It replaces and deletes
 * that comment through dialogs, and checks that each step queues an outbox item until the next
 * poll sends it. The helpers switch to the comments page and wait for its list, press dialog
 * buttons with a step after each click, filter unsent comment items and find the comments
 * fragment.
 */
package nz.co.zenteto.app_component.profile.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.profile.SyncedPoiProfile;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentFlowActivity;
import nz.co.zenteto.dao.UserInputDao;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.util.AppSettings;

/**
 * Job 24: the comments page of a synced place: comments from the POI database, "Write a comment",
 * and replacing or deleting one's own comment, which queue outbox items that the next poll sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class CommentListFragmentTest {

    @Test
    public void commentsListOwnCommentIsReplacedAndDeletedThroughTheOutbox() throws Exception {
        try (SyncedPoiProfile s = new SyncedPoiProfile()) {
            ListView list = comments(s, s.open(101));
            // Row 0 is the header, so row 1 is the first comment; edit stays hidden on comments
            // not written by this user.
            assertEquals("Windy and crowded in summer.", text(list.getChildAt(1), ResourceIds.tvComment));
            assertEquals(View.GONE, list.getChildAt(1).findViewById(ResourceIds.btEdit).getVisibility());
            ProfileActivity profile = (ProfileActivity) s.host.current();
            View page = page(profile).getView();
            page.findViewById(ResourceIds.btComment).performClick();
            // The write button starts the add-content flow in review mode for place 101.
            Intent review = shadowOf(profile).getNextStartedActivity();
            assertEquals(AddContentFlowActivity.class.getName(), review.getComponent().getClassName());
            assertEquals(AddContentFlowActivity.reviewPoiContentKey, review.getStringExtra(AddContentFlowActivity.EXTRA_CONTENT_TYPE));
            assertEquals(101, ((ProblemReport) review.getParcelableExtra("poi")).getPoiId());

            // The user's own comment arrives by the poll; it can be edited and hides "Write a comment".
            Map<String, Object> own = new HashMap<>();
            own.put("_id", 50L);
            own.put("poi_id", 101L);
            // user_id equal to the app's stored timestamp makes the app treat the comment as the
            // user's own.
            own.put("user_id", AppSettings.getTimestamp(s.context));
            own.put("comment_text_en", "Quiet spot, lovely view.");
            own.put("comment_text_language", "en");
            own.put("rating", 1L);
            // modified is in seconds, so milliseconds are divided by 1000.
            own.put("modified", System.currentTimeMillis() / 1000);
            s.server.putRecord("user_comment", own);
            s.fireDailyPollAlarm();
            UserCommentDao stored = new UserCommentDao(s.context);
            // Three comments means the two synced earlier plus this one.
            s.host.runUntil("my comment", Onboarding.TIMEOUT, () -> stored.getCommentsByPoi(101).size() == 3);
            list = comments(s, profile = s.open(101));
            page = page(profile).getView();
            assertEquals("Quiet spot, lovely view.", text(list.getChildAt(1), ResourceIds.tvComment));
            // Once the user has a comment, the write button hides and the submission info shows
            // the approved text.
            assertEquals(View.GONE, page.findViewById(ResourceIds.btComment).getVisibility());
            assertEquals(s.context.getString(StringResources.comment_approved), text(page, ResourceIds.tvCommentSubmissionInfo));

            View edit = list.getChildAt(1).findViewById(ResourceIds.btEdit);
            assertEquals(View.VISIBLE, edit.getVisibility());
            // The options dialog's positive button is Replace and its negative button is Delete.
            press(s, edit, DialogInterface.BUTTON_POSITIVE, "Replace");
            AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) editor.findViewById(ResourceIds.etComment)).setText("Too windy this time.");
            // The negative rating is queued as -1.
            editor.findViewById(ResourceIds.ratingNegative).performClick();
            editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.host.step();
            press(s, edit, DialogInterface.BUTTON_NEGATIVE, "Delete");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.host.step();

            List<JSONObject> outbox = outbox(s);
            // Replacing queues first and deleting second; a replacement carries no action, while a
            // deletion has action "delete".
            assertEquals(2, outbox.size());
            assertEquals("Too windy this time.", outbox.get(0).getString("comment_text"));
            assertEquals(-1, outbox.get(0).getInt("rating"));
            assertEquals(101, outbox.get(0).getLong("poi_id"));
            assertTrue(outbox.get(0).isNull("action"));
            assertEquals("delete", outbox.get(1).getString("action"));
            assertEquals(101, outbox.get(1).getLong("poi_id"));

            // The next poll sends both; the server drops the comment and the app's copy goes too.
            s.fireDailyPollAlarm();
            // Once both items are sent, the server drops the comment and the next poll's data
            // leaves two stored comments.
            s.host.runUntil("the comment sent and gone", Onboarding.TIMEOUT, () -> stored.getCommentsByPoi(101).size() == 2);
            assertEquals(2, s.server.submissions("user_comment").size());
            assertTrue(outbox(s).isEmpty());
        }
    }

    /** Shows the comments page and waits for its list; the placeholder header is row 0. */
    private static ListView comments(SyncedPoiProfile s, ProfileActivity profile) {
        ((ViewPager) profile.findViewById(ResourceIds.psaPager)).setCurrentItem(1, false);
        ListView list = page(profile).getView().findViewById(ResourceIds.listView);
        // More than one child means the header and at least one comment are laid out.
        s.host.runUntil("the comments", Onboarding.TIMEOUT, () -> list.getAdapter() != null && list.getChildCount() > 1);
        return list;
    }

    /** Taps the edit button and the named button of the options dialog. */
    private static void press(SyncedPoiProfile s, View edit, int button, String label) {
        // A step after each click lets the dialog show and the button's listener run before the
        // next read.
        edit.performClick();
        s.host.step();
        TextView option = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button);
        assertEquals(label, option.getText().toString());
        option.performClick();
        s.host.step();
    }

    private static List<JSONObject> outbox(SyncedPoiProfile s) {
        List<JSONObject> comments = new ArrayList<>();
        for (SyncItem item : new UserInputDao(s.context).getUnsent()) {
            // Only unsent items labelled "comment" are kept, in queue order.
            if (item.getLabel().equals("comment")) comments.add(item.getJson());
        }
        return comments;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Fragment page(ProfileActivity profile) {
        // The comments page is found by type among the activity's fragments; without one the test
        // fails.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentListFragment) return f;
        }
        throw new AssertionError("no comments page");
    }
}
