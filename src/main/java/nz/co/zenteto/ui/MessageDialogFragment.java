/*
 * Shows a simple dialog with a heading, a message and one OK button. The static showMessageDialog
 * stores both strings in the fragment's argument bundle, and onCreateDialog reads them back when
 * it builds the dialog, so the text is restored when the fragment is recreated.
 */
package nz.co.zenteto.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;

public class MessageDialogFragment extends DialogFragment {

  public static String MESSAGE_KEY = "message";
  public static String TITLE_KEY = "title";

  /**
   * Call this instead of the constructor so the arguments are set before the fragment is shown
   * under the tag "SimpleDialog".
   */
  public static void showMessageDialog(FragmentManager parent, String title, String message) {

    Bundle arguments = new Bundle();
    arguments.putString(TITLE_KEY, title);
    arguments.putString(MESSAGE_KEY, message);
    MessageDialogFragment d = new MessageDialogFragment();
    d.setArguments(arguments);
    d.show(parent, "SimpleDialog");

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreateDialog(savedInstanceState);
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
    // The root is null because the view is handed to the builder rather than attached to a parent
    // here.
    View view = getActivity().getLayoutInflater().inflate(LayoutRes.alert_simple_message, null);

    Bundle arguments = getArguments();
    String message = arguments.getString(MESSAGE_KEY);
    String title = arguments.getString(TITLE_KEY);

    ((TextView) view.findViewById(ResourceIds.tvDialogHeading)).setText(title);
    ((TextView) view.findViewById(ResourceIds.tvMessage)).setText(message);

    builder.setView(view);
    // The listener is empty; pressing OK only dismisses the dialog, which the alert dialog does by
    // itself.
    builder.setNeutralButton(StringResources.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });

    return (builder.create());
  }

}
