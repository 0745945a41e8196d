/*
 * Sends a reservation's id and order id, with the stored user and session values, as a POST to the
 * deals release URL on a background thread. The response is read and discarded, and the task
 * reports nothing back to its caller.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.data_and_sync.net.HTTPException;
import nz.co.zenteto.data_and_sync.net.HttpRequest;
import nz.co.zenteto.data_and_sync.net.RequestParam;
import nz.co.zenteto.util.AppSettings;

public class SubmitOrderTask extends AsyncTask<Reservation, Integer, Void> {

	private Context context;

	public SubmitOrderTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Reservation... params) {
		// Only the first reservation is used; calling execute with no reservation throws here.
		Reservation reservation = params[0];

		HttpRequest httpRequest = new HttpRequest(AppSettings.getUserAgent(context));
		httpRequest.setUrl(ApiUrls.getDealsReleaseUrl());


		List<RequestParam> requestParams = new ArrayList<>();

		requestParams.add(new RequestParam("user_id", String.valueOf(AppSettings.getTimestamp(context))));
		requestParams.add(new RequestParam("session_key", AppSettings.getUserSessionKey(context)));
		requestParams.add(new RequestParam("id", String.valueOf(reservation.getId())));
		requestParams.add(new RequestParam("order_id", String.valueOf(reservation.getOrderId())));

		// IO and HTTP failures are only printed, so the caller cannot tell whether the request
		// failed.
		try {
			HttpRequest.readResponse(httpRequest.post(requestParams));
		} catch (IOException e) {

			e.printStackTrace();
		} catch (HTTPException e) {

			e.printStackTrace();
		}

		return null;
	}
}
