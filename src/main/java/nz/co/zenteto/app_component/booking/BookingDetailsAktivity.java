/*
 * Shows one purchased booking: a header image, distance, POI name, room type, dates, and buttons
 * that open the POI profile and the receipt. The booking comes from saved state first, otherwise
 * from the "booking" intent extra, and as a last step from BookingDao by "booking_id".
 * onSaveInstanceState puts it back under "booking" so the screen can be rebuilt later.
 */
package nz.co.zenteto.app_component.booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DateFormat;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.profile.booking.model.BookingDetails;
import nz.co.zenteto.app_component.profile.booking.model.BookingType;
import nz.co.zenteto.dao.BookingDao;
import nz.co.zenteto.data_and_sync.entity.localized.DistanceFormatter;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.ui.webview.GenericWebViewActivity;
import nz.co.zenteto.ui.webview.WebViewArgs;

public class BookingDetailsAktivity extends FinishFilterActivity {

    private BookingDetails booking;


    /**
     * The lint warning is suppressed for the getLastLocation call further down.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutRes.booking_booked_details);
        super.onCreate(savedInstanceState);
        final BookingDao bookingDao = new BookingDao(this);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("booking")) {
                booking = savedInstanceState.getParcelable("booking");
            }
        }else {
            // The extras' class loader is set so that the BookingDetails Parcelable can be
            // unmarshalled.
            getIntent().setExtrasClassLoader(BookingDetails.class.getClassLoader());
            booking = getIntent().getParcelableExtra("booking");
        }

        // Used when neither saved state nor intent gave a booking; a missing "booking_id" is
        // looked up as 0.
        if (booking == null) {
            // Try to fetch from DB if unable to get from bundle
            booking = bookingDao.findByOrderId(getIntent().getLongExtra("booking_id", 0));
        }

        final Toolbar toolbar = findViewById(ResourceIds.psaToolbar);
        final ImageView headerImage = findViewById(ResourceIds.psaHeaderImage);


        // Setup toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.findViewById(ResourceIds.toolbarIcon).setVisibility(View.GONE);
        ((TextView) toolbar.findViewById(ResourceIds.toolbarTitle)).setText("");

        // Without a booking only the toolbar is set up and the rest of the screen is left
        // unfilled.
        if (booking == null) {
            return;
        }

        // A null POI skips the distance, the title and the profile button, but room type and dates
        // are still filled.
        final PointOfInterest poi = booking.getPoi(this);

        // Custom booking image
        if (booking.getPhotoUrl() != null && !booking.getPhotoUrl().isEmpty()) {
            Glide.with(this).load(booking.getPhotoUrl()).into(headerImage);
        } else if (poi != null){
            // Booking image didn't exist, use poi image
            Glide.with(this)
                    .load(poi.getSizedImageUrl())
                    .placeholder(poi.getPrimaryCategory(this) != null ? poi.getPrimaryCategory(this).getImageResId() : 0)
                    .into(headerImage);
        }

        if(poi != null) {
            final DistanceFormatter distanceFormatter = new DistanceFormatter(this, poi);
            ((TextView)findViewById(ResourceIds.tvDistance)).setText(distanceFormatter.formatDistanceShort(null));

            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    ((TextView)findViewById(ResourceIds.tvDistance)).setText(distanceFormatter.formatDistanceShort(location));
                }
            });
            ((TextView) findViewById(ResourceIds.psaTitleTv)).setText(poi.getName());

            findViewById(ResourceIds.btViewPoi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the POI profile and marks "booking" as the origin.
                    Intent intent = new Intent(BookingDetailsAktivity.this, ProfileActivity.class);
                    intent.putExtra("poiId", poi.getPoiId());
                    intent.putExtra("origin", "booking");
                    startActivity(intent);
                }
            });

        }
        ((TextView) findViewById(ResourceIds.type_tv)).setText(booking.getRoomTypeName());
        // Short date style in the device's default locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        ((TextView) findViewById(ResourceIds.arrivalDateTv)).setText((dateFormat.format(booking.getArrivalDate())));

        // Accommodation shows a departure date. Other types hide the departure row and relabel the
        // arrival label as a plain date.
        if (booking.getType() == BookingType.ACCOMMODATION) {
            ((TextView) findViewById(ResourceIds.depatureDateTv)).setText((dateFormat.format(booking.getLeaveDate())));
        } else {
            findViewById(ResourceIds.wrapper_depature).setVisibility(View.GONE);
            ((TextView)findViewById(ResourceIds.textView8)).setText(StringResources.date);
        }

        findViewById(ResourceIds.btReceipt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receipt URL is passed through WebViewArgs to the generic web view screen.
                WebViewArgs args = new WebViewArgs(booking.getReceiptUrl());
                Intent intent = new Intent(BookingDetailsAktivity.this, GenericWebViewActivity.class);
                intent.putExtra(GenericWebViewActivity.EXTRA_CONTENT, args);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity read the booking from the bundle without going back to the
        // intent or the database.
        outState.putParcelable("booking", booking);
    }
}
