/*
 * Reports the end of a map move with a success or failure toast. It then rescans the installed
 * maps into the activity's list and refreshes the adapter, and finally dismisses the move progress
 * dialog if it is showing.
 */
package nz.co.zenteto.app_component.map.offline;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import nz.co.zenteto.StringResources;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

/**
 * Callback for the result of moving a map file
 */

class MoveMapResultCallback implements Callback {
    final MoveMapDialogListener dialogListener;

    MoveMapResultCallback(MoveMapDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public <E> void onResult(Result<E> result) {
        if (result.isSuccess()) {
            Toast.makeText(dialogListener.clickListener.renderer.activity, dialogListener.clickListener.renderer.activity.getString(StringResources.map_move_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(dialogListener.clickListener.renderer.activity, dialogListener.clickListener.renderer.activity.getString(StringResources.map_move_fail), Toast.LENGTH_LONG).show();
        }
        //update installed map list
        dialogListener.clickListener.renderer.activity.installedMaps = new ArrayList<>(Arrays.asList(dialogListener.clickListener.renderer.activity.offlineMapManager.getMaps(dialogListener.clickListener.renderer.activity, true)));
        dialogListener.clickListener.renderer.activity.adapter.notifyDataSetChanged();
        // Checked for null because the dialog only exists once getMoveProgressDialog has been
        // called.
        if (dialogListener.clickListener.renderer.activity.moveProgressDialog != null && dialogListener.clickListener.renderer.activity.moveProgressDialog.isShowing()) {
            dialogListener.clickListener.renderer.activity.moveProgressDialog.dismiss();
        }
    }
}
