package nz.co.zenteto.ui;

import android.app.Activity;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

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
  public static Snackbar createNotice(Activity activity, String message) {
    // Each call builds a new notice.
    Snackbar notice = Snackbar.with(activity);
    notice.text(message);
    notice.type(SnackbarType.MULTI_LINE);
    // One minute, passed as milliseconds.
    notice.duration(TimeUtils.toMillis(1.0F, TimeUtils.DurationUnit.MINUTES));
    return notice;
  }
}
