/*
 * Runs a tabbed ViewPager under a header that collapses as the current page scrolls. Pages report
 * scrolling through onScrollChanged or onListScrolled, tagged with their pager position, and only
 * the selected page moves the header. Each move derives a fraction f from 0 (expanded) to 1
 * (collapsed) from the header's translation. That fraction drives three effects: the title text
 * shrinks towards the toolbar icon's width, the toolbar title fades in, and the toolbar background
 * becomes opaque. Subclasses must call setHeaderTitle and setupPager before any scroll callback
 * arrives, because those two calls create the span, the spannable, the adapter and maxTranslation
 * that the callbacks use.
 */
package nz.co.zenteto.ui;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import nz.co.zenteto.Attrs;
import nz.co.zenteto.ColorRes;
import nz.co.zenteto.Dimens;
import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.FontIds;
import nz.co.zenteto.ResourceIds;

/**
 * Shows a {@link ViewPager} with sliding tabs and header image.
 * Subclasses must provide {@link ScrollablePage} implementations and layout xml files should contain
 * <ul>
 * <li><strong>Toolbar</strong> <em>psaToolbar</em>
 * <li><strong>ViewGroup</strong> contains header view, title &amp; tabs <em>psaHeaderLayout</em>
 * <li><strong>View</strong> header image <em>psaHeaderImage</em>
 * <li><strong>TextView</strong> page title <em>psaTitleTv</em>
 * <li><strong>View</strong> sliding tabs <em>psaTabs</em>
 * <li><strong>ViewPager</strong> the pager <em>psaPager</em>
 * </ul>
 */
public class ParallaxHeaderPagerActivity extends FinishFilterActivity implements
    ViewPager.OnPageChangeListener, HeaderScrollListener {

  /**
   * Shared by every instance; it only maps f to an eased fraction for the title scale.
   */
  private static AccelerateDecelerateInterpolator interpolator =
      new AccelerateDecelerateInterpolator();

  protected ImageView headerImage;
  private TextView titleView;
  /**
   * Reused buffer for resolving the action bar size attribute.
   */
  private TypedValue typedValue = new TypedValue();
  protected ViewPager pager;
  private PagerSlidingTabStrip tabStrip;

  private ContentPagerAdapter adapter;
  /**
   * Both rects are reused on each scroll so no objects are allocated per frame.
   */
  private RectF titleRect = new RectF();
  private RectF toolbarIconRect = new RectF();
  /**
   * Text size in px captured by setHeaderTitle; every scale is applied to this base, not to the
   * current size.
   */
  private float titleTextSize;
  private	SpannableString titleSpannable;
  private	AlphaForegroundColorSpan titleSpan;
  /**
   * Most negative translation the header may reach, set in setupPager; it is negative for a header
   * taller than the collapsed area.
   */
  protected float maxTranslation;
  private float headerHeight;
  /**
   * 0 means not yet resolved; getActionBarSize fills it on first use.
   */
  private int actionBarSize;
  private View headerLayout;
  protected Toolbar toolbar;
  private TextView toolbarTitle;
  private ImageView toolbarIcon;

  /**
   * Limits value to [min, max], e.g. clamp(1.3, 0, 1) is 1 and clamp(-2, 0, 1) is 0.
   */
  public static float clamp(float value, float min, float max) {
    return Math.max(Math.min(value, max), min);
  }

  /**
   * Get the toolbar icon
   *
   * @return The toolbar icon to animate
   */
  @TargetApi(11)
  private ImageView getToolbarIcon() {
       return toolbarIcon;
  }

  private RectF getViewBounds(RectF rect, View view) {
    rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    return rect;
  }

  /**
   * Scales the title text so its width moves towards the width of the second view.
   * Only scales in a single dimension.
   *
   * @param from the top title view
   * @param to The toolbar icon
   * @param fraction The animation fraction 0-1
   */
  private void updateTitleScale(TextView from, View to, float fraction) {

    /**
     * Get the bounds of the title and icon
     */
    getViewBounds(titleRect, from);
    // The scale runs linearly from 1 to icon width / title width. For example, an icon 100 px
    // wide, a title 400 px wide and a fraction of 0.5 give 0.625, which passes the 0.6 floor; at
    // fraction 1 the scale would be 0.25, so the size is left unchanged.
    getViewBounds(toolbarIconRect, to);

    /**
     * Scale the title text in relation to icon size
     */
    float scale = 1 + (toolbarIconRect.width() / titleRect.width() - 1) * fraction;
    /**
     * Prevent uber small text
     */
    if (scale > 0.6f)
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (titleTextSize * scale));
  }

  /**
   * Resetting the span and the text makes the toolbar title redraw with the new alpha.
   */
  private void updateTitleSpan(float fraction){
    titleSpan.setAlpha(fraction);
    titleSpannable.setSpan(titleSpan,0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    toolbarTitle.setText(titleSpannable);
  }

  /**
   * Maps 0..1 onto the drawable's 0..255 alpha; the background was mutated in onCreate.
   */
  private void setToolbarAlpha(float fraction) {

    toolbar.getBackground().setAlpha((int) (255 * fraction));

  }

  /**
   * Pages kept alive off screen also report scrolling, so only the current item moves the header.
   * With maxTranslation -140, a scrollY of 70 gives translation -70 and f 0.5. The toolbar
   * background then has f*10-4 = 1, fully opaque: it fades in between f 0.4 and 0.5. The title
   * alpha is f*6-4 = -1, clamped to 0: it fades in between f 2/3 and 5/6.
   */
  @Override
  public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY, int position) {
    if (pager.getCurrentItem() == position) {
      int scrollY = scrollView.getScrollY();
      headerLayout.setTranslationY(Math.max(-scrollY, maxTranslation));
      float f = clamp(headerLayout.getTranslationY() / maxTranslation, 0.0f, 1.0f);
      updateTitleScale(titleView, getToolbarIcon(), interpolator.getInterpolation(f));
      updateTitleSpan(clamp(f * 6 - 4, 0.0F, 1.0F));
      setToolbarAlpha(clamp((f * 10 - 4), 0.0F, 1.0F));
    }
  }

  /**
   * The result is cached after the first call. SDK versions above 11 resolve the platform
   * attribute; others resolve the app's own one.
   */
  @TargetApi(11)
  public int getActionBarSize(){

    if (actionBarSize != 0)
      return actionBarSize;

    if (Build.VERSION.SDK_INT > 11) {
      getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
    } else {
      getTheme().resolveAttribute(Attrs.actionBarSize, typedValue, true);
    }
    return actionBarSize = TypedValue
        .complexToDimensionPixelSize(typedValue.data,
            getResources().getDisplayMetrics());
  }

  /**
   * Estimates list scroll by treating every row as tall as the first visible child, and adds
   * headerHeight once the first row has scrolled off. For example, with position 2, row height
   * 100, child top -30 and header 300, the result is 30 + 200 + 300 = 530. It returns 0 when the
   * list has no children.
   */
  public float getListScrollY(AbsListView absListView) {
    //noinspection ConstantConditions
    View c = absListView.getChildAt(0);
    if (c == null) {
      return 0;
    }

    int firstVisiblePosition = absListView.getFirstVisiblePosition();
    int top = c.getTop();

    float extra = 0.0f;
    if (firstVisiblePosition >= 1)
      extra = headerHeight;
    return -top + firstVisiblePosition * c.getHeight() + extra;
  }

  @Override
  public void onPageScrollStateChanged(int i) {
    // Do nothing
  }

  @Override
  public void onPageScrolled(int position, float offset, int offsetPixels) {
  }

  /**
   * Adapter items must implement ScrollablePage, or the cast throws.
   */
  protected Class getPageClass(int position){

    return ((ScrollablePage) adapter.getItem(position)).getClass();
  }

  /**
   * Must run before scrolling starts: it records the unscaled text size and builds the spannable
   * that updateTitleSpan recolours.
   */
  protected void setHeaderTitle(String title) {

    titleView.setText(title);
    titleView.setTypeface(ResourcesCompat.getFont(this, FontIds.axiforma));
    titleTextSize = titleView.getTextSize();
    titleSpannable = new SpannableString(title);
  }

  protected void setupPager(ContentPagerAdapter adapter) {

    // Keeps up to four pages on each side alive; their scroll callbacks are filtered out by the
    // current-item check.
    pager.setOffscreenPageLimit(4);
    pager.setAdapter(adapter);
    this.adapter = adapter;
    tabStrip.setViewPager(pager);
    tabStrip.setOnPageChangeListener(this);
    tabStrip.setTypeface(ResourcesCompat.getFont(this, FontIds.axiforma), 0);
    tabStrip.setTextColorResource(ColorRes.text_dark);
    tabStrip.setIndicatorHeight(10);

    // Work out bounds for scrolling of header & title
    headerHeight = getResources().getDimensionPixelSize(Dimens.header_height);

    float titleMinHeight =
        getResources().getDimensionPixelSize(Dimens.slider_title_min_height);
    // This equals 2 × action bar + title min height − header height. For example, header 300, bar
    // 56 and title 48 give -(300-56-48)+56 = -140, so the header can rise 140 px.
    maxTranslation =
        (-(headerHeight - getActionBarSize() - titleMinHeight) + getActionBarSize());
    titleSpan = new AlphaForegroundColorSpan(ContextCompat.getColor(this,ColorRes.white));


  }

  /**
   * Tells the newly selected page where the header currently ends, as its height plus its
   * non-positive translation, e.g. 300 + -140 = 160, and the full height as the maximum, so the
   * page can line up with the header.
   */
  @Override
  public void onPageSelected(int position) {
    ((ScrollablePage) adapter.getItem(position)).setHeaderOffset((int) (headerLayout.getHeight()+headerLayout.getTranslationY()),headerLayout.getHeight());
  }

  /**
   * The views are looked up straight after super.onCreate, so the layout must already be set by
   * then.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    headerImage = (ImageView) findViewById(ResourceIds.psaHeaderImage);
    titleView = (TextView) findViewById(ResourceIds.psaTitleTv);
    headerLayout = findViewById(ResourceIds.psaHeaderLayout);
    tabStrip = (PagerSlidingTabStrip) findViewById(ResourceIds.psaTabs);
    pager = (ViewPager) findViewById(ResourceIds.psaPager);
    toolbar = (Toolbar) findViewById(ResourceIds.psaToolbar);

    /**
     * Animate transparency of tooblar background
     */

    toolbar.getBackground().mutate();
    // The drawable was mutated so this alpha does not reach other users of the same drawable; it
    // starts at 0 so the toolbar is transparent over the expanded header.
    toolbar.getBackground().setAlpha(0);

    /**
     * Get the toolbar icon & text
     */
    toolbarIcon = (ImageView)findViewById(ResourceIds.toolbarIcon);
    toolbarTitle = (TextView)findViewById(ResourceIds.toolbarTitle);

    toolbarTitle.setTypeface(ResourcesCompat.getFont(this, FontIds.axiforma));

    // These fail fast with the missing id, rather than failing later inside a scroll callback.
    if (null == pager) {
      throw new IllegalArgumentException("Can't find id psaPager in layout");
    }
    if (null == toolbar) {
      throw new IllegalArgumentException("Can't find id psaToolbar in layout");
    }
    if (null == tabStrip) {
      throw new IllegalArgumentException("Can't find id psaTabs in layout");
    }
    if (null == headerImage) {
      throw new IllegalArgumentException("Can't find id psaHeaderImage in layout");
    }
    if (null == titleView) {
      throw new IllegalArgumentException("Can't find id psaTitleTv in layout");
    }
    if (null == headerLayout) {
      throw new IllegalArgumentException("Can't find id psaHeaderLayout in layout");
    }
  }

  /**
   * Same path as onScrollChanged, but the scroll offset is estimated from the list's rows.
   */
  @Override
  public void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {

    if (pager.getCurrentItem() == position) {
      float scrollY = getListScrollY(view);
      headerLayout.setTranslationY(Math.max(-scrollY, maxTranslation));
      float f = clamp(headerLayout.getTranslationY() / maxTranslation, 0.0f, 1.0f);
      updateTitleScale(titleView, getToolbarIcon(), interpolator.getInterpolation(f));
      updateTitleSpan(clamp(f*6-4,0.0F,1.0F));
      setToolbarAlpha(clamp((f*10-4),0.0F,1.0F));
    }
  }

  /**
   * Gives pages the header layout so they can measure or offset against it.
   */
  @Override
  public View getHeaderView() {
    return headerLayout;
  }
}
