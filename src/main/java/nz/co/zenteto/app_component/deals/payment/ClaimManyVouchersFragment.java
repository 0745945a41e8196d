/*
 * Shows a dialog where the user picks how many vouchers of a deal to claim and sees the total cost
 * for that count. The choice is then handed to the host activity. The deal comes in through the
 * arguments bundle set by newInstance. The host is cast to ClaimListener in onAttach, kept until
 * onDetach, and called when the pay button is pressed. If the bundle holds no deal, a plain error
 * dialog with an OK button is shown instead.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.util.CurrencyUtils;

public class ClaimManyVouchersFragment extends androidx.fragment.app.DialogFragment {

  /**
   * Key under which newInstance stores the deal and onCreateDialog reads it back.
   */
  public static String DEAL_ARG = "deal";
  /**
   * Host activity, set in onAttach and cleared in onDetach; the pay button calls it, so it is only
   * set while the fragment is attached.
   */
  private ClaimListener listener;


  /**
   * Use this factory rather than the constructor so the deal travels in the arguments bundle,
   * which the framework keeps when it recreates the fragment.
   */
  public static ClaimManyVouchersFragment newInstance(Deal deal) {
    ClaimManyVouchersFragment fragment = new ClaimManyVouchersFragment();
    Bundle args = new Bundle();
    args.putParcelable(DEAL_ARG, deal);

    fragment.setArguments(args);

    return fragment;
  }

  public interface ClaimListener {
    /**
     * quantity is the spinner's selected label text, such as "3", and dialog is the fragment that
     * raised the claim.
     */
    void onClaim(androidx.fragment.app.DialogFragment dialog, String quantity);
  }

  @Override
  public void onDetach() {
    // Dropping the reference keeps the fragment from holding on to the activity after detach.
    listener = null;
    super.onDetach();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreateDialog(savedInstanceState);
    // Relies on newInstance having set the arguments bundle before the dialog is built.
    Deal deal = getArguments().getParcelable(DEAL_ARG);
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
    // Without a deal no quantities or price can be built, so an error dialog whose OK button only
    // dismisses it is returned.
    if(deal==null){
      builder.setTitle("An error has occured");
      builder.setMessage("Sorry but an unrecoverable error has occured. Please try again.");
      builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      return builder.create();
    }

    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    final View view = inflater.inflate(LayoutRes.alert_claim_many_vouchers,null);
    final Spinner spinner = (Spinner) view.findViewById(ResourceIds.spinner1);

    //produce different quantities based on limit
    String[] quantities = new String[deal.getMaxQuantity()];
    // Fills labels "1" up to the maximum, so position i holds i + 1; a maximum of 4 gives "1",
    // "2", "3", "4".
    for(int i=0; i<deal.getMaxQuantity(); i++){
      quantities[i]=String.valueOf( (i + 1) );
    }

    spinner.setSelection(1);
    // With a single possible quantity there is nothing to choose, so the spinner is locked.
    if(deal.getMaxQuantity()==1){
      spinner.setEnabled(false);
    }


    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1,
                                 int arg2, long arg3) {

        final TextView textView = (TextView) view.findViewById(ResourceIds.tvCosts);
        // Total is the discounted price times the chosen count, formatted in the deal's currency;
        // a price of 12.5 at position 2 (label "3") gives 37.5.
        textView.setText(CurrencyUtils.formatCurrency(deal.getDiscountedPrice()*Integer.parseInt(quantities[arg2]),deal.getCurrency()));

      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {

      }

    });
    spinner.setSelection(1);

    // The selection listener is in place before the items arrive, so the cost text is filled as
    // soon as the spinner reports its first selection.
    spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
            android.R.layout.simple_spinner_dropdown_item,quantities));


    builder.setView(view);

    // Add action buttons
    builder.setPositiveButton(StringResources.pay_now, new DialogInterface.OnClickListener() {
              // Sends this dialog and the selected label string, for example "2", to the host
              // listener.
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // send data to activity
                listener.onClaim(ClaimManyVouchersFragment.this, (String) spinner.getItemAtPosition(spinner.getSelectedItemPosition()));
              }
            }
    );

    return builder.create();
  }


  @Override
  public void onAttach(Context context) {
    // The host context must implement ClaimListener; otherwise a ClassCastException naming the
    // context is thrown at attach time, before any dialog is built.
    super.onAttach(context);
    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the listener so we can send events to the host
      this.listener = (ClaimListener) context;
    } catch (ClassCastException e) {
      // The context doesn't implement the interface, throw exception
      throw new ClassCastException(context.toString()
              + " must implement OnArticleSelectedListener");
    }
  }
}
