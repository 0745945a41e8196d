/*
 * Binds category rows, each wrapping a SyncEntity with a selected flag. getView recycles rows
 * through a ViewHolder kept in the view tag and fills the title and subtitle from LocalizedTitle.
 * It picks the icon set by iconMode, tints the icon, and paints the background from the selected
 * flag. For a selectable entity with filtering enabled, the row shows a filter button with a badge
 * counting that category's exclusions. Tapping the button logs an analytics event and opens
 * CategoryFilterDialog with this adapter as its listener; dismissing the dialog redraws the list
 * so the badges reload.
 */
package nz.co.zenteto.addpoi;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.main_menu.menu.FlaggedValue;
import nz.co.zenteto.app_component.main_menu.menu.categoryfilter.CategoryFilterDialog;
import nz.co.zenteto.dao.CategoryFilterDao;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedTitle;
import nz.co.zenteto.util.DrawableTinter;
import nz.co.zenteto.util.IconResolver;

public class CategoryAdapter extends ArrayAdapter<FlaggedValue<SyncEntity>> implements CategoryFilterDialog.CategoryFilterListener{

    /**
     * Used for colours, the filter DAO and the fragment manager; the filter tap casts it to
     * FragmentActivity, so it must be one whenever that button is visible.
     */
    private Context context;

    /**
     * 0 selects POI icons and 1 selects menu icons; any other value leaves the ImageView's
     * previous image, which on a recycled row is the earlier item's icon.
     */
    private int iconMode;

    /**
     * Gates the filter button and its badge; while this is false every row hides the button.
     */
    private boolean filterEnabled = false;

    public CategoryAdapter(Context context, List<FlaggedValue<SyncEntity>> values, int iconMode) {
        super(context, 0, values);
        this.context = context;
        this.iconMode = iconMode;
    }

    /**
     * Redraws every row so bindBadge re-queries the exclusion counts the dialog may have changed.
     */
    @Override
    public void onFilterDismissed(DialogFragment dialog, int position) {
        notifyDataSetChanged();
    }

    /**
     * Queries the exclusion count afresh on every bind: a count of 3 shows "3", and zero hides the
     * badge but keeps its space (INVISIBLE rather than GONE).
     */
    private void bindBadge(TextView badgeCount, final SyncEntity entity) {
        CategoryFilterDao dao = new CategoryFilterDao(context);
        int excludeCount = dao.countForCategory(entity);
        if (excludeCount > 0) {
            badgeCount.setText(String.valueOf(excludeCount));
            badgeCount.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }
    }

    static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;
        ImageView filterIcon;
        RelativeLayout filterButton;
        TextView badge;
    }

    public void setNormalBackground(View convertView) {
        convertView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.background));
    }

    public void setSelectedBackground(View convertView) {
        convertView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.list_item_selected));
    }

    /**
     * Shared across getView calls and reassigned on each call to the row being bound, so it refers
     * to the current row only within that call.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflation and view lookups happen only for new rows; recycled rows reuse the holder
            // stored in their tag.
            convertView = LayoutInflater.from(getContext()).inflate(LayoutRes.row_category, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(ResourceIds.tvCategroyName);
            holder.subtitle = (TextView) convertView.findViewById(ResourceIds.tvCategorySubtitle);
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.ivCategroyIcon);
            holder.filterButton = (RelativeLayout) convertView.findViewById(ResourceIds.btFilter);
            holder.filterIcon = (ImageView) convertView.findViewById(ResourceIds.ivFilter);
            // The tint is applied once, when the row is created; recycled rows keep it without
            // reapplying.
            holder.filterIcon.getDrawable().setColorFilter(ContextCompat.getColor(context, ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
            holder.badge = (TextView) convertView.findViewById(ResourceIds.badge_filter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row whose item has a null value is returned untouched, so a recycled view keeps the
        // previous item's content.
        final SyncEntity entity = getItem(position).getValue();
        if (entity != null) {
            LocalizedTitle entityTitle = new LocalizedTitle(context, entity);
            holder.title.setText(entityTitle.getLocalizedDescription());
            holder.subtitle.setText(entityTitle.getLocalizedTitle());

            // The subtitle collapses when the localized title is empty, so such rows take no extra
            // height.
            if (entityTitle.getLocalizedTitle().length() > 0) {
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }

            if (iconMode == 0) {
                holder.icon.setImageResource(IconResolver.getPoiIcon(entity.getMenuIconId()));
            } else if (iconMode == 1) {
                holder.icon.setImageResource(IconResolver.getMenuIcon(entity.getMenuIconId()));
            }

            // The tint is applied only when the chosen icon resource produced a drawable.
            if (holder.icon.getDrawable() != null) {
                DrawableTinter.applyIconTint(context, holder.icon.getDrawable(), entity.getMenuIconId());
            }

            if (getItem(position).getSelected()) {
                setSelectedBackground(convertView);
            } else {
                setNormalBackground(convertView);
            }

            if (filterEnabled && entity.isSelectable()) {
                bindBadge(holder.badge, entity);
                holder.filterButton.setVisibility(View.VISIBLE);

                // A new listener is set on each bind so that it captures this row's entity rather
                // than the entity a recycled row showed earlier.
                holder.filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Firebase Analytics
                        Bundle firebaseParam= new Bundle();
                        firebaseParam.putString("category", "map");
                        firebaseParam.putString("map_category_name", entity.getDisplayFull());
                        FirebaseAnalytics.getInstance(getContext()).logEvent("map_filter_tapped",firebaseParam);
                        CategoryFilterDialog dialog = CategoryFilterDialog.newInstance(entity.getTypeId());
                        // Registering the adapter lets onFilterDismissed refresh the badges after
                        // the dialog closes.
                        dialog.listener = CategoryAdapter.this;
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "CategoryFilterDialog");
                    }
                });
            } else {
                // INVISIBLE keeps the button's space, so rows line up whether or not their
                // category can be filtered.
                holder.filterButton.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }
}
