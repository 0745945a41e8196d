/*
 * Shows a list of bookings in a RecyclerView, one row per BookingDetails, with the room type name,
 * short-format dates, a photo and the point of interest's name and category icon.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the child views once.
 * onBindViewHolder then fills those views from the booking at that position. A click on a row
 * goes, with the row's adapter position, to the listener set through setOnItemClickListener; the
 * listener is read at click time, so it can be set before or after rows exist.
 */
package nz.co.zenteto.app_component.booking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.List;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.booking.model.BookingDetails;
import nz.co.zenteto.app_component.profile.booking.model.BookingType;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;

public class BookingAdapter
		extends RecyclerView.Adapter<BookingAdapter.ViewHolder> {

	/**
	 * Stored as passed in, not copied, so changes the caller makes to this list reach the rows
	 * only after the adapter is notified.
	 */
	private List<BookingDetails> items;

	private BookingItemClickListener listener;
	private Context  context;

	public BookingAdapter(Context context, List<BookingDetails> items) {
		this.items = items;
		this.context = context;
	}

	public BookingDetails getItem(int pos) {
		return items.get(pos);
	}


	/**
	 * Each branch below sets the visibility, text or image of every view it touches, because rows
	 * are recycled and a reused row would otherwise keep the previous booking's values.
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, int pos) {
		BookingDetails booking = items.get(pos);


		holder.nameView.setText(booking.getRoomTypeName());

		// Uses the short style of the device's default locale. The arrival date is formatted for
		// every booking, the leave date only for accommodation.
		DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT);


		holder.arrivalDateView.setText(dateInstance.format(booking.getArrivalDate()));


		// Only accommodation bookings show a departure date; other types hide its wrapper with
		// GONE, so it takes no space in the row.
		if(booking.getType() == BookingType.ACCOMMODATION){
			holder.departureWrapper.setVisibility(View.VISIBLE);
			holder.departureDateView.setText(dateInstance.format(booking.getLeaveDate()));
			holder.departureLabel.setText(StringResources.arrival_date);
		}else{
			holder.departureWrapper.setVisibility(View.GONE);
			holder.departureLabel.setText(StringResources.date);

		}


		PointOfInterest bookingPoi = booking.getPoi(context);


		// Image choice: the booking's own photo URL when it is non-empty, otherwise the POI's
		// sized image with its category icon as placeholder, otherwise the image is cleared.
		if (booking.getPhotoUrl() != null && !booking.getPhotoUrl().isEmpty()) {
			Glide.with(context).load(booking.getPhotoUrl()).into(holder.imageView);
		} else if (bookingPoi != null) {
			final SyncEntity poiCategory = bookingPoi.getPrimaryCategory(context);
			// Glide shows no placeholder for 0.
			Glide.with(context)
					.load(bookingPoi.getSizedImageUrl())
					.placeholder(poiCategory != null ? poiCategory.getCategoryIcon() : 0)
					.into(holder.imageView);
		} else {
			holder.imageView.setImageDrawable(null);
		}

		if (bookingPoi != null) {
			holder.subtitleView.setText(bookingPoi.getName());
			final SyncEntity primary = bookingPoi.getPrimaryCategory(holder.itemView.getContext());
			if (primary != null) {
				holder.categoryIconView.setVisibility(View.VISIBLE);
				holder.categoryIconView.setImageResource(primary.getMenuIconResource());
				// The icon's background must resolve to a GradientDrawable, and the category's
				// major colour must be a string that Color.parseColor accepts, such as a #RRGGBB
				// value; otherwise this line throws.
				GradientDrawable backgroundGradient = (GradientDrawable) holder.categoryIconView.getBackground().getCurrent();
				backgroundGradient.setColor(Color.parseColor(primary.getMajorColor()));
			} else {
				// INVISIBLE rather than GONE keeps the icon's space in the row layout.
				holder.categoryIconView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.subtitleView.setText("NA");
			holder.categoryIconView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(LayoutRes.row_booking, parent, false);
		return new ViewHolder(view);
	}

	public void setOnItemClickListener(BookingItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * As an inner class it reads the enclosing adapter's listener field at click time.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView nameView;

		TextView subtitleView;
		ImageView imageView;
		ImageView categoryIconView;
		TextView arrivalDateView;
		TextView departureDateView;
		ConstraintLayout departureWrapper;
		TextView departureLabel;

		ViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(ResourceIds.tvName);

			subtitleView = (TextView) itemView.findViewById(ResourceIds.subtitle_tv);
			imageView = (ImageView) itemView.findViewById(ResourceIds.ivImage);
			categoryIconView = (ImageView) itemView.findViewById(ResourceIds.ivCategroyIcon);
			arrivalDateView = (TextView) itemView.findViewById(ResourceIds.arrivalDateTv);
			departureDateView = (TextView) itemView.findViewById(ResourceIds.depatureDateTv);
			departureWrapper = (ConstraintLayout) itemView.findViewById(ResourceIds.wrapper_depature);
			departureLabel = (TextView) itemView.findViewById(ResourceIds.textView6);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has no
				// position in the adapter, so a listener should check the value before calling
				// getItem.
				listener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	public interface BookingItemClickListener {

		void onItemClick(View v, int position);
	}

}
