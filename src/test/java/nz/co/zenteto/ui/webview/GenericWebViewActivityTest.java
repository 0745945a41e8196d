/*
 * Opens GenericWebViewActivity with a WebViewArgs extra carrying a page address and a title.
 * Checks that the page is loaded and the title is shown in the toolbar. Calling the activity's
 * WebViewClient by hand simulates a host lookup failure followed by a finished load, which hides
 * the web view behind the offline panel. A later finished load with no error shows the page again.
 */
package nz.co.zenteto.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 30: the generic web view opens the page it is given and shows an offline panel when it fails. */
@RunWith(RobolectricTestRunner.class)
public class GenericWebViewActivityTest {

    @Test
    public void opensGivenPageWithTitleAndShowsOfflinePanelOnFailure() {
        // Constructed before the activity is built; the instance isn't kept.
        new AppHost();
        String url = "https://app.service.example/article/1";
        // As a suggestion with target=webview opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericWebViewActivity.class)
                .putExtra(GenericWebViewActivity.EXTRA_CONTENT, new WebViewArgs(url, "Glowworm caves"));
        // setup() takes the activity through create, start and resume, so by the time get()
        // returns the page has been requested.
        Activity activity = Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(ResourceIds.wvContent);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        TextView title = activity.findViewById(ResourceIds.toolbarTitle);
        assertEquals("Glowworm caves", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());

        // No connection: the host can't be looked up.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An anonymous WebResourceError supplies ERROR_HOST_LOOKUP, the error code for a host name
        // that can't be resolved.
        client.onReceivedError(web, null, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The offline panel appears on page finished, after the error has been reported.
        client.onPageFinished(web, url);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("You are currently offline",
                ((TextView) activity.findViewById(ResourceIds.tvErrorTitle)).getText().toString());

        // The next load works: the page shows again.
        client.onPageFinished(web, url);
        // A finished load with no error in between makes the web view visible again, so the error
        // state lasts only one load.
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
