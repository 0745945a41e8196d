/*
 * Builds FaqActivity with Robolectric and reads its WebView through the shadow. The loaded URL
 * must be the bundled asset page for the default locale: English normally, German while
 * Locale.GERMANY is set. The test reads the same asset, finds its first mailto link with a regex,
 * and hands it to the WebView's client as a tap would. The client must handle the link itself and
 * start a SENDTO intent with a fixed recipient and subject.
 */
package nz.co.zenteto.app_component.faq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 30: the drawer's FAQ shows the bundled page of the device language; its mail link writes an email. */
@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void faqPageInDeviceLanguageAndMailLinkStartsEmail() throws Exception {
        // The host is built only for the setup it does, and the instance is not kept.
        new AppHost();
        WebView web = openFaq();
        assertEquals("file:///android_asset/faq/FAQ_en.html", shadowOf(web).getLastLoadedUrl());
        String page;
        try (InputStream in = app.getAssets().open("faq/FAQ_en.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The group captures the href value up to the next quote, so href="mailto:x" yields
        // "mailto:x".
        Matcher link = Pattern.compile("href=\"(mailto:[^\"]+)\"").matcher(page);
        assertTrue("the FAQ has a mail link", link.find());

        // The person taps the link: the page's WebView asks its client whether to follow it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link.group(1))));
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("FAQ", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The default locale is restored in finally, so other tests never run in German, even if
        // the assertion fails.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals("file:///android_asset/faq/FAQ_de.html", shadowOf(openFaq()).getLastLoadedUrl());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** As the drawer's FAQ entry starts it. */
    private WebView openFaq() {
        // setup() takes the activity through create, start and resume, so its WebView has loaded
        // before it is returned.
        return Robolectric.buildActivity(FaqActivity.class, new Intent(app, FaqActivity.class)).setup()
                .get().findViewById(ResourceIds.faq_webview);
    }

    /**
     * Each method returns what a tapped main-frame GET would report: a gesture, no redirect and no
     * headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
