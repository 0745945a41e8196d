/*
 * Shows a dialog with one checkbox tied to the stored deal-notifications-disabled setting in
 * AppSettings. The box starts from the saved value, and only the OK button writes its state back.
 * Cancel closes the dialog without saving, so ticking the box and then cancelling leaves the
 * setting as it was.
 */
package nz.co.zenteto.app_component.deals.view.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.util.AppSettings;

public class DealSettingsDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// No parent is passed because the inflated view is handed to the builder below as the
		// dialog's whole content.
		View dialogView = getActivity().getLayoutInflater().inflate(LayoutRes.alert_deal_settings, null);
		final CheckBox dealNotification = (CheckBox) dialogView.findViewById(ResourceIds.cbDealNotification);
		// A ticked box means notifications are disabled, which matches the setter called from the
		// OK button.
		dealNotification.setChecked(AppSettings.isDealNotificationsDisabled(getContext()));
		MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());

		alertDialogBuilder.setView(dialogView);

		alertDialogBuilder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AppSettings.setDealNotificationsDisabled(getContext(), dealNotification.isChecked());
			}
		});
		alertDialogBuilder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dismiss();
			}
		});

		return alertDialogBuilder.create();
	}

}
