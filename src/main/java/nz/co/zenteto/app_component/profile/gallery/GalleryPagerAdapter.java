/*
 * Feeds a ViewPager with one ImageView per gallery image. Each view is built when the pager asks
 * for its page and removed when the pager discards it. Each view fills the container, gets a
 * repeating background and has Glide load the image's 800x600 URL. The ImageView itself is the
 * page key, matched by identity in isViewFromObject. The scale mode is fixed at construction:
 * MODE_CROP gives a center crop, and any other value fits the whole image.
 */
package nz.co.zenteto.app_component.profile.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import nz.co.zenteto.DrawableRes;

/**
 * A pager adapter that holds gallery images
 */
public class GalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private String scaleMode;
    /**
     * The caller's list is kept by reference. getCount and instantiateItem read it directly.
     */
    private List<GalleryImage> images;

    public static String MODE_FULL = "full";
    public static String MODE_CROP = "crop";

    public GalleryPagerAdapter(Context context, List<GalleryImage> images, String scaleMode) {
        this.context = context;
        this.images = images;
        this.scaleMode = scaleMode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned for this position.
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);

        imageView.setBackgroundResource(DrawableRes.image_background_repeat);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // scaleMode must not be null because equals is called on it. Any value other than "crop"
        // falls through to FIT_CENTER.
        if (scaleMode.equals(MODE_CROP)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        Glide.with(context).load(images.get(position).getImageUrl()).into(imageView);

        container.addView(imageView, 0);

        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
