/*
 * Contract for pager pages: receive header offsets and supply a page title.
 */
package nz.co.zenteto.ui;

import android.content.Context;

public interface ScrollablePage {

  void setHeaderOffset(int offset,int maxDistance);
  String getPageTitle(Context c);

}
