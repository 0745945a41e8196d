/*
 * Builds the after-purchase dialog for one deal. It lists the deal's stored voucher codes and,
 * when a stored order exists, lets the user email the receipt or open it in a browser. Vouchers
 * come from VoucherTable and orders from DealOrderDao, both looked up by the deal id from the
 * arguments bundle. Sending runs a SendReceiptTask whose result reaches sendCallback, which saves
 * the returned order through receiptStore, shows a toast and dismisses the dialog. Without a deal
 * in the arguments, an error dialog is returned instead.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.takeiteasy.materialexpansionpanel.panel.MaterialExpansionPanelView;

import java.util.List;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.util.GeoIntents;
import nz.co.zenteto.util.IntentUtils;
import nz.co.zenteto.util.TextHelper;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

public class ReceiptDialogFragment extends androidx.fragment.app.DialogFragment {

  public static String DEAL_ARG = "deal";
  /**
   * Set in onCreateDialog and used later by sendCallback, so a send can only start after the
   * dialog has been built.
   */
  private DealOrderDao receiptStore;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreateDialog(savedInstanceState);
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    View view = inflater.inflate(LayoutRes.alert_claim_success, null);

    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
    Deal deal = getArguments().getParcelable(DEAL_ARG);
    if (deal == null) {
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
    VoucherTable tbl = new VoucherTable(getActivity().getApplicationContext());
    List<Voucher> vouchers = tbl.findByDealId(deal.getId());
    receiptStore = new DealOrderDao(getActivity().getApplicationContext());

    List<DealOrder> dealOrders = receiptStore.findByDealId(deal.getId());

    // Each code is followed by a newline, so codes A1 and B2 give "A1\nB2\n"; with no vouchers the
    // text stays empty.
    String voucherCodesString = "";
    for(int i=0;i<vouchers.size(); i++){
      voucherCodesString+=vouchers.get(i).getVoucherCode()+"\n";
    }
    final TextView codes = (TextView) view.findViewById(ResourceIds.tvVoucherCodes);
    codes.setText(voucherCodesString);

    DealOrder dOrder = null;
    // Only the first stored order for the deal is used; with none, dOrder stays null and the send
    // and view-receipt actions are hidden below.
    if(dealOrders.size()>0){
      dOrder = dealOrders.get(0);
    }
    // Final copy so the click listeners below can capture it.
    final DealOrder order = dOrder;
    MaterialExpansionPanelView panel= ((MaterialExpansionPanelView) view.findViewById(ResourceIds.sendReceiptExpansionPanel));
    panel.setTitle(StringResources.send_receipt);
    panel.displayProgress(false);
    panel.hideButtons();
    panel.hideSubTitle();
    panel.collapse();
    // The send panel appears only when an order with a non-empty receipt URL exists. Its title
    // switches to the resend wording once the order records a sent email.
    if(dOrder==null || dOrder.getReceiptUrl().isEmpty()){
      panel.setVisibility(View.GONE);
    }else {
      if (order.isEmailSent()) {
        panel.setTitle(StringResources.resend_receipt);
      } else {
        panel.setTitle(StringResources.send_receipt);
      }
    }
    final EditText email = (EditText) view.findViewById(ResourceIds.etEmail);

    final ImageView imageView = (ImageView) view.findViewById(ResourceIds.btSendReceipt);
    // mutate gives this view its own drawable state, so the tint below does not change other users
    // of the same image resource.
    imageView.getDrawable().mutate();
    imageView.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), ColorRes.secondaryColor),
            PorterDuff.Mode.MULTIPLY);

    // The send button is hidden when there is no order, since its click handler works on that
    // order.
    if(dOrder==null){
      imageView.setVisibility(View.GONE);
    }

    imageView.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view) {
        // validate email
        if(TextHelper.isValidEmail(email.getText())){

          // The entered address is stored in the order's reference field, and the order is then
          // sent by the task.
          order.setReference(String.valueOf(email.getText()));
          panel.collapse();
          new SendReceiptTask(getContext(),sendCallback).execute(order);
        }else{
          // On an invalid address the text is cleared and the hint shows a warning in the warning
          // colour.
          email.setText(null);
          email.setHint(StringResources.email_invalid);
          email.setHintTextColor(getResources().getColor(ColorRes.warning_light));
        }
      }
    });

    builder.setPositiveButton(StringResources.close, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dismiss();
              }
            }
    );

    // The view-receipt button is added only under the same condition that shows the send panel.
    if(dOrder!=null && !dOrder.getReceiptUrl().isEmpty()){
      builder.setNeutralButton(StringResources.view_receipt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // The receipt URL opens in a new task through IntentUtils.startActivityOrWarn,
                  // and the dialog closes afterwards.
                  Intent browseIntent= new Intent(Intent.ACTION_VIEW, GeoIntents.parseUri(order.getReceiptUrl()));
                  browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  IntentUtils.startActivityOrWarn(getActivity(), browseIntent);
                  dismiss();
                }
              }
      );
    }

    builder.setView(view);

    return builder.create();
  }

  /**
   * Runs on the main thread after SendReceiptTask finishes. On success the returned order is saved
   * via saveOrder with false. Either way, a toast reports the outcome and the dialog closes.
   */
  Callback sendCallback = new Callback() {
    @Override
    public <E> void onResult(Result<E> result) {
      if (result.isSuccess()) {
        DealOrder order = (DealOrder) result.getValue();
        receiptStore.saveOrder(order, false);
        Toast.makeText(getActivity(), StringResources.email_send_success, Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(getActivity(), StringResources.email_send_fail, Toast.LENGTH_LONG).show();
      }
      //dismiss the popup
      dismiss();
    }
  };
}
