package nz.co.zenteto.ui;

import android.app.Activity;

import e.h.a.l_2;

import nz.co.zenteto.util.TimeUtils;

/**
 * Creates pre configured notice objects
 */
public class NoticeFactory {
  /**
   * Create a pre configured notice
   * @param activity  the activity the notice is created for
   * @param message   the text 
   * @return the configured notice
   */
  public static l_2 createNotice(Activity activity, String message) {
    // Each call builds a new notice.
    l_2 notice = l_2.i0(activity);
    notice.e0(message);
    notice.f0(e.h.a.o.a.MULTI_LINE);
    // One minute, passed as milliseconds.
    notice.H(TimeUtils.toMillis(1.0F, TimeUtils.DurationUnit.MINUTES));
    return notice;
  }
}
