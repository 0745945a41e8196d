/*
 * Drives the map tab's drawer through one session: MapTab opens the tab, the test finds the custom
 * menu container, and then it clicks entries one at a time and checks what each click starts. The
 * call entry is clicked twice against the same shadow package manager. The first click comes
 * before anything can handle ACTION_DIAL and the second after a resolver is registered, so the
 * order of those steps matters. Started activities are read from the application's shadow queue.
 * Screen changes that go through AppHost are advanced with host.step() before host.current() is
 * checked.
 */
package nz.co.zenteto.app_component.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import nz.co.zenteto.R;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.main_menu.menu.HTMLContentMenuActivity;
import nz.co.zenteto.app_component.main_menu.menu.SimpleContentActivity;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.StandInBackend;

/** Job 10: the drawer's entries from custom_menu_categories.json open what they name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class BaseDrawerFragmentTest {

    /**
     * JUnit runs this rule around each test method, so the backend exists before MapTab launches
     * the app.
     */
    @Rule public final StandInBackend backend = new StandInBackend();

    @Test
    public void drawerEntriesOpenPhoneSettingsHtmlAndContentPages() {
        MapTab tab = new MapTab(new AppHost()).at(-38.1368, 176.2497).open();
        View drawer = tab.fragment().getView();
        // Each child of this container is treated as a TextView, both here and in entry(), so
        // every entry must be one.
        ViewGroup custom = drawer.findViewById(ResourceIds.wrapperCustomMenu);
        // seven entries of the asset, then the built-in feedback entry
        assertEquals(8, custom.getChildCount());
        // Index 7 is the last of the eight children, so the feedback entry comes after all the
        // asset entries.
        assertEquals("App feedback", ((TextView) custom.getChildAt(7)).getText().toString());

        // without a phone app, "call" says so instead of starting anything
        View call = entry(custom, tab.app.getString(StringResources.menu_phone_nz));
        call.performClick();
        assertEquals(tab.app.getString(StringResources.call_not_supported), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also removes the intent from the shadow queue, so null here means
        // the click started nothing, and the next read sees only the second click's intent.
        assertEquals(null, shadowOf(tab.app).getNextStartedActivity());

        // The shadow package manager matches on this intent, so the app must build an ACTION_DIAL
        // intent for exactly this number for the resolver to apply.
        Intent dial = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:+6400000000"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registering the resolver switches the same entry from the toast branch to starting the
        // dialer, without rebuilding the drawer.
        shadowOf(tab.app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        call.performClick();
        Intent started = shadowOf(tab.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:+6400000000", started.getDataString());

        // The settings row lies outside the custom container, so it is looked up from the drawer
        // root.
        drawer.findViewById(ResourceIds.menuSettings).performClick();
        started = shadowOf(tab.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        // EXTRA_APP_PACKAGE must carry the app's own package name for the system to open this
        // app's notification page.
        assertEquals(tab.app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        entry(custom, "Camping fine guarantee").performClick();
        // The HTML screen comes up through the host, so step runs it before current() is checked,
        // and describe() is searched for text from the page.
        tab.host.step();
        assertTrue(tab.host.current() instanceof HTMLContentMenuActivity);
        assertTrue(tab.host.describe().contains("we will cover the fine"));

        entry(custom, "About").performClick();
        // peekNextStartedActivity reads the intent without removing it from the queue, unlike
        // getNextStartedActivity above; 0 is the fallback if the extra is missing.
        Intent about = shadowOf(tab.app).peekNextStartedActivity();
        assertEquals(R.layout.content_about, about.getIntExtra("layout_res_id", 0));
        tab.host.step();
        assertTrue(tab.host.current() instanceof SimpleContentActivity);
        // The content activity must still be running after it starts, not closing itself straight
        // away.
        assertFalse(tab.host.current().isFinishing());
    }

    /**
     * Returns the first child whose text equals title; contentEquals compares against the
     * CharSequence without converting it to a String. If nothing matches, the test fails and the
     * title is named in the message.
     */
    private static View entry(ViewGroup menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }
}
