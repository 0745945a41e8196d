/*
 * ScrollView without scroll bars that forwards every scroll change to one optional listener, and
 * can be scrolled from code with a forced notification.
 */
package nz.co.zenteto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports scroll changes to a listener.
 */
public class NotifyingScrollView extends ScrollView {
  private OnScrollChangedListener listener;
  public NotifyingScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setHorizontalScrollBarEnabled(false);
    this.setVerticalScrollBarEnabled(false);
  }

  public interface OnScrollChangedListener {
    public void onScrolled(ScrollView who, int l, int t, int oldl, int oldt);
  };

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (this.listener != null)
      this.listener.onScrolled(this, l, t, oldl, oldt);
  }

  public void setOnScrollChangedListener(OnScrollChangedListener listener) {
    this.listener = listener;
  }

  /**
   * Scrolls to x 0 and notifies the listener even when the position did not change, giving the old
   * coordinates as 0, 0; an actual move may notify twice, once from scrollTo.
   */
  public void setScrollYx(int y) {
    this.scrollTo(0, y);
    onScrollChanged(this.getScrollX(), this.getScrollY(), 0, 0);
  }
}
