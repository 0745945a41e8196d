/*
 * Lists every booking returned by BookingDao in a vertical RecyclerView and shows a "no bookings"
 * message when the list is empty. Tapping a row opens BookingDetailsAktivity with that
 * BookingDetails under "booking" and "list" as origin.
 */
package nz.co.zenteto.app_component.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.booking.adapter.BookingAdapter;
import nz.co.zenteto.app_component.profile.booking.model.BookingDetails;
import nz.co.zenteto.dao.BookingDao;

public class BookingListActivity extends FinishFilterActivity implements BookingAdapter.BookingItemClickListener {

    private RecyclerView recyclerView;
    private BookingAdapter adapter;

    private void showEmptyState(List<BookingDetails> list) {
        TextView tvDealInfo = (TextView) findViewById(ResourceIds.tvDealInfo);
        // An empty list shows the message; any bookings hide it.
        if (list.size() == 0) {
            tvDealInfo.setText(StringResources.no_purchased_bookings);
            tvDealInfo.setVisibility(View.VISIBLE);
        } else {
            tvDealInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Reads bookings synchronously on each call and replaces both the layout manager and the
     * adapter.
     */
    private void loadBookings() {
        BookingDao bookingDao = new BookingDao(this);
        List<BookingDetails> bookings = bookingDao.getAll();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BookingAdapter(this, bookings);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        showEmptyState(bookings);
    }

    @Override
    public void onItemClick(View v, int position) {

        // The adapter is looked up by position, so loadBookings must have run before any click.
        BookingDetails bookings = adapter.getItem(position);

        Intent intent = new Intent(this, BookingDetailsAktivity.class);

        intent.putExtra("booking", bookings);
        intent.putExtra("origin", "list");

        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.fragment_deal_new_list);
        recyclerView = (RecyclerView) findViewById(ResourceIds.lvDealList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        loadBookings();
        // This layout also serves the deal list, so its deal-only heading and notice are hidden
        // here.
        findViewById(ResourceIds.tvDealManaged).setVisibility(View.GONE);
        findViewById(ResourceIds.tvDealListHeading).setVisibility(View.GONE);
    }

}
