/*
 * Sends a receipt email for one order off the main thread through PaymentApi.sendPaymentEmail. It
 * delivers the Result to the callback on the main thread.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.content.Context;
import android.os.AsyncTask;

import nz.co.zenteto.data_and_sync.net.PaymentApi;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

public class SendReceiptTask extends AsyncTask<DealOrder, Integer, Result<DealOrder>> {

  Callback callback;

  private Context context;

  public SendReceiptTask(Context context, Callback callback) {
    this.callback = callback;
    this.context = context;
  }

  @Override
  protected Result<DealOrder> doInBackground(DealOrder... params) {
    // Only the first order passed to execute is sent; any others are ignored.
    final DealOrder dealOrder = params[0];
    return PaymentApi.sendPaymentEmail(context, dealOrder);
  }

  @Override
  protected void onPostExecute(Result<DealOrder> result) {
    // With a null callback the result is dropped.
    if (callback != null) {
      callback.onResult(result);
    }
    super.onPostExecute(result);
  }
}
