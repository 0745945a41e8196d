/*
 * Binds point-of-interest rows for a list scoped to one category, reusing PoiAdapter's row and
 * then overriding the icon, its fill colour, the action button and the row click. getView calls
 * the parent first, which leaves the protected holder pointing at this row's views, and only then
 * edits them. The action button passes the row's point to the OnPoiActionListener, and tapping the
 * row opens ProfileActivity for that point.
 */
package nz.co.zenteto.addcontent.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.List;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.util.IconResolver;

public class CategorisedPoiAdapter extends PoiAdapter {
    public interface OnPoiActionListener {
        void onActionClicked(PointOfInterest poi);
    }

    /**
     * Public and read on every bind, so changing it and refreshing the list switches which icon
     * and colour rule applies.
     */
    public SyncEntity category;
    private OnPoiActionListener listener;

    public CategorisedPoiAdapter(Context context, List<PointOfInterest> points, SyncEntity category, OnPoiActionListener listener) {
        // Passing a null mode turns off PoiAdapter's comment-mode styling and row disabling.
        super(context, points, null);
        this.category = category;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent call must come first: it inflates or recycles the row and reassigns holder,
        // which every line below writes to.
        convertView = super.getView(position, convertView, parent);

        final PointOfInterest poi = getItem(position);

        // The default icon comes from the sort order run through IconResolver; for example, a
        // point with sort order 3 shows the icon IconResolver gives for 3 unless the category
        // branch below replaces it.
        int priorityIcon = poi.getSortOrder();

        if (poi.getPrimaryCategory(getContext()) != null) {
            String colour = poi.getPrimaryCategory(getContext()).getMajorColor();
            // A non-empty booking URL value replaces the category colour, so that value must be a
            // string Color.parseColor accepts.
            if (poi.getBookingUrl() != null && !poi.getBookingUrl().isEmpty()) {
                colour = poi.getBookingUrl();
            }

            // For a visible category both overrides are undone: the point's own icon id is used,
            // and the colour goes back to the category's major colour.
            if(category != null && category.isVisible()) {
                priorityIcon = poi.getIconId();
                colour = poi.getPrimaryCategory(getContext()).getMajorColor();
            }

            holder.icon.setImageResource(IconResolver.getIconResource(priorityIcon));
            ((GradientDrawable) holder.icon.getBackground().getCurrent()).setColor(Color.parseColor(colour));

            if (holder.icon.getDrawable() != null) {
                // mutate gives this row its own drawable state, so the white multiply filter does
                // not spread to other views that share the resource.
                holder.icon.getDrawable().mutate();
                holder.icon.getDrawable().setColorFilter(
                        ContextCompat.getColor(getContext(), ColorRes.white),
                        PorterDuff.Mode.MULTIPLY);
            }

            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onActionClicked(poi);
                }
            });
        } else {
            // Recycled rows may still hold an earlier listener, so the button is both hidden and
            // cleared.
            holder.actionButton.setVisibility(View.GONE);
            holder.actionButton.setOnClickListener(null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                intent.putExtra("poiId", poi.getPoiId2());
                intent.putExtra("origin", "list");
                view.getContext().startActivity(intent);
            }
        });

        return convertView;
    }
}
