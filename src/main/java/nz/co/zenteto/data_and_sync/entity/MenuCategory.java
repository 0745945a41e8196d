/*
 * Describes one main-menu entry read from JSON: its title, icon, id and a type string that decides
 * what createIntent builds. createIntent turns the type into an Intent for dialing, email, a
 * prefilled feedback mail, a web URL or one of the app's own screens, and returns null for unknown
 * types. Titles are resolved from a string resource name each time they are asked for, falling
 * back to the default text. Entries travel between components as Parcelables and compare by
 * category id alone.
 */
package nz.co.zenteto.data_and_sync.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.app_component.main_menu.menu.HTMLContentMenuActivity;
import nz.co.zenteto.app_component.main_menu.menu.SimpleContentActivity;
import nz.co.zenteto.app_component.map.offline.OfflineMapSettingsActivity;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.ClassLoaderHelper;
import nz.co.zenteto.util.DeviceInfo;
import nz.co.zenteto.util.GeoIntents;
import nz.co.zenteto.util.IconResolver;
import nz.co.zenteto.util.JsonUtil;
import nz.co.zenteto.util.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuCategory implements Parcelable, BaseCategory {
    /**
     * Resource name, not an id; getTitle resolves it through IconResolver on every call.
     */
    private String titleStringResource;
    private String defaultTitle;
    /**
     * Stored icon number; getSliderIconResId maps it to a resource id through
     * IconResolver.getMenuIcon.
     */
    private int sliderIconId;
    private int categoryId;
    private String email;
    private String phone;
    private String url;
    /**
     * Chooses the createIntent branch and is compared ignoring case, so "URL" and "url" pick the
     * same branch.
     */
    private String type;
    private String layoutId;
    private String emailSubject;
    private String htmlContentResId;
    private String activityName;
    private String emailBody;

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    /**
     * Equality goes by categoryId only, matching hashCode. Items built with the title-only
     * constructor all have id 0 and so equal one another.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || MenuCategory.class != o.getClass()) return false;

        final MenuCategory that = (MenuCategory) o;

        return categoryId == that.categoryId;
    }

    public String getHtmlContentResId() {
        return htmlContentResId;
    }

    public int getSliderIconId() {
        return sliderIconId;
    }

    public int getSliderIconResId() {
        return IconResolver.getMenuIcon(getSliderIconId());
    }

    @Override
    public int hashCode() {
        return categoryId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Any exception while resolving the resource, such as an unknown name, falls back to a
     * non-empty defaultTitle and then to "NA".
     */
    public String getTitle() {
        try {
            return GeoZoneApplication.getAppContext().getResources().getString(IconResolver.getResourceId(titleStringResource));
        } catch (final Exception e) {
            if (defaultTitle != null && !defaultTitle.isEmpty()) {
                return defaultTitle;
            }
            return "NA";
        }
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    /** The English default title names the item in analytics. */
    public String getTrackingName() {
        return defaultTitle;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setEmailSubject(final String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setSliderIconId(final int sliderIconId) {
        this.sliderIconId = sliderIconId;
    }

    public void setTitleStringResource(final String titleStringResource) {
        this.titleStringResource = titleStringResource;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setId(final int id) {
        this.categoryId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelHelper.writeString(dest, this.titleStringResource);
        ParcelHelper.writeString(dest, this.defaultTitle);
        dest.writeInt(this.sliderIconId);
        dest.writeInt(this.categoryId);
        ParcelHelper.writeString(dest, this.email);
        ParcelHelper.writeString(dest, this.phone);
        ParcelHelper.writeString(dest, this.url);
        ParcelHelper.writeString(dest, this.type);
        ParcelHelper.writeString(dest, this.layoutId);
        ParcelHelper.writeString(dest, this.emailSubject);
        ParcelHelper.writeString(dest, this.htmlContentResId);
        ParcelHelper.writeString(dest, this.activityName);
        ParcelHelper.writeString(dest, this.emailBody);
    }

    /**
     * Fills all thirteen fields from their snake_case keys, so the JSON and parcel forms carry the
     * same set of fields.
     */
    public MenuCategory(final JSONObject jsonObject) throws JSONException {
        this.titleStringResource = JsonUtil.optString(jsonObject, "title_string_resource");
        this.defaultTitle = JsonUtil.optString(jsonObject, "title_default");
        this.sliderIconId = JsonUtil.optInt(jsonObject, "slider_icon_id");
        this.type = JsonUtil.optString(jsonObject, "type");
        this.categoryId = JsonUtil.optInt(jsonObject, "category_id");
        this.email = JsonUtil.optString(jsonObject, "email");
        this.phone = JsonUtil.optString(jsonObject, "phone");
        this.url = JsonUtil.optString(jsonObject, "url");
        this.layoutId = JsonUtil.optString(jsonObject, "layout_id");
        this.emailSubject = JsonUtil.optString(jsonObject, "email_subject");
        this.htmlContentResId = JsonUtil.optString(jsonObject, "html_content_res_id");
        this.activityName = JsonUtil.optString(jsonObject, "activity_name");
        this.emailBody = JsonUtil.optString(jsonObject, "email_body");
    }

    /**
     * Sets only the default title; categoryId stays 0 and type stays null.
     */
    public MenuCategory(final String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public MenuCategory(final Parcel in) {
        this.titleStringResource = ParcelHelper.readString(in);
        this.defaultTitle = ParcelHelper.readString(in);
        this.sliderIconId = in.readInt();
        this.categoryId = in.readInt();
        this.email = ParcelHelper.readString(in);
        this.phone = ParcelHelper.readString(in);
        this.url = ParcelHelper.readString(in);
        this.type = ParcelHelper.readString(in);
        this.layoutId = ParcelHelper.readString(in);
        this.emailSubject = ParcelHelper.readString(in);
        this.htmlContentResId = ParcelHelper.readString(in);
        this.activityName = ParcelHelper.readString(in);
        this.emailBody = ParcelHelper.readString(in);
    }

    /**
     * Android rebuilds menu items from a Parcel through this public static field.
     */
    public static final Creator<MenuCategory> CREATOR = new Creator<MenuCategory>() {
        public MenuCategory createFromParcel(final Parcel source) {
            return new MenuCategory(source);
        }

        public MenuCategory[] newArray(final int size) {
            return new MenuCategory[size];
        }
    };

    public String getLanguage() {
        return "en";
    }

    /**
     * Branches on type. The context argument is read only in the feedback branch, because the
     * activity intents are built against the application context. An unmatched type leaves the
     * result null.
     */
    public Intent createIntent(final Context context) {
        Intent intent = null;
        if (getType().equalsIgnoreCase("phone")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhone()));
        } else if (getType().equalsIgnoreCase("email")) {
            // A bare mailto: keeps ACTION_SENDTO aimed at email apps. Recipient, subject and body
            // are added only when each is non-empty.
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            if (getEmail() != null && !getEmail().isEmpty()) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmail()});
            }
            if (getEmailSubject() != null && !getEmailSubject().isEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject());
            }
            if (getEmailBody() != null && !getEmailBody().isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, getEmailBody());
            }
        } else if (getType().equalsIgnoreCase("feedback")) {
            // Recipient, subject and body are filled only when a subject is set. The subject gets
            // the app timestamp appended, and the body is prefilled with the OS release, API
            // level, device name, app version and that timestamp.
            final String uriText = "mailto:" + getEmail();

            intent = new Intent(Intent.ACTION_SENDTO);
            if (getEmailSubject() != null && !getEmailSubject().isEmpty()) {
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmail()});
                intent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject() + " " + AppSettings.getTimestamp(context));
                intent.putExtra(Intent.EXTRA_TEXT, "System:\nAndroid: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ") " + DeviceInfo.getDeviceName() +
                        "\nVersion: " + AppSettings.getAppVersionName(context) + "\nClient: " + AppSettings.getTimestamp(context) +
                        "\n\n");

            }


        } else if (getType().equalsIgnoreCase("url")) {
            intent = new Intent(Intent.ACTION_VIEW, GeoIntents.toUri(getUrl()));
            // NEW_TASK lets this intent be started from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (getType().equalsIgnoreCase("content")) {
            intent = new Intent(GeoZoneApplication.getAppContext(), SimpleContentActivity.class);
            // If the layout lookup throws, the stack trace is printed and the intent is still
            // returned, without layout_res_id.
            try {

                intent.putExtra("layout_res_id", IconResolver.getMenuIconId(getLayoutId()));

            } catch (final NoSuchFieldException e) {
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            }

        } else if (getType().equalsIgnoreCase("html")) {
            // Passes the resolved resource id as html_content. If resolution throws after the
            // intent is created, the intent is returned without that extra.
            try {
                intent = new Intent(GeoZoneApplication.getAppContext(), HTMLContentMenuActivity.class);
                intent.putExtra("html_content", IconResolver.getResourceId(getHtmlContentResId()));
            } catch (final NoSuchFieldException e) {
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (getType().equalsIgnoreCase("settings_map")) {
            intent = new Intent(GeoZoneApplication.getAppContext(), OfflineMapSettingsActivity.class);

        }  else if (getType().equalsIgnoreCase("custom_activity")) {
            // Loads the class named by activityName. If no such class exists, a short toast is
            // shown and null is returned.
            try {
                intent = new Intent(GeoZoneApplication.getAppContext(), ClassLoaderHelper.forName(getActivityName()));
            } catch (ClassNotFoundException e) {
                Toast.makeText(GeoZoneApplication.getAppContext(), "Activity failed to initialize", Toast.LENGTH_SHORT).show();
            }
        }
        return intent;
    }
}
