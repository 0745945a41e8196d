/*
 * Robolectric tests that open a synced place's profile the way the app's lists do and check what a
 * user sees and can start from it. SyncedPoiProfile launches a returning user to the main screen
 * with places polled from the backend; its open(id) starts ProfileActivity and waits until that
 * activity is current. Each test clicks buttons, menu items and icons, then reads back visible
 * views, the latest toast, or the next started intent through Robolectric shadows. The started
 * helper pairs one click with the intent it launched and checks that intent's action.
 */
package nz.co.zenteto.app_component.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.deals.NearbyDeals;
import nz.co.zenteto.app_component.profile.gallery.GalleryImage;
import nz.co.zenteto.app_component.profile.gallery.ImageGalleryActivity;
import nz.co.zenteto.dao.FavouriteDao;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.ReturningUser;

/** Job 22: the profile of a synced place, opened as the app's lists open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class ProfileActivityTest {

    @Test
    public void syncedPlaceShowsDetailsContactActionsFavouriteToggleAndPhotoGallery() throws Exception {
        // Try-with-resources closes the helper, which clears the backend URL property and stops
        // the server even when an assertion fails.
        try (SyncedPoiProfile s = new SyncedPoiProfile()) {
            ProfileActivity profile = s.open(102);
            // describe() gives the current screen as text; passing it as the assertion message
            // shows the whole screen on failure.
            String screen = s.host.describe();
            assertTrue(screen, screen.contains("Rotorua Lakeside Holiday Park"));
            assertTrue(screen, screen.contains("Powered sites from $45") && screen.contains("54 Lake Road, Rotorua"));
            ViewPager pages = profile.findViewById(ResourceIds.psaPager);
            // The three page titles are joined and upper-cased, so the check holds whatever case
            // the tab labels use; positions 0 to 2 must be Details, Booking, Comments in that
            // order.
            assertEquals("DETAILS BOOKING COMMENTS", (pages.getAdapter().getPageTitle(0) + " "
                    + pages.getAdapter().getPageTitle(1) + " " + pages.getAdapter().getPageTitle(2)).toUpperCase());

            // No dialer on the device: a toast says so and nothing starts; with one, it dials.
            profile.findViewById(ResourceIds.btPhone).performClick();
            // Nothing resolves ACTION_DIAL yet, so the click must start no activity and only show
            // the toast.
            assertNull(shadowOf(profile).getNextStartedActivity());
            assertEquals(s.context.getString(StringResources.call_not_supported), ShadowToast.getTextOfLatestToast());
            Uri tel = Uri.fromParts("tel", "+64 7 000 0001", null);
            ResolveInfo dialer = new ResolveInfo();
            dialer.activityInfo = new ActivityInfo();
            dialer.activityInfo.packageName = "com.example.dialer";
            dialer.activityInfo.name = "Dialer";
            // The registered intent has to match the one the profile builds, with the same action
            // and tel data, or the package manager still finds no dialer.
            shadowOf(s.context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, tel), dialer);
            assertEquals(tel, started(profile, ResourceIds.btPhone, Intent.ACTION_DIAL).getData());

            // Email goes through a chooser, so the mailto intent itself is the chooser's
            // EXTRA_INTENT.
            Intent email = started(profile, ResourceIds.btEmail, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("mailto", email.getScheme());
            // For a mailto URI the scheme-specific part is the bare address.
            assertEquals("stay@lakeside.example", email.getData().getSchemeSpecificPart());
            assertEquals("https://lakeside.example", started(profile, ResourceIds.btWebsite, Intent.ACTION_VIEW).getDataString());
            // The geo URI carries latitude and longitude with six decimals, then a query.
            assertTrue(started(profile, ResourceIds.btDirections, Intent.ACTION_VIEW).getDataString()
                    .startsWith("geo:-38.136800,176.249700?q="));

            // The DAO reads the same database the menu item writes, so each toggle is visible at
            // once.
            FavouriteDao favourites = new FavouriteDao(profile);
            // The same menu item toggles: the first click stores place 102 as a favourite and the
            // second removes it again.
            shadowOf(profile).clickMenuItem(ResourceIds.menuAddFavourite);
            assertTrue(favourites.findByPoiId(102) != null);
            shadowOf(profile).clickMenuItem(ResourceIds.menuAddFavourite);
            assertNull(favourites.findByPoiId(102));

            // The place's photo list (E10) replaces the header image with a pager and a gallery button.
            View gallery = profile.findViewById(ResourceIds.psaHeaderLayout).findViewById(ResourceIds.btGallery);
            // The gallery button appears only after the place's photos arrive asynchronously, so
            // the test polls until it is visible or the timeout ends.
            s.host.runUntil("the photos", Onboarding.TIMEOUT, () -> gallery.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, profile.findViewById(ResourceIds.psaHeaderImage).getVisibility());
            gallery.performClick();
            s.host.runUntil("the gallery", Onboarding.TIMEOUT, () -> s.host.current() instanceof ImageGalleryActivity);
            // The gallery receives its images as a parcelable list under the "IMAGES" extra.
            List<GalleryImage> images = s.host.current().getIntent().getParcelableArrayListExtra("IMAGES");
            assertEquals(1, images.size());
            // Each image URL must point at the test server, showing the photo list came from the
            // backend.
            assertTrue(images.get(0).getImageUrl(), images.get(0).getImageUrl().startsWith(s.server.baseUrl()));
            assertEquals(1, ((ViewPager) s.host.current().findViewById(ResourceIds.imagePager)).getAdapter().getCount());
        }
    }

    @Test
    public void placeWithoutContactsOffersFeedbackNoMapsAppGivesAWarningAndAnUnknownPlaceAnError() throws Exception {
        try (SyncedPoiProfile s = new SyncedPoiProfile()) {
            // Place 101 has no phone or website, so those buttons hide and a no-contact-details
            // note shows instead.
            ProfileActivity profile = s.open(101);
            assertEquals(View.VISIBLE, profile.findViewById(ResourceIds.tvNoContactDetails).getVisibility());
            assertEquals(View.GONE, profile.findViewById(ResourceIds.btPhone).getVisibility());
            assertEquals(View.GONE, profile.findViewById(ResourceIds.btWebsite).getVisibility());
            ((ViewGroup) profile.findViewById(ResourceIds.llFacilitiesIcons)).getChildAt(0).performClick();
            assertEquals("2 nights Maximum stay", ShadowToast.getTextOfLatestToast());

            // Without a maps app both directions buttons warn instead of failing.
            shadowOf((Application) s.context).checkActivities(true);
            profile.findViewById(ResourceIds.btDirections).performClick();
            assertEquals("Can't open directions. No map application found.", ShadowToast.getTextOfLatestToast());
            profile.findViewById(ResourceIds.btAddPhoto).performClick();
            assertEquals("Can't open directions. No maps application found.", ShadowToast.getTextOfLatestToast());
            // Checking is turned off again so later starts in this test are not affected.
            shadowOf((Application) s.context).checkActivities(false);

            // Id 999 was never synced; the profile still opens but shows a not-found message.
            s.open(999);
            String screen = s.host.describe();
            assertTrue(screen, screen.contains("Can't find requested point of interest"));
        }
    }

    @Test
    public void placeWithSeveralDealsNearbyOffersThemUnderItsName() throws Exception {
        // The device is put at the same coordinates as place 102, so deals near the park count as
        // nearby.
        ReturningUser.deviceAt(-38.1368, 176.2497);
        // The glowworm tour's deal is offered at the holiday park too, beside the park's own.
        try (SyncedPoiProfile s = new SyncedPoiProfile(server -> {
            try {
                // The consumer runs before the first poll: deal record 2 is moved to place 102,
                // giving it a second deal; the checked reflection exception is rethrown as an
                // AssertionError because Consumer cannot throw it.
                NearbyDeals.serverDeal(server, 2).put("poi_id", 102L);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        })) {
            ProfileActivity profile = s.open(102);
            assertEquals("Deals from Rotorua Lakeside Holiday Park",
                    ((TextView) profile.findViewById(ResourceIds.tvDealName)).getText().toString());
        }
    }

    @Test
    public void placeWithAProfileVideoShowsItsVideoCardWhichOpensTheVideo() throws Exception {
        // The server flags the glowworm tours' profile video on (its social media links stay off).
        try (SyncedPoiProfile s = new SyncedPoiProfile()) {
            // Place 106 has its profile video flag on, so the video card shows and its button
            // opens the video URL.
            ProfileActivity profile = s.open(106);
            assertEquals(View.VISIBLE, profile.findViewById(ResourceIds.cardProfileVideo).getVisibility());
            assertEquals("https://video.example/glowworm",
                    started(profile, ResourceIds.btnProfileVideo, Intent.ACTION_VIEW).getDataString());

            // The lakefront camp has no video: its card stays hidden.
            profile = s.open(101);
            assertEquals(View.GONE, profile.findViewById(ResourceIds.cardProfileVideo).getVisibility());
        }
    }

    /**
     * Clicks the button and takes the next started intent; if the click started nothing, intent is
     * null and getAction throws.
     */
    private static Intent started(ProfileActivity profile, int button, String action) {
        profile.findViewById(button).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }
}
