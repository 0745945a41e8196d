/*
 * Shows the images passed in the launching intent as a full-screen pager using fit-center scaling.
 * A circle page indicator is attached only when there is more than one image.
 */
package nz.co.zenteto.app_component.profile.gallery;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;

public class ImageGalleryActivity extends FinishFilterActivity {

    private List<GalleryImage> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.gallery);

        // Callers must put an ArrayList of GalleryImage under "IMAGES". The list is used below
        // without a null check.
        images = getIntent().getParcelableArrayListExtra("IMAGES");

        ViewPager pager = findViewById(ResourceIds.imagePager);
        pager.setVisibility(View.VISIBLE);

        pager.setAdapter(new GalleryPagerAdapter(this, images, GalleryPagerAdapter.MODE_FULL));

        // With zero or one image the indicator is left unattached, since there is nothing to page
        // between.
        if (images.size() > 1) {
            CirclePageIndicator indicator = findViewById(ResourceIds.indicator);
            indicator.setViewPager(pager);
        }
    }

}
