/*
 * Starts moving the map file once OK is pressed in the move dialog. It holds the click listener,
 * for the map and the activity, and the shared array with the chosen volume. The result goes to
 * MoveMapResultCallback, and a progress dialog from the activity is shown meanwhile.
 */
package nz.co.zenteto.app_component.map.offline;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.FileNotFoundException;

import nz.co.zenteto.StringResources;
import nz.co.zenteto.util.FileUtil;
import nz.co.zenteto.util.storage.StorageVolume;

/**
 * Listener class for MoveMapClickListener to handle OK button clicked
 */

class MoveMapDialogListener implements DialogInterface.OnClickListener {
    final MoveMapClickListener clickListener;
    final StorageVolume[] chosen;

    MoveMapDialogListener(MoveMapClickListener clickListener, StorageVolume[] chosen) {
        this.clickListener = clickListener;
        this.chosen = chosen;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing happens if no volume was tapped, or if the map's current volume path already
        // starts with the chosen path, so picking the current volume starts no move.
        if ((chosen[0] != null) && (!clickListener.mapFile.getStorageVolume(clickListener.renderer.activity).getPath().startsWith(chosen[0].getPath()))) {
            FileUtil.FileActionTask moveTask = new FileUtil.FileActionTask(new MoveMapResultCallback(this));
            try {
                moveTask.prepareMove(clickListener.mapFile.getFile(), chosen[0].getPath());
                moveTask.execute();
                // The progress dialog is shown after execute; MoveMapResultCallback dismisses it.
                clickListener.renderer.activity.getMoveProgressDialog(clickListener.renderer.activity.getString(StringResources.map_move_progress)).show();
            } catch (FileNotFoundException exception) {
                Toast.makeText(clickListener.renderer.activity, "Can't find map file", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
