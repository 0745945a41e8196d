/*
 * Runs the confirmed deletion: it dismisses the dialog, then asks the activity, reached through
 * the click listener's renderer, to delete the map file that the click listener holds.
 */
package nz.co.zenteto.app_component.map.offline;

import android.content.DialogInterface;

/**
 * Listener class for DeleteMapClickListener to handle Confirm Delete selected
 */

class DeleteMapDialogListener implements DialogInterface.OnClickListener {
    final DeleteMapClickListener clickListener;

    DeleteMapDialogListener(DeleteMapClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        clickListener.renderer.activity.deleteInstalledMap(clickListener.mapFile);
    }
}
