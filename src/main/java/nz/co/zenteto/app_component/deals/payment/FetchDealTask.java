/*
 * Reserves a quantity of a deal off the main thread through PaymentApi.reserveDeal. It then hands
 * the resulting Result to the callback on the main thread.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.content.Context;
import android.os.AsyncTask;

import nz.co.zenteto.data_and_sync.net.PaymentApi;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

public class FetchDealTask extends AsyncTask<Long, Integer, Result> {

  Callback callback;

  private Context context;

  public FetchDealTask(Context context, Callback callback) {
    this.callback = callback;
    this.context = context;
  }

  @Override
  protected Result<nz.co.zenteto.app_component.deals.payment.Reservation> doInBackground(Long... params) {
    // execute must get at least three values: index 0 is the deal id, index 2 is the quantity
    // narrowed to int, and index 1 is not read.
    final long dealId = params[0];
    final int quantity = params[2].intValue();
    return PaymentApi.reserveDeal(context, dealId, quantity);
  }

  @Override
  protected void onPostExecute(Result result) {
    // A null callback is allowed; the result is then simply discarded.
    if (callback != null) {
      callback.onResult(result);
    }
    super.onPostExecute(result);
  }
}
