/*
 * Parcelable holder for the URL and optional title that GenericWebViewActivity shows.
 * writeToParcel and the Parcel constructor must read and write the fields in the same order, url
 * then title.
 */
package nz.co.zenteto.ui.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple class to pass parameters to the {@link GenericWebViewActivity
 * GenericWebViewActivity}
 */
public class WebViewArgs implements Parcelable {
  private String title;
  private String url;

  /**
   * Leaves the title null, so the activity shows the page's own title instead.
   */
  public WebViewArgs(String url) {
    this.url = url;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public int describeContents() {
    // No file descriptors are held, so there are no special contents.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(url);
    out.writeString(title);
  }

  /**
   * Required by Parcelable; the platform uses it to rebuild the object from the intent extra.
   */
  public static final Parcelable.Creator<WebViewArgs> CREATOR = new Parcelable.Creator<WebViewArgs>() {
    public WebViewArgs createFromParcel(Parcel in) {
      return new WebViewArgs(in);
    }

    public WebViewArgs[] newArray(int size) {
      return new WebViewArgs[size];
    }
  };

  public WebViewArgs(String url, String title) {
    super();
    this.title = title;
    this.url = url;
  }

  public WebViewArgs(Parcel in) {
    url = in.readString();
    title = in.readString();
  }
}
