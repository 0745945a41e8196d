/*
 * Builds one row per installed map file, and the placeholder row for an empty section of the
 * offline maps list. Each row shows the map's name and the display name of the storage volume that
 * holds it, and hides the download checkbox. It wires a delete icon to DeleteMapClickListener and,
 * on KitKat and newer, a move icon to MoveMapClickListener. Both listeners keep this renderer to
 * reach the activity.
 */
package nz.co.zenteto.app_component.map.offline;

import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;

/**
 * Renderer to draw section content for installed (downloaded) maps
 */
class InstalledMapsRenderer implements SectionedListAdapter.ItemRenderer<MapFileScanner.MapFile> {
    /**
     * Shared with the click listeners, which use it for dialogs, strings and the installed map
     * list.
     */
    final OfflineMapSettingsActivity activity;

    InstalledMapsRenderer(OfflineMapSettingsActivity activity) {
        this.activity = activity;
    }

    public View getView(SectionedListAdapter.Section<MapFileScanner.MapFile> section, int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View rowView = activity.getLayoutInflater().inflate(LayoutRes.row_offline_map_resource, parent, false);

        MapFileScanner.MapFile mapFile;
        try {
            // The map is read from the activity's installedMaps, not from the section. If position
            // is past the end of that list, the bare inflated row is returned without text or
            // listeners.
            mapFile = activity.installedMaps.get(position);
        } catch (IndexOutOfBoundsException exception) {
            return rowView;
        }
        TextView textView = (TextView) rowView.findViewById(ResourceIds.tvName);
        textView.setText(mapFile.getDisplayName());

        CheckBox checkBox = (CheckBox) rowView.findViewById(ResourceIds.cbDownload);
        checkBox.setVisibility(View.GONE);

        TextView downloadStatus = (TextView) rowView.findViewById(ResourceIds.tvDownloadStatus);
        downloadStatus.setVisibility(View.VISIBLE);
        downloadStatus.setText(mapFile.getStorageVolume(activity).getDisplayName());

        // The move icon is only shown and wired on KitKat and newer; below that it is left as
        // inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImageView moveButton = (ImageView) rowView.findViewById(ResourceIds.ivMove);
            // MULTIPLY tints the icon drawable with the dark icon colour.
            moveButton.getDrawable().setColorFilter(ContextCompat.getColor(activity, ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setOnClickListener(new MoveMapClickListener(this, mapFile));
        }

        // The view with id ivCheck serves as the delete icon in this row.
        ImageView deleteButton = (ImageView) rowView.findViewById(ResourceIds.ivCheck);
        deleteButton.getDrawable().setColorFilter(ContextCompat.getColor(activity, ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new DeleteMapClickListener(this, mapFile));
        return rowView;
    }

    public View getEmptyView(SectionedListAdapter.Section<MapFileScanner.MapFile> section, View convertView, ViewGroup parent) {
        View rowView = activity.getLayoutInflater().inflate(LayoutRes.row_simple_text, parent, false);
        TextView name = (TextView) rowView.findViewById(ResourceIds.tvText);
        rowView.findViewById(ResourceIds.icInfoIcon).setVisibility(View.GONE);
        name.setText(StringResources.no_maps_downloaded);
        return rowView;
    }
}
