/*
 * Runs the first-launch walkthrough as a ViewPager. Its first page is a location disclosure, and
 * the pages after it show an image, title and description taken from three parallel resource lists
 * built in onCreate. The disclosure page reports back through onAgree or onCancel. Agreeing starts
 * the location permission requests, and onRequestPermissionsResult moves the pager on once the
 * outcome is known. Content page fragments pull their resources back through the getters by page
 * index. Reaching the last pager position fades in the done button, which records the walkthrough
 * version as seen, logs completion and opens the navigation screen.
 */
package nz.co.zenteto.app_component.walkthrough;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.PermissionUtil;

public class WalkthroughActivity extends AppCompatActivity implements LocationDisclosureListener, WalkthroughPageFragment.WalkthroughFragmentInteraction {

    private ViewPager pager;
    private Button doneButton;
    /**
     * Image, description and title resource IDs for the content pages. The three lists are filled
     * to the same length, and index i of each describes content page i, which sits at pager
     * position i + 1 behind the disclosure page.
     */
    private ArrayList<Integer> imageResIds = new ArrayList<>();
    private ArrayList<Integer> descriptionResIds = new ArrayList<>();
    private ArrayList<Integer> titleResIds = new ArrayList<>();

    protected AlertDialog dialog;
    /**
     * Counts how often the rationale dialog has been shown. onRequestPermissionsResult shows it
     * only while this is 0, so after one retry any later denial just advances the pager.
     */
    private int permissionRequestCount = 0;

    /**
     * Moves to the next pager position. From position 0, after the disclosure page, this reveals
     * the first content page.
     */
    private void advancePage() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    /**
     * If every location permission is already held, the pager advances at once. If only the
     * foreground set is held, the background permission alone is requested; otherwise the whole
     * set is requested. Each request uses code 1, so the answer arrives in
     * onRequestPermissionsResult, which does the advancing.
     */
    private void requestLocationThenAdvance() {
        if (PermissionUtil.hasAllPermissions(this, PermissionUtil.ALL_LOCATION_PERMISSIONS)) {
            advancePage();
        } else if (PermissionUtil.hasAllPermissions(this, PermissionUtil.LOCATION_PERMISSIONS)) {
            if (!PermissionUtil.hasAllPermissions(this, PermissionUtil.BACKGROUND_LOCATION_PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PermissionUtil.BACKGROUND_LOCATION_PERMISSIONS, 1);
            }
        } else {
            ActivityCompat.requestPermissions(this, PermissionUtil.ALL_LOCATION_PERMISSIONS, 1);
        }
    }

    /**
     * This getter and the other two are indexed by content page, not pager position.
     * WalkthroughPageFragment receives position - 1 from the adapter.
     */
    @Override
    public int getTitleRes(int page) {
        return titleResIds.get(page);
    }

    /**
     * Builds one fragment per pager position. Position 0 is the location disclosure, and any
     * position p > 0 becomes content page p - 1, so the count is one more than the number of
     * images.
     */
    private class WalkthroughPagerAdapter extends FragmentPagerAdapter {

        public WalkthroughPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new LocationDisclosureFragment();
            }
            return WalkthroughPageFragment.newInstance(position - 1);
        }

        @Override
        public int getCount() {
            // Example: six images give seven positions, 0 to 6. With the extra image added in
            // onCreate there are eight.
            return imageResIds.size() + 1;
        }
    }

    /**
     * Shows a non-cancelable explanation whose only button re-requests the given permissions with
     * code 1. The user's answer is therefore handled again by onRequestPermissionsResult.
     */
    protected void showPermissionDialog(final String[] permissions) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(StringResources.permissions));
        builder.setMessage(getString(StringResources.permissions_description));
        builder.setPositiveButton(getString(StringResources.continu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(WalkthroughActivity.this, permissions, 1);
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCancel() {
        // Declining the disclosure skips the permission requests and just moves on to the first
        // content page.
        advancePage();
    }

    @Override
    public int getImageRes(int page) {
        return imageResIds.get(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.walkthrough);

        imageResIds.add(DrawableRes.walkthrough_find);
        imageResIds.add(DrawableRes.walkthrough_explore);
        imageResIds.add(DrawableRes.walkthrough_add);
        imageResIds.add(DrawableRes.walkthrough_deals);
        imageResIds.add(DrawableRes.walkthrough_suggestions);
        imageResIds.add(DrawableRes.walkthrough_msc);

        descriptionResIds.add(StringResources.wt_find_info);
        descriptionResIds.add(StringResources.wt_explore_info);
        descriptionResIds.add(StringResources.wt_add_stuff_info);
        descriptionResIds.add(StringResources.wt_deals_info);
        descriptionResIds.add(StringResources.wt_suggestions_info);
        descriptionResIds.add(StringResources.wt_msc_info);

        titleResIds.add(StringResources.wt_find);
        titleResIds.add(StringResources.wt_explore);
        titleResIds.add(StringResources.wt_add_stuff);
        titleResIds.add(StringResources.wt_deals);
        titleResIds.add(StringResources.wt_suggestions);
        titleResIds.add(StringResources.wt_msc);

        // The extra page gets 0 for both title and description, which WalkthroughPageFragment
        // takes as the cue to show the image full screen.
        if (AppSettings.hasTiakiPromise(this)) {
            imageResIds.add(DrawableRes.walkthrough_tiaki);
            descriptionResIds.add(0);
            titleResIds.add(0);
        }

        pager = findViewById(ResourceIds.walkthroughPager);
        // The adapter takes its count from imageResIds.size(), so the lists are filled before it
        // is attached.
        pager.setAdapter(new WalkthroughPagerAdapter(getSupportFragmentManager()));

        doneButton = findViewById(ResourceIds.btnWalkthroughDone);
        // The done button starts hidden and fully transparent so the page change listener can fade
        // it in.
        doneButton.setAlpha(0f);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current walkthrough version as the one the user has seen.
                AppSettings.setWalkthroughVersionSeen(WalkthroughActivity.this,
                        AppSettings.getWalkthroughVersion(WalkthroughActivity.this));

                Bundle bundle = new Bundle();
                bundle.putString("category", "account");
                FirebaseAnalytics.getInstance(WalkthroughActivity.this).logEvent("onboarding_completed", bundle);

                // If starting the navigation screen throws, the app's launch intent is started
                // with FLAG_ACTIVITY_CLEAR_TOP instead. Either way, finish() removes this screen.
                try {
                    startActivity(new Intent(WalkthroughActivity.this, BottomNavigationActivity.class));
                } catch (Exception ex) {
                    Context context = getBaseContext();
                    Intent i = context.getPackageManager().getLaunchIntentForPackage(context
                            .getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } finally {
                    finish();
                }
            }
        });

        CirclePageIndicator indicator = findViewById(ResourceIds.walkthroughIndicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int pixelOffsetPos) { }

            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageSelected(int position) {
                // imageResIds.size() equals the last pager position, because the disclosure page
                // adds one to the count. For example, with six images the button appears on
                // position 6. Once shown, it is never hidden again.
                if (position == imageResIds.size()) {
                    doneButton.setVisibility(View.VISIBLE);
                    doneButton.animate()
                            .setStartDelay(500)
                            .setDuration(1000)
                            .alpha(1);
                }
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("category", "account");
        FirebaseAnalytics.getInstance(this).logEvent("onboarding_started", bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantedPermissions, grantResults);

        switch (requestCode) {
            case 1: {
                // Only the first entry of grantResults is checked, so the outcome follows the
                // first permission in the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    advancePage();
                } else {
                    // Before Android 10 the rationale check uses fine location; from Android 10
                    // on it uses background location.
                    String permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            ? Manifest.permission.ACCESS_FINE_LOCATION
                            : Manifest.permission.ACCESS_BACKGROUND_LOCATION;

                    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    // The rationale dialog appears at most once, because permissionRequestCount
                    // becomes 1 after it is shown. A later denial, or a denial with no rationale
                    // to show, advances the pager instead.
                    if (shouldShowRequestPermissionRationale && permissionRequestCount < 1) {
                        //Show an explanation to the user *asynchronously* -- don't block
                        //this thread waiting for the user's response! After the user
                        //sees the explanation, try again to request the permission.
                        showPermissionDialog(PermissionUtil.ALL_LOCATION_PERMISSIONS);
                        permissionRequestCount++;
                    } else {
                        //  permission denied, boo!
                        advancePage();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onAgree() {
        // Agreeing starts the permission flow; the pager moves on only when that flow settles,
        // here or in onRequestPermissionsResult.
        requestLocationThenAdvance();
    }

    @Override
    public int getDescriptionRes(int page) {
        return descriptionResIds.get(page);
    }
}
