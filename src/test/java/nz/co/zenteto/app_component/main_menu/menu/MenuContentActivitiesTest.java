/*
 * Reads the drawer's text groups from MenuCategoryDao, picks items by title, and starts each one
 * with the intent the item builds, after checking that it targets the expected activity class. The
 * content page must have a button that starts a VIEW intent for the website when clicked. The HTML
 * page must show its markup as formatted text.
 */
package nz.co.zenteto.app_component.main_menu.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.dao.MenuCategoryDao;
import nz.co.zenteto.data_and_sync.entity.MenuCategory;
import nz.co.zenteto.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 30: the drawer's JSON menu items of type "content" and "html" open their pages. */
@RunWith(RobolectricTestRunner.class)
public class MenuContentActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contentItemShowsLayoutWithBrowserLinkAndHtmlItemShowsFormattedText() {
        // The host is built only for the setup it does.
        new AppHost();
        Activity about = open(SimpleContentActivity.class, "About");
        ArrayList<View> buttons = new ArrayList<>();
        // Matching on the visible text means the check does not depend on the button's id; the
        // first match is clicked.
        about.getWindow().getDecorView().findViewsWithText(buttons, "Open website", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());

        Activity html = open(HTMLContentMenuActivity.class, "Camping fine guarantee");
        String text = ((TextView) html.findViewById(ResourceIds.tvHTML)).getText().toString();
        assertTrue(text, text.contains("If you get a freedom camping fine"));
        // A literal "<p>" would mean the markup was shown as text rather than rendered.
        assertFalse("markup rendered, not shown", text.contains("<p>"));
    }

    /** Starts the activity with the intent the drawer item of that title makes. */
    private <T extends Activity> T open(Class<T> activity, String title) {
        // The first item whose title matches is used, and an AssertionError naming the title is
        // thrown if none does.
        for (MenuCategory item : new MenuCategoryDao(app).getTextGroups()) {
            if (item.getTitle().equals(title)) {
                Intent intent = item.createIntent(app);
                assertEquals(activity.getName(), intent.getComponent().getClassName());
                return Robolectric.buildActivity(activity, intent).setup().get();
            }
        }
        throw new AssertionError("no drawer item " + title);
    }
}
