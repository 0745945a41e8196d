/*
 * Checks the Explore tab for a signed-in ContributingUser: the feed URL the WebView loads, the
 * offline error panel and its reload, and each method of the page's JavaScript bridge. get() also
 * fetches the feed page over HTTP so the test can take deal JSON and a story link from its text.
 * Bridge methods are called by reflection on a separate thread named JavaBridge. host.step or
 * runUntil then lets the resulting screen change happen before host.current() is checked.
 */
package nz.co.zenteto.app_component.navigation.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.app_component.deals.view.ui.PoiDealListActivity;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.userinputs.addcontent.ContributingUser;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.ui.webview.GenericWebViewActivity;
import nz.co.zenteto.util.AppSettings;

/** Job 12: the Explore tab shows the user's feed from the backend and its links open the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class ExploreFragmentTest {

    @Test
    public void feedOfTheSignedInUserLoadsAndItsBridgeOpensDealsPlacesAndLinks() throws Exception {
        // ContributingUser is used as a resource, so it is closed when the test ends, even if an
        // assertion fails.
        try (ContributingUser user = new ContributingUser()) {
            AppHost host = user.host;
            FragmentActivity main = (FragmentActivity) host.current();
            host.click(ResourceIds.tab_explore);
            ExploreFragment explore = null;
            // The loop keeps the last ExploreFragment among the fragments of the main screen.
            for (Object f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ExploreFragment) explore = (ExploreFragment) f;
            }
            WebView web = explore.getView().findViewById(ResourceIds.webView);
            String url = shadowOf(web).getLastLoadedUrl();
            // The feed URL carries the stored timestamp as user_id and the user's session key.
            assertEquals(user.server.baseUrl() + "/api-v1/explore-feed/index?user_id=" + AppSettings.getTimestamp(user.context)
                    + "&session_key=" + AppSettings.getUserSessionKey(user.context), url);
            // Offline, the WebView reports the failed host lookup: the error panel replaces the page until a reload works.
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The request argument is null; only the error code and description are provided.
            client.onReceivedError(web, null, new WebResourceError() {
                @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            });
            // onPageFinished after the error hides the WebView and shows the panel; after the
            // reload click, a clean onPageFinished shows it again.
            client.onPageFinished(web, url);
            assertEquals(View.GONE, web.getVisibility());
            assertEquals(user.context.getString(StringResources.currently_offline),
                    ((TextView) explore.getView().findViewById(ResourceIds.tvErrorTitle)).getText().toString());
            explore.getView().findViewById(ResourceIds.btReload).performClick();
            client.onPageFinished(web, url);
            assertEquals(View.VISIBLE, web.getVisibility());

            // The same URL is fetched outside the WebView so the page text can be searched.
            String page = get(url);
            // The bridge is looked up under the name "GeoZone" that the fragment registers it
            // with.
            Object bridge = shadowOf(web).getJavascriptInterface("GeoZone");

            fromPage(bridge, "openAllDeals");
            host.step();
            assertEquals(ResourceIds.tab_deals,
                    ((BottomNavigationView) main.findViewById(ResourceIds.bottom_navigation)).getSelectedItemId());

            // Input that is not JSON ends in the toast below.
            fromPage(bridge, "openDealForPoi", "not json");
            host.step();
            assertEquals("Can't open deal details. Please get in touch with us", ShadowToast.getTextOfLatestToast());

            // The regex captures the object literal assigned to DEALS[2]; since . does not match
            // newlines, the match stays on that one line.
            Matcher deal = Pattern.compile("DEALS\\[2\\] = (\\{.*\\});").matcher(page);
            assertTrue(page, deal.find());
            fromPage(bridge, "openDealForPoi", deal.group(1));
            host.runUntil("the deal", Onboarding.TIMEOUT, () -> host.current() instanceof DealActivity);
            assertTrue(host.describe(), host.describe().contains("20% off the glowworm tour"));
            // After opening, deal 2 is stored in the DAO with POI id 106.
            assertEquals(106, new DealDao(user.context).findById(2).getPoiId());

            fromPage(bridge, "openDealsForPoi", 102L);
            host.runUntil("the place's deals", Onboarding.TIMEOUT, () -> host.current() instanceof PoiDealListActivity);
            // The deal list receives the place's id as poiId, 0 if missing.
            assertEquals(102, host.current().getIntent().getLongExtra("poiId", 0));

            fromPage(bridge, "openPOI", 101L);
            host.runUntil("the profile", Onboarding.TIMEOUT, () -> host.current() instanceof ProfileActivity);
            assertEquals("explore", host.current().getIntent().getStringExtra("origin"));
            assertTrue(host.describe(), host.describe().contains("Lake Tekapo Lakefront Camp"));

            String story = user.server.baseUrl() + "/api-v1/explore-feed/article/1";
            // The story link must appear in the page before the bridge is asked to open it.
            assertTrue(page, page.contains(story));
            fromPage(bridge, "openLink", story);
            host.runUntil("the story", Onboarding.TIMEOUT, () -> host.current() instanceof GenericWebViewActivity);
            WebView storyView = findWebView(host.current().getWindow().getDecorView());
            assertEquals(story, shadowOf(storyView).getLastLoadedUrl());
        }
    }

    /** The page calls the bridge on the WebView's JavaBridge thread, not on the main thread. */
    public static void fromPage(Object bridge, String method, Object... args) throws Exception {
        // Takes the last public method with that name, inherited ones included; overloads are not
        // told apart by their parameters.
        Method m = null;
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method)) m = candidate;
        }
        m.setAccessible(true);
        Method call = m;
        // The array lets the lambda pass out a failure, because a throw on the other thread would
        // not fail the test; invoke wraps the bridge's own exceptions in
        // InvocationTargetException, which becomes the cause.
        Throwable[] failure = new Throwable[1];
        Thread javaBridge = new Thread(() -> {
            try {
                call.invoke(bridge, args);
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        javaBridge.start();
        // join waits until the call has returned, so the caller's step sees whatever it posted.
        javaBridge.join();
        if (failure[0] != null) throw new AssertionError(method + " failed", failure[0]);
    }

    /**
     * Fails unless the status is 200, then reads the whole body as UTF-8.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null if there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
