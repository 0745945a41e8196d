/*
 * Serves a list of ScrollablePage entries as pager fragments, with titles parsed from HTML. The
 * list starts empty, so the count is 0 until entries are added.
 */
package nz.co.zenteto.ui;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Content adapter used to present the apps content in a pager
 *
 */
public class ContentPagerAdapter extends FragmentPagerAdapter {
  protected List<ScrollablePage> pages = new ArrayList<>();

  protected Context context;

  public ContentPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    this.context = context;
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // API 24 and above take the mode flag; older versions only have the one-argument fromHtml.
    if (Build.VERSION.SDK_INT >= 24) {

      return Html.fromHtml(pages.get(position).getPageTitle(context), Html.FROM_HTML_MODE_LEGACY);
    } else {

      return Html.fromHtml(pages.get(position).getPageTitle(context));
    }

  }

  @Override
  public Fragment getItem(int position) {
    // Each page must be a Fragment, otherwise this cast throws ClassCastException.
    return (Fragment) pages.get(position);
  }


}
