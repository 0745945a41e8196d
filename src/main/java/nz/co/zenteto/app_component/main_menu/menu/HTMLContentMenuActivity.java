/*
 * Displays a string resource, named by the intent's "html_content" extra, as HTML in a text view
 * under a toolbar with an up button. LinkMovementMethod makes anchors in that HTML respond to
 * taps.
 */
package nz.co.zenteto.app_component.main_menu.menu;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;

public class HTMLContentMenuActivity extends FinishFilterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_html_content);

		// The extra defaults to 0 when it is missing, and getString(0) throws
		// Resources.NotFoundException, so callers must always supply a valid string id.
		int contentId = getIntent().getIntExtra("html_content", 0);

		Toolbar toolbar = (Toolbar) findViewById(ResourceIds.tbToolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(ResourceIds.tvHTML)).setText(Html.fromHtml(getResources().getString(contentId)));
		((TextView) findViewById(ResourceIds.tvHTML)).setMovementMethod(LinkMovementMethod.getInstance());

	}
}
