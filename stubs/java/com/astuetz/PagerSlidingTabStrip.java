/*
 * Stand-in for com.astuetz.PagerSlidingTabStrip (astuetz pagerslidingtabstrip 1.0.1), which can't
 * be used here: the served 1.0.1 is built on the old support library's ViewPager. This is a small
 * working replacement with the members the app calls: a HorizontalScrollView of title tabs bound
 * to an androidx ViewPager, with an indicator under the selected tab that follows the scrolling.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView {

  private final LinearLayout tabsContainer;
  private final Paint indicatorPaint = new Paint();
  private final PageListener pageListener = new PageListener();
  private ViewPager pager;
  private ViewPager.OnPageChangeListener delegatePageListener;

  private int currentPosition;
  private float currentPositionOffset;

  private int indicatorColor = 0xFF666666;
  private int indicatorHeight;
  private int tabPadding;
  private int tabTextSize;
  private int tabTextColor = 0xFF666666;
  private Typeface tabTypeface;
  private int tabTypefaceStyle = Typeface.BOLD;

  public PagerSlidingTabStrip(Context context) {
    this(context, null);
  }

  public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The attrs go only to HorizontalScrollView; the library's own XML attributes, such as indicator
   * colour, indicator height or tab padding, are not read here, so layouts that set them still get
   * the fixed defaults below.
   */
  public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setFillViewport(true);
    setWillNotDraw(false);
    setHorizontalScrollBarEnabled(false);

    tabsContainer = new LinearLayout(context);
    tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(tabsContainer);

    indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
    tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    indicatorPaint.setAntiAlias(true);
    indicatorPaint.setStyle(Paint.Style.FILL);
  }

  public void setViewPager(ViewPager pager) {
    this.pager = pager;
    if (pager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    }
    // Added alongside any other listener on the pager; the library calls setOnPageChangeListener
    // instead, which replaces the pager's single listener.
    pager.addOnPageChangeListener(pageListener);
    notifyDataSetChanged();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.delegatePageListener = listener;
  }

  /** Rebuilds one tab per adapter page, titled with the adapter's page title. */
  public void notifyDataSetChanged() {
    tabsContainer.removeAllViews();
    PagerAdapter adapter = pager.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      addTab(i, adapter.getPageTitle(i));
    }
    updateTabStyles();
    currentPosition = pager.getCurrentItem();
    scrollToChild(currentPosition, 0);
  }

  private void addTab(final int position, CharSequence title) {
    TextView tab = new TextView(getContext());
    tab.setText(title);
    tab.setGravity(Gravity.CENTER);
    tab.setSingleLine();
    tab.setFocusable(true);
    tab.setPadding(tabPadding, 0, tabPadding, 0);
    tab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pager.setCurrentItem(position);
      }
    });
    tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
  }

  private void updateTabStyles() {
    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
      View v = tabsContainer.getChildAt(i);
      if (v instanceof TextView) {
        TextView tab = (TextView) v;
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tab.setTypeface(tabTypeface, tabTypefaceStyle);
        tab.setTextColor(tabTextColor);
        // Titles are shown in capitals, as the library does by default.
        CharSequence text = tab.getText();
        if (text != null) tab.setText(text.toString().toUpperCase(Locale.getDefault()));
      }
    }
  }

  private void scrollToChild(int position, int offset) {
    if (tabsContainer.getChildCount() == 0) return;
    int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
    if (position > 0 || offset > 0) {
      // Keeps part of the previous tab visible to the left of the selected one.
      newScrollX -= tabPadding * 2;
    }
    scrollTo(newScrollX, 0);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isInEditMode() || tabsContainer.getChildCount() == 0) return;

    // The indicator lies under the current tab and slides towards the next one while scrolling.
    View currentTab = tabsContainer.getChildAt(currentPosition);
    float lineLeft = currentTab.getLeft();
    float lineRight = currentTab.getRight();
    if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
      View nextTab = tabsContainer.getChildAt(currentPosition + 1);
      lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
      lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
    }
    // Only the indicator is drawn here; the library also draws a thin underline across the whole
    // strip and dividers between the tabs.
    indicatorPaint.setColor(indicatorColor);
    int height = getHeight();
    canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
  }

  public void setTypeface(Typeface typeface, int style) {
    this.tabTypeface = typeface;
    this.tabTypefaceStyle = style;
    updateTabStyles();
  }

  public void setTextColorResource(int resId) {
    this.tabTextColor = ContextCompat.getColor(getContext(), resId);
    updateTabStyles();
  }

  /** Height of the indicator in pixels. */
  public void setIndicatorHeight(int indicatorLineHeightPx) {
    this.indicatorHeight = indicatorLineHeightPx;
    invalidate();
  }

  private class PageListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      currentPosition = position;
      currentPositionOffset = positionOffset;
      if (tabsContainer.getChildCount() > position) {
        scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
      }
      invalidate();
      if (delegatePageListener != null) {
        delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (state == ViewPager.SCROLL_STATE_IDLE) {
        scrollToChild(pager.getCurrentItem(), 0);
      }
      if (delegatePageListener != null) {
        delegatePageListener.onPageScrollStateChanged(state);
      }
    }

    @Override
    public void onPageSelected(int position) {
      if (delegatePageListener != null) {
        delegatePageListener.onPageSelected(position);
      }
    }
  }
}
