/*
 * Lets the user pick a single date or an arrival and departure range on a calendar, then opens a
 * booking web view with the chosen dates written into the booking URL. newInstance stores the
 * booking data as arguments, and onCreateDialog reads it back. That method builds the view, sets
 * the calendar's bounds and mode, and installs a selection listener. The listener records
 * startDate and endDate and turns the positive button on only once the selection is acceptable.
 * Pressing that button logs an analytics event, fills the URL through buildBookingUrl and starts
 * BookingWebViewActivity.
 */
package nz.co.zenteto.app_component.booking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.savvi.rangedatepicker.SubTitle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.booking.model.BookingDatePickerData;
import nz.co.zenteto.app_component.profile.booking.model.BookingType;
import nz.co.zenteto.app_component.profile.booking.ui.BookingWebViewActivity;
import nz.co.zenteto.util.DateSequenceUtils;

public class BookingDatePickerDialog extends DialogFragment {

    private BookingDatePickerData bookingDetails;
    private CalendarPickerView calendarView;
    private TextView dateText;

    /**
     * The selection listener fills these: the first tapped date goes to startDate and, in range
     * mode, the second goes to endDate. Unselecting any date sets both back to null.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Stores the data under the "details" key, which onCreateDialog reads back, so the dialog must
     * be created through this method.
     */
    public static BookingDatePickerDialog newInstance(BookingDatePickerData bookingDetails) {
        BookingDatePickerDialog dialog = new BookingDatePickerDialog();
        Bundle args = new Bundle();
        args.putParcelable("details", bookingDetails);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * With clearDate false, shows the chosen span and a night count taken from the calendar's own
     * selection, not from the two fields.
     */
    private void updateDateText(boolean clearDate) {
        dateText.setTextColor(getResources().getColor(ColorRes.text_dark));

        if (clearDate) {
            dateText.setText("");
        } else {
            // Nights are selected days minus one. Selecting three consecutive days gives 2, which
            // both picks the plural form and fills the last format argument. After only the first
            // tap it is 0, and the missing end date prints as "?".
            final int subtotal = calendarView.getSelectedDates().size() - 1;
            String stay = getResources().getQuantityString(StringIds.check_in_dates, subtotal, formatDisplayDate(startDate), formatDisplayDate(endDate), subtotal);
            dateText.setText(stay);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        bookingDetails = getArguments().getParcelable("details");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(LayoutRes.alert_date_picker_calendar, null);

        dateText = content.findViewById(ResourceIds.tvDates);
        calendarView = content.findViewById(ResourceIds.calendar_view);

        final TextView tvMaxStay = content.findViewById(ResourceIds.tvMaxStay);
        // Stay limits are shown only for accommodation. The maximum appears when above 0, and the
        // minimum is added on a new line after the existing text when above 1.
        if (bookingDetails.getType() == BookingType.ACCOMMODATION) {
            if (bookingDetails.getMaximumBooking() > 0) {
                tvMaxStay.setText(String.format(getResources().getString(StringResources.booking_max_stay), bookingDetails.getMaximumBooking()));
            }
            if (bookingDetails.getMinimumBooking() > 1) {
                tvMaxStay.setText(tvMaxStay.getText() + "\n" + String.format(getResources().getString(StringResources.booking_min_stay), bookingDetails.getMinimumBooking()));

            }
        } else {
            // INVISIBLE hides the label but keeps its space in the layout.
            tvMaxStay.setVisibility(View.INVISIBLE);
        }
        final BookingType bookingType = bookingDetails.getType();

        final CalendarPickerView.SelectionMode bookingMode =
                bookingType == BookingType.ACCOMMODATION ? CalendarPickerView.SelectionMode.RANGE : CalendarPickerView.SelectionMode.SINGLE;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setView(content);
        // Not cancelable, so back presses and outside taps do not close the dialog; only its
        // buttons do.
        builder.setCancelable(false);
        builder.setPositiveButton(StringResources.book_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("category", "poi");
                FirebaseAnalytics.getInstance(getContext()).logEvent("poi_profile_book_confirm_dates",bundle);

                Intent intent = new Intent(getContext(), BookingWebViewActivity.class);
                intent.putExtra("booking_url", buildBookingUrl());

                // Started from the fragment rather than the activity, so the result with request
                // code 1 comes back to this fragment.
                BookingDatePickerDialog.this.startActivityForResult(intent, 1);
            }
        });

        builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog is built before the calendar listener is set up because that listener needs
        // it to toggle the positive button.
        AlertDialog dialog = builder.create();

        // Prepare calendar dates
        Date maxDate = bookingDetails.getMaximumBookingDate();
        // With no configured upper bound, booking is open up to four months from now. With no
        // lower bound, it starts at the current moment.
        if (maxDate == null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, 4);
            maxDate = c.getTime();
        }

        Date minDate = bookingDetails.getMinimumBookingDate();
        if (minDate == null) {
            minDate = new Date();
        }

        // Each unavailable date gets a "sold" subtitle and a highlight on the calendar.
        List<Date> disabledDateList = bookingDetails.getUnavailableDatesInRange();

        final CalendarPickerView.FluentInitializer calendarInit =
                calendarView.init(minDate, maxDate, new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()));
        calendarInit.inMode(bookingMode);
        calendarInit.withSubTitles(buildDisabledDates(disabledDateList));
        calendarInit.withHighlightedDates(disabledDateList);
        calendarView.scrollToDate(new Date());

        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                if (bookingDetails.getType() == BookingType.ACCOMMODATION) {
                    // In range mode the button is switched off on every tap and comes back on only
                    // if the completed range passes isValidSelection.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    // Accommodation offer, manage selection based on the object's minimum and maximum
                    if (startDate == null && endDate == null) {
                        // Once both fields are set, more taps leave them as they are until
                        // onDateUnselected clears them.
                        startDate = date;
                    } else if (startDate != null && endDate == null) {
                        endDate = date;
                    }

                    if (startDate != null && endDate != null) {
                        // Got a range

                        if (isValidSelection(calendarView.getSelectedDates())) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }

                        // A non-consecutive range shows the error and returns early, so
                        // updateDateText does not overwrite the message.
                        if(!DateSequenceUtils.areConsecutiveDays(calendarView.getSelectedDates())) {
                            dateText.setText(StringResources.datest_subsequent_error);
                            return;
                        }
                    }

                    updateDateText(false);
                } else {
                    // Regular deal, all good once a date is selected
                    startDate = date;
                    // In single mode each tap replaces startDate, and any one date is enough to
                    // allow booking.
                    dateText.setText(formatDisplayDate(startDate));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void onDateUnselected(Date date) {
                // Unselecting any date resets the whole selection, so the next tap starts a new
                // range.
                endDate = null;
                startDate = null;
                updateDateText(true);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                calendarView.fixDialogDimens();
            }
        });

        // AlertDialog buttons exist only after show, so the dialog is shown here before the
        // positive button is looked up and disabled until a date is chosen.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        return dialog;
    }

    /**
     * Replaces URL-encoded brace placeholders with yyyy-MM-dd dates. Accommodation fills the
     * arrival and departure tokens; other types fill only the date token.
     */
    private String buildBookingUrl() {
        String url = bookingDetails.getBookingUrl();
        if (bookingDetails.getType() == BookingType.ACCOMMODATION) {
            url = url.replace("%7Barrival_date%7D", formatIsoDate(startDate));
            url = url.replace("%7Bdeparture_date%7D", formatIsoDate(endDate));
        } else {
            url = url.replace("%7Bdate%7D", formatIsoDate(startDate));
        }

        return url;
    }

    /**
     * Builds one "sold" subtitle for each unavailable date, in the same order as the list.
     */
    private ArrayList<SubTitle> buildDisabledDates(List<Date> disabledDateList) {
        ArrayList<SubTitle> list = new ArrayList<>();

        for (Date date : disabledDateList) {
            list.add(new SubTitle(date, getResources().getString(StringResources.sold)));
        }

        return list;
    }

    /**
     * Checks that the days are consecutive and that the night count fits the limits, where a limit
     * of 0 means no limit. With four selected days the count is 3 nights, so a maximum of 2
     * rejects it while a minimum of 3 accepts it.
     */
    private boolean isValidSelection(List<Date> dates) {
        if (!DateSequenceUtils.areConsecutiveDays(dates)) {
            return false;
        }
        int nights = dates.size() - 1;
        final Integer max = bookingDetails.getMaximumBooking();
        if (max != 0 && nights > max) {
            return false;
        }

        final Integer min = bookingDetails.getMinimumBooking();
        return min == 0 || nights >= min;
    }

    /**
     * Expects a non-null date and formats it with the default locale.
     */
    public String formatIsoDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Returns "?" for a missing date, such as the departure date before a second tap. Otherwise it
     * shows the short weekday, the day and the short month.
     */
    public String formatDisplayDate(Date date) {
        if (date == null) {
            return "?";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM");
        return sdf.format(date);
    }

}
