/*
 * Callbacks through which a scrolling page reports ScrollView or list scroll positions, tagged
 * with its pager position, and fetches the shared header view.
 */
package nz.co.zenteto.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

public interface HeaderScrollListener {

  void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY,int position);

  void onListScrolled(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position);

  View getHeaderView();
}
