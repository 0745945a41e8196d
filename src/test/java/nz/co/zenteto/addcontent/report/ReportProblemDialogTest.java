package nz.co.zenteto.addcontent.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.userinputs.addcontent.ContributingUser;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.util.intent.PoiActivityIntent;
import nz.co.zenteto.util.intent.PoiOrigin;

/** Job 17: "doesn't appear to be here" on a place's profile sends a problem report with the person's words. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class ReportProblemDialogTest {

    @Test
    public void placeReportedAsNotHereIsSentWithTheComment() throws Exception {
        try (ContributingUser user = new ContributingUser()) {
            AppHost host = user.host;
            // The profile of POI 101 opens through a PoiActivityIntent started from the main
            // screen.
            user.main.startActivity(new PoiActivityIntent(user.main, 101, PoiOrigin.LIST));
            host.runUntil("the profile", Onboarding.TIMEOUT, () -> host.current() instanceof ProfileActivity);
            host.click(ResourceIds.btReportProblem);

            Dialog options = ShadowDialog.getLatestDialog();
            ListView list = options.findViewById(ResourceIds.lvList);
            String notHere = user.context.getString(StringResources.doesnt_appear_to_be_here);
            // The option is found by its localized string rather than a fixed position, and the
            // loop keeps the last matching row.
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (notHere.equals(list.getAdapter().getItem(i))) position = i;
            }
            // The row index also serves as the item id passed to the click.
            list.performItemClick(null, position, position);
            host.step();

            AlertDialog tellUsMore = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) tellUsMore.findViewById(ResourceIds.etInput)).setText("The gate is locked and the sign is gone");
            tellUsMore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.step();
            // The describe output is used as the failure message, so a failed check shows what was
            // on screen.
            assertTrue(host.describe(), host.describe().contains(user.context.getString(StringResources.contribution_approval)));

            // pollAndReceive returns the records of the "problem" kind that the backend received;
            // exactly one is expected.
            List<Map<String, Object>> sent = user.pollAndReceive("problem");
            assertEquals(1, sent.size());
            // JSON numbers may arrive as Integer or Long, so they are compared through
            // Number.longValue; here 101 becomes 101L.
            assertEquals(101L, ((Number) sent.get(0).get("poi_id")).longValue());
            assertEquals("not_here", sent.get(0).get("problem"));
            assertEquals("The gate is locked and the sign is gone", sent.get(0).get("comment"));
        }
    }
}
