/*
 * Exercises the poll end to end. Each test starts a BackendServer on a data directory, points the
 * app at it through a system property and launches a returning user. It then fires the poll alarm,
 * or calls SyncService directly, and inspects the local DAOs and the submissions the server
 * recorded. The update id stored in StatusDao marks progress: it equals server.updateId() once
 * every change has arrived, and it stays 0 when a poll is refused. stopBackend clears the property
 * and stops the server after each test, so each test can choose its own data.
 */
package nz.co.zenteto.data_and_sync.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.app_component.profile.comment.UserCommentDao;
import nz.co.zenteto.dao.CategoryDao;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.dao.SuggestionDao;
import nz.co.zenteto.dao.UserInputDao;
import nz.co.zenteto.data_and_sync.entity.outbox.CommentSync;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.util.AppSettings;
import stubserver.BackendServer;

/** The poll: the outbox goes to the server and the server's changes land in the POI database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class SyncServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private AppHost host;

    /**
     * A returning user (who last left the app an hour ago) with the app in the foreground, as
     * AppStateObserver records it, on the main screen: the POI database installed, the poll alarm set.
     */
    private void startApp(Path data) throws Exception {
        // The property is set before AppHost is created, so the app's calls reach this server.
        server = BackendServer.start(0, data);
        System.setProperty(ApiUrls.BACKEND_PROPERTY, server.baseUrl());
        host = new AppHost();
        // Recorded before the launch, so the app starts as a user who left an hour ago.
        ReturningUser.leftTheAppAnHourAgo();
        ReturningUser.launchToMainScreen(host);
    }

    @After
    public void stopBackend() {
        System.clearProperty(ApiUrls.BACKEND_PROPERTY);
        // server stays null if startApp was never reached, so it is only stopped when present.
        if (server != null) {
            server.stop();
        }
    }

    /** A comment queued as the comment dialog queues it. */
    private void queueComment(long poiId, String text) throws Exception {
        // Built with rating 1 and ACTION_ADD_OR_REPLACE, serialized to JSON and put in the outbox
        // as a "comment" item keyed by the POI id; only a poll sends it.
        CommentSync comment = new CommentSync();
        comment.setCommentTextEn(text);
        comment.setRating(1);
        comment.setPoiId(poiId);
        comment.setAction(CommentSync.ACTION_ADD_OR_REPLACE);
        new UserInputDao(app).insertEntry(new SyncItem(comment.toJson(app), "comment", poiId));
    }

    /** The alarm manager fires the app's poll alarm; the host runs the queued poll. */
    private void firePollAlarm() {
        ReturningUser.fireAlarm(host, PollWakefulReceiver.class);
    }

    private long updateId() {
        return new StatusDao(app).getStatus().getUpdateId();
    }

    @Test
    public void pollAlarmUploadsTheOutboxAndStoresTheServersChanges() throws Exception {
        startApp(Paths.get("stubs/server/data"));
        queueComment(101, "Woke up to a frosty lake");

        firePollAlarm();
        // The test waits until the local update id equals the server's, which shows that every
        // change has been stored before the checks run.
        host.runUntil("the poll", Onboarding.TIMEOUT, () -> updateId() == server.updateId());

        // The queued comment reaches the server's user_comment submissions and stays local, marked
        // sent. The server's places, categories, comments, suggestions and deals land locally, and
        // deal 3 must be absent because it has ended.
        assertEquals("Woke up to a frosty lake", server.submissions("user_comment").get(0).get("comment_text"));
        assertTrue("a sent comment is kept, marked sent", new UserInputDao(app).getCommentForPoi(101).isSent());
        assertEquals("Lake Tekapo Lakefront Camp", new PoiDao2(app).getPoi(101).getName());
        assertNotNull(new CategoryDao(app).getCategoryById(48));
        assertTrue(new UserCommentDao(app).existsForUserAndPoi(AppSettings.getTimestamp(app), 101));
        assertEquals(2, new SuggestionDao(app).getActive().size());
        assertNotNull(new DealDao(app).findById(1));
        assertNull("an ended deal is not kept", new DealDao(app).findById(3));
        assertTrue(AppSettings.getLastPollTime(app) > 0);
    }

    @Test
    public void aFullBufferIsPolledAgainUntilEveryChangeHasArrived() throws Exception {
        // Copies the backend data into a temp directory with poll_page_size cut from 500 to 4, so
        // places 101 to 108 arrive over several pages. If the spacing in the file differs, replace
        // changes nothing and the page size stays 500.
        Path data = Files.createTempDirectory("backend");
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/backend.json")), StandardCharsets.UTF_8);
        Files.write(data.resolve("backend.json"),
                json.replace("\"poll_page_size\": 500", "\"poll_page_size\": 4").getBytes(StandardCharsets.UTF_8));
        startApp(data);

        // There is no runUntil here: the assertions expect every page to be fetched by the time
        // fireAlarm returns.
        firePollAlarm();

        assertEquals(server.updateId(), updateId());
        for (long poiId = 101; poiId <= 108; poiId++) {
            assertNotNull("POI " + poiId, new PoiDao2(app).getPoi(poiId));
        }
    }

    @Test
    public void aRefusedPollKeepsTheOutboxAndTheUpdateIdForTheNextPoll() throws Exception {
        startApp(Paths.get("stubs/server/data"));
        queueComment(102, "Hot pools next door");
        // The real key is saved so it can be restored; the value "expired" makes the server refuse
        // the poll.
        String sessionKey = AppSettings.getUserSessionKey(app);
        AppSettings.setUserSessionKey(app, "expired");

        firePollAlarm();

        // A refused poll leaves the comment unsent, the update id and last poll time at 0, and
        // place 102 not synced, so the next poll starts from the same point.
        assertFalse(new UserInputDao(app).getCommentForPoi(102).isSent());
        assertEquals(0, updateId());
        assertEquals(0, AppSettings.getLastPollTime(app));
        assertNull(new PoiDao2(app).getPoi(102));

        AppSettings.setUserSessionKey(app, sessionKey);
        // With the key restored, one poll sends the comment exactly once and catches up to the
        // server's update id.
        firePollAlarm();

        assertEquals(server.updateId(), updateId());
        assertEquals(1, server.submissions("user_comment").size());
        assertTrue(new UserInputDao(app).getCommentForPoi(102).isSent());
    }

    @Test
    public void aQueuedPollWithoutALocationDoesNotReuseTheLocationOfTheWorkBeforeIt() throws Exception {
        startApp(Paths.get("stubs/server/data"));
        // Two syncs queued back to back for one service: the first from Hobart, far from every
        // deal; the second with no location (no location access, so no network fix either).
        Location hobart = new Location("fused");
        hobart.setLatitude(-42.8821);
        hobart.setLongitude(147.3272);
        // Builds the service and calls it directly, so both pieces of work run on one instance;
        // that is where a location from the first call could carry into the second.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        service.onHandleWork(new Intent(app, SyncService.class)
                .putExtra("POLL_REASON", "MANUAL").putExtra("CURRENT_LOCATION", hobart));
        // From Hobart no deal is in range of place 102, which shows the location filter. The
        // second call has no location extra and must get the one current deal.
        assertTrue(new DealDao(app).findInRangeByPoi(102).isEmpty());
        service.onHandleWork(new Intent(app, SyncService.class).putExtra("POLL_REASON", "MANUAL"));

        assertEquals("a poll without a location gets every current deal", 1,
                new DealDao(app).findInRangeByPoi(102).size());
    }
}
