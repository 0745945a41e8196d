/*
 * Offers to move an installed map file to another storage volume. Tapping the move icon opens a
 * single-choice list of all volumes, with the map's current volume pre-checked. The chosen volume
 * is written into a one-element array. The OK button's MoveMapDialogListener reads that array when
 * pressed, and Cancel only dismisses the dialog.
 */
package nz.co.zenteto.app_component.map.offline;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import nz.co.zenteto.StringResources;
import nz.co.zenteto.util.storage.StorageUtils;
import nz.co.zenteto.util.storage.StorageVolume;

/**
 * Handles the move icon of an installed map row
 */
class MoveMapClickListener implements View.OnClickListener {
    final InstalledMapsRenderer renderer;
    final MapFileScanner.MapFile mapFile;

    MoveMapClickListener(InstalledMapsRenderer renderer, MapFileScanner.MapFile mapFile) {
        this.renderer = renderer;
        this.mapFile = mapFile;
    }

    public void onClick(View v) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(renderer.activity);

        builder.setTitle(String.format(renderer.activity.getString(StringResources.map_move), mapFile.getDisplayName()));

        // checkedItem stays -1, leaving nothing pre-checked, when no volume path is a prefix of
        // the map's volume path; if several volumes match, the last one in the list wins.
        final List<StorageVolume> volumes = StorageUtils.getAllVolumes(renderer.activity);
        String[] volumeNames = new String[volumes.size()];
        int checkedItem = -1;
        for (int i = 0; i < volumes.size(); i++) {
            // set volume name
            volumeNames[i] = volumes.get(i).getDisplayName();
            // check current map is in the storage and set the checked position
            if (mapFile.getStorageVolume(renderer.activity).getPath().startsWith(volumes.get(i).getPath())) {
                checkedItem = i;
            }
        }

        // A one-element array lets the anonymous listener store the choice and lets
        // MoveMapDialogListener see it. It stays null if the user presses OK without tapping an
        // item, even when one was pre-checked.
        final StorageVolume[] selectedVolume = {null};
        builder.setSingleChoiceItems(volumeNames, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // one item is selected
                selectedVolume[0] = volumes.get(which);
            }
        });

        builder.setPositiveButton(StringResources.ok, new MoveMapDialogListener(this, selectedVolume));
        builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
