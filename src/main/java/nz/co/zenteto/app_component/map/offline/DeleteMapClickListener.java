/*
 * Shows a yes/no confirmation dialog when the delete icon of an installed map row is tapped. The
 * renderer supplies the activity used for context and strings. The row's map file is kept so that
 * the positive button's DeleteMapDialogListener can hand it back to the activity's
 * deleteInstalledMap, while the negative button only dismisses the dialog.
 */
package nz.co.zenteto.app_component.map.offline;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import nz.co.zenteto.StringResources;

/**
 * Handles the delete icon of an installed map row
 */
class DeleteMapClickListener implements View.OnClickListener {
    /**
     * Gives access to the owning activity; DeleteMapDialogListener also reaches the activity
     * through this field.
     */
    final InstalledMapsRenderer renderer;
    final MapFileScanner.MapFile mapFile;

    DeleteMapClickListener(InstalledMapsRenderer renderer, MapFileScanner.MapFile mapFile) {
        this.renderer = renderer;
        this.mapFile = mapFile;
    }

    public void onClick(View v) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(renderer.activity);
        builder.setTitle(renderer.activity.getString(StringResources.delete) + " " + renderer.activity.getString(StringResources.map));
        // The confirmation text is a format string whose placeholder is filled with the map's
        // display name.
        String confirmationMessage = String.format(renderer.activity.getResources().getString(StringResources.offline_map_delete_confirmation), mapFile.getDisplayName());

        builder.setMessage(confirmationMessage);
        builder.setPositiveButton(renderer.activity.getResources().getString(StringResources.yes), new DeleteMapDialogListener(this));
        builder.setNegativeButton(renderer.activity.getResources().getString(StringResources.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
