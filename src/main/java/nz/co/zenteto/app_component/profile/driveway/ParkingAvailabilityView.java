/*
 * Custom LinearLayout that inflates an overview layout into itself and fills an inner row
 * container. It shows either day cards for driveway availability or a single summary card for
 * smart parking. When a list is null or empty, or a caller passes an error through showMessage,
 * the scroll area is hidden and a text message is shown instead. Callers feed it the lists from
 * the two fetch tasks. Rows are only appended, so calling a show method twice adds to the existing
 * rows.
 */
package nz.co.zenteto.app_component.profile.driveway;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.availability.SpotAvailability;
import nz.co.zenteto.util.TextHelper;

public class ParkingAvailabilityView extends LinearLayout {

    /**
     * Because inflate is given this view as root, the layout is attached here and the returned
     * overviewView is this view itself.
     */
    View overviewView;
    LinearLayout daysWrapper;

    /**
     * The only constructor is the two-argument one, which the layout inflater calls when the view
     * is declared in XML.
     */
    public ParkingAvailabilityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        overviewView = View.inflate(getContext(), LayoutRes.parking_availability_overview, this);
        daysWrapper = (LinearLayout) overviewView.findViewById(ResourceIds.llAvailavilityDaysWrapper);
    }

    public void showDays(List<AvailabilityDay> availabilityDays) {
        // Null and empty lists both end in the no-availability message.
        if(availabilityDays != null && availabilityDays.size() > 0) {
            int count = 0;
            for (AvailabilityDay availabilityDay : availabilityDays) {
                // Caps the cards at four; with seven days, four are shown and the loop passes over
                // the rest without effect.
                if (count < 4) {
                    LayoutInflater vi = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // attachToRoot is false so the card gets the container's layout params but is
                    // added only once, explicitly, further down.
                    View view = vi.inflate(LayoutRes.parking_driveway_availability_day, daysWrapper, false);
                    TextView tvDay = (TextView) view.findViewById(ResourceIds.tvDay);
                    tvDay.setText(availabilityDay.getDayLabel());
                    TextView tvDate = (TextView) view.findViewById(ResourceIds.tvDate);
                    tvDate.setText(availabilityDay.getMonthName());
                    Price rate = availabilityDay.getRate();
                    TextView tvTitle = (TextView) view.findViewById(ResourceIds.tvPrice);
                    // Relies on getRate being non-null; the JSON constructor of AvailabilityDay
                    // always sets one.
                    tvTitle.setText(rate.getFormattedPrice());

                    TextView tvAvailability = (TextView) view.findViewById(ResourceIds.tvAvailable);
                    // A count of zero or less marks the day sold out and greys its badge, day,
                    // date and price texts.
                    if (availabilityDay.getAvailableCount() > 0) {
                        tvAvailability.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.action_green));
                        tvAvailability.setText(getResources().getString(StringResources.available));
                    } else {
                        tvAvailability.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.disabled));
                        tvAvailability.setText(getResources().getString(StringResources.soldout));
                        tvDay.setTextColor(ContextCompat.getColor(getContext(), ColorRes.disabled));
                        tvTitle.setTextColor(ContextCompat.getColor(getContext(), ColorRes.disabled));
                        tvDate.setTextColor(ContextCompat.getColor(getContext(), ColorRes.disabled));
                    }
                    daysWrapper.addView(view);
                    count++;
                }
            }
        } else {
            showMessage(getResources().getString(StringResources.no_availabiliyt));
        }
    }

    /**
     * Hides the scrolling list and replaces it with the message; the check skips all this if
     * inflation has not yet set overviewView.
     */
    public void showMessage(String message) {
        if(overviewView != null) {
            overviewView.findViewById(ResourceIds.availbilityScroll).setVisibility(GONE);
            overviewView.findViewById(ResourceIds.tvNoAvailabilty).setVisibility(VISIBLE);
            ((TextView)overviewView.findViewById(ResourceIds.tvNoAvailabilty)).setText(message);
        }
    }

    public void showSmartAvailability(List<SpotAvailability> spotAvailability) {
        if(spotAvailability != null && spotAvailability.size() > 0) {
            // Only the first spot is displayed; any further entries are ignored.
            SpotAvailability spot = spotAvailability.get(0);
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(LayoutRes.parking_smart_availability, daysWrapper, false);
            TextView tvDay = (TextView) view.findViewById(ResourceIds.tvDay);
            // The format string receives the date label, the available count and the total spots
            // in that order, and the result is rendered as HTML; for example 3 and 10 fill the two
            // number slots.
            tvDay.setText(TextHelper.fromHtml(String.format(getResources().getString(StringResources.parking_smart_availability),
                    spot.getDateLabel(), spot.getAvailable(), spot.getSpots())));
            TextView tvPrice = (TextView) view.findViewById(ResourceIds.tvPrice);
            // The price view is reused for the description and hidden when the description is null
            // or empty.
            if (spot.getDescription() != null && !spot.getDescription().isEmpty()) {
                tvPrice.setText(spot.getDescription());
            } else {
                tvPrice.setVisibility(GONE);
            }
            daysWrapper.addView(view);
        } else {
            showMessage(getResources().getString(StringResources.no_availabiliyt));
        }
    }
}
