/*
 * Presents the app's terms as four swipeable tabs and records acceptance when the user taps Agree.
 * Agreeing stores the current terms version and requests the last known location in order to queue
 * a background sync. It then opens either the walkthrough or the main navigation screen and closes
 * itself. The location request finishes asynchronously, so the sync can be queued after this
 * activity has finished, and either outcome of the task enqueues exactly one sync.
 */
package nz.co.zenteto.app_component.disclaimer;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.app_component.walkthrough.WalkthroughActivity;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.ui.ContentPagerAdapter;
import nz.co.zenteto.ui.ScrollablePage;
import nz.co.zenteto.util.AppSettings;

public class DisclaimerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_dialog);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(ResourceIds.psaTabs);

		tabs.setTextColorResource(ColorRes.white);

		// Style 0 is Typeface.NORMAL, so the tab titles are drawn unbolded and without a specific
		// typeface.
		tabs.setTypeface(null, 0);
		tabs.setTextColorResource(ColorRes.white);
		tabs.setIndicatorHeight(5);

		ViewPager pager = (ViewPager) findViewById(ResourceIds.pager);
		DisclaimerPagerAdapter adapter = new DisclaimerPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);

		findViewById(ResourceIds.btAgree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppSettings.setTermsVersion(DisclaimerActivity.this, AppSettings.getTermsVersionNumber(DisclaimerActivity.this));
				// getLastLocation can succeed with a null location when none is cached, so
				// reportLocation may receive null on the success path as well as the failure path.
				Task<Location> locationTask = LocationServices.getFusedLocationProviderClient(DisclaimerActivity.this).getLastLocation();
				locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						reportLocation(location);
					}
				});
				locationTask.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						reportLocation(null);
					}
				});
				// The walkthrough opens only when the seen version is lower than the current one.
				// For example, seen 1 and current 2 opens the walkthrough, while seen 2 and
				// current 2 goes straight to the main screen.
				if (AppSettings.getWalkthroughVersionSeen(DisclaimerActivity.this) < AppSettings.getWalkthroughVersion(DisclaimerActivity.this)) {
					startActivity(new Intent(DisclaimerActivity.this, WalkthroughActivity.class));
				}
				else {
					startActivity(new Intent(DisclaimerActivity.this, BottomNavigationActivity.class));
				}
				finish();
			}
		});
	}

	/**
	 * The location, which may be null, is sent under "CURRENT_LOCATION" together with the fixed
	 * reason "ALARM", and the intent is enqueued rather than started directly.
	 */
	private void reportLocation(Location location) {
		Intent intent = new Intent(DisclaimerActivity.this, SyncService.class);
		intent.putExtra("CURRENT_LOCATION", location);
		intent.putExtra("POLL_REASON", "ALARM");

		SyncService.enqueueSync(this, intent);
	}

	public class DisclaimerPagerAdapter extends ContentPagerAdapter {
		public DisclaimerPagerAdapter(FragmentManager fragmentManager, Context context) {
			super(fragmentManager, context);

			pages.add((ScrollablePage) DisclaimerContentFragment.newInstance(0, DisclaimerContentFragment.ContentType.INFO));
			pages.add((ScrollablePage) DisclaimerContentFragment.newInstance(1, DisclaimerContentFragment.ContentType.DISCLAIMER));
			pages.add((ScrollablePage) DisclaimerContentFragment.newInstance(2, DisclaimerContentFragment.ContentType.COPYRIGHT));
			pages.add((ScrollablePage) DisclaimerContentFragment.newInstance(3, DisclaimerContentFragment.ContentType.PRIVACY));
		}
	}

}
