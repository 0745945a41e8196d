/*
 * Binds points of interest to a simple row showing the name, an optional address and a category
 * icon on the category's colour. Rows are recycled through a ViewHolder kept in the row's tag, and
 * the current holder is exposed in a protected field so subclasses can restyle the row after
 * calling getView. When mode equals the comment content type, rows whose primary category is not
 * sticky get a notice subtitle and a disabled background in getView. isEnabled rejects clicks on
 * those same rows, so the two methods must keep the same test.
 */
package nz.co.zenteto.addcontent.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentFlowActivity;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;

public class PoiAdapter extends ArrayAdapter<PointOfInterest> {

    /**
     * When this is null or anything other than the comment content type, every row stays enabled
     * and shows its address.
     */
    private String mode;

    static class ViewHolder {
        TextView name;
        TextView subtitle;
        ImageView icon;
        ImageView actionButton;
    }

    /**
     * Overwritten on every getView call, so it refers only to the row being bound during that
     * call.
     */
    protected ViewHolder holder;

    public PoiAdapter(Context context, List<PointOfInterest> objects, String mode) {
        // Layout id 0 is never inflated, because getView below builds every row itself.
        super(context, 0, objects);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(LayoutRes.row_simple_poi, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(ResourceIds.tvText);
            holder.subtitle = (TextView) convertView.findViewById(ResourceIds.tvSubText);
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.ivCategroyIcon);
            holder.actionButton = (ImageView) convertView.findViewById(ResourceIds.btShowOnMap);

            // Stored in the tag so a recycled view hands back its holder without repeating the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PointOfInterest poi = getItem(position);
        if(poi != null) {
            holder.name.setText(poi.getName());

            // Null and empty addresses both hide the subtitle, so rows without an address take
            // less height.
            if(poi.getAddress() != null && !poi.getAddress().isEmpty()) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(poi.getAddress());
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }


            SyncEntity primaryCategory = poi.getPrimaryCategory(getContext());
            if(primaryCategory != null) {
                // The background's current drawable is filled with the category's major colour,
                // which must be a string Color.parseColor accepts.
                holder.icon.setImageResource(primaryCategory.getMenuIconResource());
                ((GradientDrawable) holder.icon.getBackground().getCurrent()).setColor(Color.parseColor(primaryCategory.getMajorColor()));
                if (holder.icon.getDrawable() != null) {
                    // mutate gives this row its own drawable state, so the colour filter does not
                    // spread to other views that share the resource.
                    holder.icon.getDrawable().mutate();
                    holder.icon.getDrawable().setColorFilter(
                            ContextCompat.getColor(getContext(), ColorRes.white),
                            PorterDuff.Mode.MULTIPLY);
                }
            }

            // Reset on every bind because a recycled row may still carry the disabled colour from
            // a blocked point.
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.background));

            if (mode != null && mode.equals(AddContentFlowActivity.CONTENT_TYPE_COMMENT)) {
                // A point with no primary category stays enabled here, which matches the check in
                // isEnabled.
                if (primaryCategory != null && !primaryCategory.isSticky()) {
                    holder.subtitle.setText(getContext().getString(StringResources.no_comment_allowed));
                    convertView.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.disabled));
                } else {
                    holder.subtitle.setText(poi.getAddress());
                    convertView.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.background));
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // An out-of-range position makes getItem throw; the exception is caught and the call falls
        // back to ArrayAdapter's default answer.
        try {
            PointOfInterest poi = getItem(position);
            if (mode!=null && mode.equals(AddContentFlowActivity.CONTENT_TYPE_COMMENT)) {
                if (poi.getPrimaryCategory(getContext()) != null && !poi.getPrimaryCategory(getContext()).isSticky()) {
                    return false;
                }
            }
        } catch (IndexOutOfBoundsException e) { }
        return super.isEnabled(position);
    }
}
