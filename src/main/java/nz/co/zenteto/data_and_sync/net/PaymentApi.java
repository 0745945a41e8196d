/*
 * Calls the deals payment endpoints and turns their JSON replies into Result objects that carry
 * either a value or a user-facing message. reserveDeal posts a reservation request and maps the
 * order and reservation details, translating known server error codes into localized text;
 * sendPaymentEmail requests a receipt email and records on the order whether it was sent. Both
 * read the reply through readResponse and report failure with success false rather than throwing.
 */
package nz.co.zenteto.data_and_sync.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.R;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.app_component.deals.payment.DealOrder;
import nz.co.zenteto.app_component.deals.payment.Reservation;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.JsonUtil;
import nz.co.zenteto.util.result.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi {
    public static Result<Reservation> reserveDeal(Context context, long dealId, int quantity) {
        Result<Reservation> result = new Result();

        HttpRequest req = new HttpRequest(AppSettings.getUserAgent(context));
        req.setUrl(ApiUrls.getDealsReserveUrl());

        Reservation reservation = new Reservation();

        List<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("id", String.valueOf(dealId)));
        params.add(new RequestParam("user_id", String.valueOf(AppSettings.getTimestamp(context))));
        params.add(new RequestParam("session_key", AppSettings.getUserSessionKey(context)));
        params.add(new RequestParam("required", String.valueOf(quantity)));

        try {
            // readResponse throws HTTPException for any non-200 reply, which is handled below to
            // turn the server's error code into a message.
            String reply = HttpRequest.readResponse(req.post(params));
            JSONObject json = new JSONObject(reply);
            JSONObject order = JsonUtil.optJsonObject(json, "order");
            reservation.setOrderId(JsonUtil.optLong(order, "id"));

            reservation.setNote(JsonUtil.optString(order, "total"));

            JSONObject reserved = JsonUtil.optJsonObject(json, "reserved");
            // The reserved 'for' value is scaled by 1000, so 90 becomes 90000.
            reservation.setTotal(JsonUtil.optLong(reserved, "for") * 1000L);
            reservation.setDate(JsonUtil.parseDateMillis(reserved, "until"));
            reservation.setActive(JsonUtil.optBoolean(json, "has_saved_details"));
            reservation.setQuantity(quantity);
            reservation.setId(dealId);

            reservation.setPaymentUrl(JsonUtil.optString(json, "webview_url"));

            result.setSuccess(true);
            result.setValue(reservation);
            // Success returns here; every catch falls through to the shared failure lines below.
            return result;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            result.setMessage(Result.defaultErrorMessage);
        } catch (HTTPException e) {
            try {
                // An error body that is not JSON leaves the message unset, as does a reply whose
                // error value is null.
                JSONObject errorJson = new JSONObject(e.getBody());
                String error = JsonUtil.optString(errorJson, "error");
                if(error != null) {
                    String message = null;
                    if(error.equalsIgnoreCase("NOT_ENOUGH_AVAILABLE")) {
                        int available = JsonUtil.optInt(errorJson, "available");
                        // The available count both picks the plural form and fills it, so 1 and 3
                        // can read differently.
                        message = context.getResources().getQuantityString(R.plurals.not_enough_available, available, available);
                    } else if(error.equalsIgnoreCase("DEAL_EXPIRED")) {
                        message = GeoZoneApplication.getAppContext().getResources().getString(R.string.deal_expired);
                    } else {
                        message = JsonUtil.optString(errorJson, "message");
                    }
                    result.setMessage(message);
                }

            } catch(JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Reached from every catch, so failures always return with success false.
        result.setSuccess(false);
        return result;
    }

    public static Result<DealOrder> sendPaymentEmail(Context context, DealOrder order) {
        HttpRequest req = new HttpRequest(AppSettings.getUserAgent(context));
        // The reference is appended as the email parameter directly to the receipt URL string,
        // after an '&', rather than through addHeader.
        req.setUrl(order.getReceiptUrl() + "&email=" + order.getReference());
        Result<DealOrder> result = new Result<>();
        try {
            String reply = HttpRequest.readResponse(req.get());
            JSONObject json = new JSONObject(reply);
            if(json.has("sent")) {
                // Once emailSent is true it is never overwritten by a later false reply.
                if(!order.isEmailSent())
                    order.setEmailSent(JsonUtil.optBoolean(json, "sent"));

                if(JsonUtil.optBoolean(json, "sent")) {
                    order.setEmailSentFlag(JsonUtil.optBoolean(json, "sent"));
                    result.setSuccess(true);
                } else {
                    result.setSuccess(false);
                    result.setMessage(Result.defaultErrorMessage);
                }

            }
            // If the reply lacks 'sent', success is left at Result's default while the order is
            // still returned.
            result.setValue(order);

            return result;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } catch (HTTPException e) {
            e.printStackTrace();
        }
        // On errors the order is not set as the value.
        result.setMessage(Result.defaultErrorMessage);
        result.setSuccess(false);
        return result;


    }
}
