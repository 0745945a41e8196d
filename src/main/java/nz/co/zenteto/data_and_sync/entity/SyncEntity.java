/*
 * Holds one category record from sync, built from a sync JSON object, restored from a Parcel or
 * put together through setters. The JSON constructor reads the change action first; a delete keeps
 * only the id, and other records also get parent, icon, localized titles and subtitles, flags,
 * coefficient, colour and optional custom JSON. Bits of flags and keys of the custom JSON answer
 * the screens' yes/no questions, and null text fields read back as empty strings through their
 * getters. Identity is the type id alone, and writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package nz.co.zenteto.data_and_sync.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.zenteto.data_and_sync.sync.PollJob.ChangeType;
import nz.co.zenteto.util.IconResolver;
import nz.co.zenteto.util.JsonUtil;
import nz.co.zenteto.util.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncEntity implements Parcelable, BaseCategory {

    /**
     * Copied into an ArrayList so the list can be resized; being public, static and non-final, any
     * change is shared by every user in the process.
     */
    public static List<Integer> ALLOWED_TYPE_IDS = new ArrayList<>(Arrays.asList(
            10, 33, 34, 47, 48, 51, 56, 57, 58, 59, 60, 92, 128, 129, 130, 131,
            132, 133, 134, 135, 138, 139, 143, 156, 157,161, 162, 164, 165, 169,
            171, 172, 191, 192, 193, 201));

    /**
     * The JSON constructor never sets this, so it is false unless a setter or the parcel supplies
     * it.
     */
    private boolean enabled;
    private int typeId;
    private int parentId;
    private int menuIconId;
    private String display;
    private String displayFull;
    private String displayFullDe;
    private String displayFullFr;
    private String displayFullZh;
    private String subtitle;
    private String subtitleDe;
    private String subtitleFr;
    private String subtitleZh;
    private String catAd;
    private String catImage;
    private int flags;
    private int coef;
    private String majorColor;
    private JSONObject customData;
    /**
     * Set only through setChildren or the parcel; the JSON constructor leaves it null.
     */
    private List<SyncEntity> children;
    /**
     * Null only for an instance from the no-argument constructor or a parcel that held none; the
     * JSON constructor always sets it.
     */
    private ChangeType syncAction;

    /**
     * Lets the platform rebuild instances, and lists of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SyncEntity> CREATOR = new Parcelable.Creator<SyncEntity>() {
        @Override
        public SyncEntity createFromParcel(Parcel source) {
            return new SyncEntity(source);
        }

        @Override
        public SyncEntity[] newArray(int size) {
            return new SyncEntity[size];
        }
    };

    // The is* flag checks test single bits of the "flags" property
    public boolean isSelectable() {
        // Example: flags 0x808 is selectable (0x808 & 8 = 8) but not visible, since isVisible is
        // false when 0x800 is set.
        return (getFlags() & 8) == 8;
    }

    public boolean isFeatured() {
        return (getFlags() & 0x2000) == 0x2000;
    }

    public boolean isSeparator() {
        // Decided by type id, not by flags.
        return typeId == 205 || typeId == 208;
    }

    public boolean isLocked() {
        return (flags & 0x8000) == 0x8000;
    }

    public boolean isSpecialType() {
        return typeId == 5;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Inverted test: a set bit hides the category, so flags 0 means visible.
     */
    public boolean isVisible() { return (flags & 0x800) != 0x800; }

    public void setCatAd(String catAd) {
        this.catAd = catAd;
    }

    public void setChildren(List<SyncEntity> children) {
        this.children = children;
    }

    @Override
    public int getCategoryId() {
        return getTypeId();
    }

    public int getId() {
        return getTypeId();
    }

    public void setCoef(int coef) {
        this.coef = coef;
    }

    public void setMajorColor(String majorColor) {
        this.majorColor = majorColor;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMenuIconId(int menuIconId) {
        this.menuIconId = menuIconId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setCatImage(String catImage) {
        this.catImage = catImage;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDisplayFullDe(String displayFullDe) {
        this.displayFullDe = displayFullDe;
    }

    public void setDisplayFull(String displayFull) {
        this.displayFull = displayFull;
    }

    public void setDisplayFullFr(String displayFullFr) {
        this.displayFullFr = displayFullFr;
    }

    public void setDisplayFullZh(String displayFullZh) {
        this.displayFullZh = displayFullZh;
    }

    public boolean isSticky() {
        return (flags & 0x200) == 0x200;
    }

    public boolean isInteractive() {
        // Also inverted: bit 0x100 set makes the category non-interactive.
        return (flags & 0x100) != 0x100;
    }

    public boolean isListed() {
        // Inverted as well: bit 0x80 set makes isListed false.
        return (flags & 0x80) != 0x80;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getCatAd() {
        return catAd;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public List<SyncEntity> getChildren() {
        return children;
    }

    public void setSubtitleDe(String subtitleDe) {
        this.subtitleDe = subtitleDe;
    }

    public int getCoef() {
        return coef;
    }

    public String getMajorColor() {
        return majorColor;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public void setSubtitleFr(String subtitleFr) {
        this.subtitleFr = subtitleFr;
    }

    public int getFlags() {
        return flags;
    }

    public void setSubtitleZh(String subtitleZh) {
        this.subtitleZh = subtitleZh;
    }

    public int getMenuIconId() {
        return menuIconId;
    }

    /**
     * Maps the stored menu icon id to a drawable resource through IconResolver.
     */
    public int getMenuIconResource() {
        return IconResolver.getMenuIcon(getMenuIconId());
    }

    public int getTypeId() {
        return typeId;
    }

    public String getCatImage() {
        return catImage;
    }

    public ChangeType getSyncAction() {
        return syncAction;
    }

    /**
     * Example: display_full "Parks" with subtitle "Dogs" gives "Parks:Dogs"; an empty or missing
     * subtitle gives just "Parks", with no colon.
     */
    public String getDisplayPath() {
        if (!getSubtitle().isEmpty()) {
            return getDisplayFull()+":"+getSubtitle();
        }
        return getDisplayFull();
    }

    public String getDisplayFullDe() {
        return displayFullDe != null ? displayFullDe : "";
    }

    public String getDisplayFull() {
        return displayFull != null ? displayFull : "";
    }

    public String getDisplayFullFr() {
        return displayFullFr != null ? displayFullFr : "";
    }

    public String getDisplayFullZh() {
        return displayFullZh != null ? displayFullZh : "";
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * The icon comes from the type id, unlike getMenuIconResource, which uses the menu icon id.
     */
    public int getCategoryIcon() {
        return IconResolver.getDefaultCatIcon(typeId);
    }

    // The same values as above, under the names the screens use.
    public String getName() { return getDisplayFull(); }
    public String getSubcategory() { return getSubtitle(); }
    public String getColor() { return majorColor; }
    public int getIconResId() { return getMenuIconResource(); }
    /** The icon id DrawableTinter checks against ALLOWED_TYPE_IDS; 0 when the category has no icon. */
    public int getIconTint() { return menuIconId; }
    public int getImageResId() { return getCategoryIcon(); }
    public boolean isSearchable() { return isSelectable(); }
    public void setId(int id) { setTypeId(id); }
    public void setTitle(String title) { setDisplayFull(title); }

    /** The "set_display" text of the custom data (shown as a row of its own); null when absent. */
    public String getSetDisplay() {
        return customData != null && customData.has("set_display") ? customData.optString("set_display") : null;
    }

    /** Custom data "driveway_booking": true marks categories whose POIs take driveway bookings. */
    public boolean allowsDrivewayBooking() {
        // With no custom data this is false, while problem reports and comments default to
        // allowed.
        return customData != null && customData.optBoolean("driveway_booking", false);
    }

    /** Problem reports are allowed unless the custom data says "problem_reports": false. */
    public boolean allowsProblemReports() {
        return customData == null || customData.optBoolean("problem_reports", true);
    }

    /** Comments are allowed unless the custom data says "comments": false. */
    public boolean allowsComments() {
        return customData == null || customData.optBoolean("comments", true);
    }

    public String getDisplay() {
        return display;
    }

    public String getSubtitleDe() {
        return subtitleDe != null ? subtitleDe : "";
    }

    public String getSubtitle() {
        return subtitle != null ? subtitle : "";
    }

    public String getSubtitleFr() {
        return subtitleFr != null ? subtitleFr : "";
    }

    public String getSubtitleZh() {
        return subtitleZh != null ? subtitleZh : "";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor read for read; strings go through
     * ParcelHelper except majorColor and the custom JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeInt(parentId);
        dest.writeInt(menuIconId);
        ParcelHelper.writeString(dest, display);
        ParcelHelper.writeString(dest, displayFull);
        ParcelHelper.writeString(dest, displayFullDe);
        ParcelHelper.writeString(dest, displayFullFr);
        ParcelHelper.writeString(dest, displayFullZh);
        ParcelHelper.writeString(dest, subtitle);
        ParcelHelper.writeString(dest, subtitleDe);
        ParcelHelper.writeString(dest, subtitleFr);
        ParcelHelper.writeString(dest, subtitleZh);
        ParcelHelper.writeString(dest, catAd);
        ParcelHelper.writeString(dest, catImage);
        dest.writeInt(this.flags);
        dest.writeInt(coef);
        dest.writeString(majorColor);
        // The boolean travels as the int 1 or 0.
        dest.writeInt(enabled ? 1 : 0);
        // Custom data travels as its JSON text, with null standing for none.
        dest.writeString(customData != null ? customData.toString() : null);
        dest.writeTypedList(children);
        // The enum goes as its ordinal, with -1 for a null action; reordering ChangeType changes
        // what a stored ordinal reads back as.
        dest.writeInt(syncAction != null ? syncAction.ordinal() : -1);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at typeId: two records with the same id but different titles or
        // flags are equal, matching hashCode.
        if (this == obj) {
            return true;
        }
        if (obj == null || SyncEntity.class != obj.getClass()) {
            return false;
        }

        SyncEntity category = (SyncEntity) obj;
        return this.typeId == category.typeId;
    }

    @Override
    public int hashCode() {
        return this.typeId;
    }

    @Override
    public String toString() {
        // Returns the raw field, so it is null where getDisplayFull would give an empty string.
        return this.displayFull;
    }

    /**
     * Any text other than "update" or "delete", including "" or a missing action (null), becomes NEW.
     */
    private void parseSyncAction(String text) {
        if ("update".equalsIgnoreCase(text)) {
            this.syncAction = ChangeType.UPDATE;
        } else if ("delete".equalsIgnoreCase(text)) {
            this.syncAction = ChangeType.DELETE;
        } else {
            this.syncAction = ChangeType.NEW;
        }
    }

    public SyncEntity(JSONObject json) throws JSONException {
        // The action is parsed first because it decides how many fields the rest of the
        // constructor reads.
        parseSyncAction(JsonUtil.optString(json, "action"));
        this.setTypeId(JsonUtil.optInt(json, "_id"));
        // A delete record keeps only its id and every other field stays at its default, which is
        // enough for equals and hashCode.
        if (this.getSyncAction() != ChangeType.DELETE) {
            this.setParentId(JsonUtil.optInt(json, "parent__id"));
            this.setMenuIconId(JsonUtil.optInt(json, "menu_icon_id"));
            this.setDisplay(JsonUtil.optString(json, "display"));
            this.setSubtitle(JsonUtil.optString(json, "subtitle"));
            this.setSubtitleDe(JsonUtil.optString(json, "subtitle_de"));
            this.setSubtitleFr(JsonUtil.optString(json, "subtitle_fr"));
            this.setSubtitleZh(JsonUtil.optString(json, "subtitle_zh"));
            this.setDisplayFull(JsonUtil.optString(json, "display_full"));
            this.setDisplayFullDe(JsonUtil.optString(json, "display_full_de"));
            this.setDisplayFullFr(JsonUtil.optString(json, "display_full_fr"));
            this.setDisplayFullZh(JsonUtil.optString(json, "display_full_zh"));
            this.setCatAd(JsonUtil.optString(json, "cat_ad"));
            this.setCatImage(JsonUtil.optString(json, "cat_image"));
            this.setFlags(JsonUtil.optInt(json, "flags"));
            this.setCoef(JsonUtil.optInt(json, "coef"));

            String customData = JsonUtil.optString(json, "custom");
            // A null or empty "custom" string leaves customData null, and malformed JSON text
            // throws JSONException out of the constructor.
            if (customData != null && !customData.isEmpty()) {
                this.setCustomData(new JSONObject(customData));
            }
            this.setMajorColor(JsonUtil.optString(json, "major_color"));
        }
    }

    public SyncEntity(Parcel in) {
        this.typeId = in.readInt();
        this.parentId = in.readInt();
        this.menuIconId = in.readInt();
        this.display = ParcelHelper.readString(in);
        this.displayFull = ParcelHelper.readString(in);
        this.displayFullDe = ParcelHelper.readString(in);
        this.displayFullFr = ParcelHelper.readString(in);
        this.displayFullZh = ParcelHelper.readString(in);
        this.subtitle = ParcelHelper.readString(in);
        this.subtitleDe = ParcelHelper.readString(in);
        this.subtitleFr = ParcelHelper.readString(in);
        this.subtitleZh = ParcelHelper.readString(in);
        this.catAd = ParcelHelper.readString(in);
        this.catImage = ParcelHelper.readString(in);
        this.flags = in.readInt();
        this.coef = in.readInt();
        this.majorColor = in.readString();
        this.enabled = in.readInt() != 0;
        String custom = in.readString();
        // Unlike the JSON constructor, this one swallows unreadable custom text and leaves
        // customData null.
        if (custom != null) {
            try {
                this.customData = new JSONObject(custom);
            } catch (JSONException e) {
                this.customData = null;
            }
        }
        // createTypedArrayList reads back the list that writeTypedList wrote, rebuilding each
        // child through CREATOR; a null list written out comes back null.
        this.children = in.createTypedArrayList(CREATOR);
        int action = in.readInt();
        // A stored -1 restores a null action; any other value indexes ChangeType.values().
        this.syncAction = action >= 0 ? ChangeType.values()[action] : null;
    }

    /**
     * Leaves every field at its Java default, with syncAction and customData null, for callers
     * that fill it through setters.
     */
    public SyncEntity() {

    }
}
