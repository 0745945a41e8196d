package nz.co.zenteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.bralazo.MainActivity;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.app_component.profile.booking.ui.BookingWebViewActivity;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.util.AppSettings;

/** The start: registration, the POI database install, the terms, the walkthrough, the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class StartFlowTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void newUserIsRegisteredGetsThePoiDatabaseAndGoesThroughTermsAndWalkthroughToTheTabs() {
        Onboarding.launchToTerms(host);

        // The stored timestamp serves as the user id. It is positive after registration, and the
        // server's session key for it is the one the app stored.
        long userId = AppSettings.getTimestamp(context);
        assertTrue(userId > 0);
        assertEquals(backend.server().sessionKey(userId), AppSettings.getUserSessionKey(context));
        // Installing the POI database stores the version from the dbVersion integer resource.
        assertEquals(context.getResources().getInteger(IntegerIds.dbVersion), AppSettings.getDbVersion(context));
        new StatusDao(context).getStatus();
        assertFalse(AppSettings.isTermsVersionCurrent(context));

        Onboarding.acceptTerms(host);
        assertTrue(AppSettings.isTermsVersionCurrent(context));

        Onboarding.finishWalkthrough(host);
        assertEquals(AppSettings.getWalkthroughVersion(context), AppSettings.getWalkthroughVersionSeen(context));
        // Finishing the walkthrough leaves fine location permission granted and the five-tab
        // bottom navigation on screen, with "Deals" among the described views.
        assertEquals(PackageManager.PERMISSION_GRANTED,
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        Menu tabs = ((BottomNavigationView) host.current().findViewById(ResourceIds.bottom_navigation)).getMenu();
        assertEquals(5, tabs.size());
        assertTrue(host.describe().contains("Deals"));
    }

    @Test
    public void returningUserGoesFromTheLauncherStraightToTheMainScreen() {
        // Marking the current terms and walkthrough versions as seen before launch lets the
        // launcher skip both screens.
        AppSettings.setTermsVersion(context, AppSettings.getTermsVersionNumber(context));
        AppSettings.setWalkthroughVersionSeen(context, AppSettings.getWalkthroughVersion(context));

        host.launch(MainActivity.class);
        // runUntil keeps stepping the app until the condition holds or Onboarding.TIMEOUT passes;
        // the label describes what is being waited for.
        host.runUntil("the main screen", Onboarding.TIMEOUT, () -> host.current() instanceof BottomNavigationActivity);

        assertTrue(AppSettings.isSignedIn(context));
    }

    @Test
    public void aUserWhoHasPolledReachesTheMainScreenAfterTheAppUpdateReplacesThePoiDatabase() {
        ReturningUser.launchToMainScreen(host);
        ReturningUser.syncPois(host);
        // The updated app ships a newer POI database than the one installed.
        AppSettings.setDbVersion(context, AppSettings.getDbVersion(context) - 1);

        // This second launch replaces the database. Afterwards its version matches the resource
        // again, and the synced data is not counted as stale.
        ReturningUser.launchToMainScreen(host);

        assertEquals(context.getResources().getInteger(IntegerIds.dbVersion), AppSettings.getDbVersion(context));
        assertFalse(SyncService.isDataStale(context));
    }

    @Test
    public void registrationThatCannotReachTheServerShowsTheErrorDialog() throws Exception {
        // Binding port 0 takes a free local port. Closing the socket at the end of the try leaves
        // nothing listening there, so the backend URL points at a port that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(ApiUrls.BACKEND_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        host.launch(MainActivity.class);
        host.runUntil("the registration error", Onboarding.TIMEOUT,
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The error dialog shows the registration_error text, the user stays signed out, and the
        // launcher stays in front.
        assertTrue(host.describe().contains(context.getString(StringResources.registration_error)));
        assertFalse(AppSettings.isSignedIn(context));
        assertTrue(host.current() instanceof MainActivity);

        // "Contact Us" opens the mail app; back in the app, the dialog waits again
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Leaving the app and returning runs the pause and resume path, and the latest dialog must
        // still be showing afterwards.
        host.leaveApp();
        host.returnToApp();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLauncherIntentNamingAScreenThatNoNotificationOpensGoesToTheMainScreen() {
        AppSettings.setTermsVersion(context, AppSettings.getTermsVersionNumber(context));
        AppSettings.setWalkthroughVersionSeen(context, AppSettings.getWalkthroughVersion(context));
        Bundle extras = new Bundle();
        // The extra names an activity class as if a notification had started the launcher. The
        // start must still end on the main screen.
        extras.putString("from_notification_start_class", BookingWebViewActivity.class.getName());

        host.launch(MainActivity.class, extras);
        host.runUntil("the main screen", Onboarding.TIMEOUT, () -> host.current() instanceof BottomNavigationActivity);
    }

    @Test
    public void withoutNetworkTheRegisterErrorPanelShows() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline before launch.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        host.launch(MainActivity.class);
        // One step is enough for the launcher to show the register-error panel and hide the
        // loading panel.
        host.step();

        assertEquals(View.VISIBLE, host.current().findViewById(ResourceIds.lwrapperRegisterError).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(ResourceIds.wrapperLoading).getVisibility());
    }
}
