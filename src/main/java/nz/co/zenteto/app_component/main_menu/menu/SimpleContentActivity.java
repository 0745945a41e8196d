/*
 * Hosts a layout whose resource id arrives in the intent's "layout_res_id" extra. That layout must
 * contain a toolbar with the tbToolbar id. openBrowser takes a View so the layout's views can bind
 * it as a click handler, and it opens the URL stored in the clicked view's tag.
 */
package nz.co.zenteto.app_component.main_menu.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.util.GeoIntents;
import nz.co.zenteto.util.IntentUtils;

public class SimpleContentActivity extends FinishFilterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int layoutId = intent.getIntExtra("layout_res_id", 0);

		setContentView(layoutId);

		Toolbar toolbar = (Toolbar) findViewById(ResourceIds.tbToolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * The tag is converted with String.valueOf, so a view with no tag produces the text "null" as
	 * its URI.
	 */
	public void openBrowser(View view) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, 
				GeoIntents.parseUri(String.valueOf(view.getTag())));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentUtils.startActivityOrWarn(this, intent);
	}
}
