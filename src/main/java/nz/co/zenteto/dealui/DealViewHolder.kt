/*
 * Binds one Deal to a list row. It routes clicks to an OnDealClickListener, toggles the claimed
 * overlay, and fills in the title and prices, striking through the original price. When the deal
 * resolves to a point of interest, it also loads that point's image, category icon and colour, and
 * shows its distance from the owning DealListAdapter's location. The nested DealClickListener
 * captures the listener and deal at bind time, so a recycled row reports the deal most recently
 * bound to it.
 */
package nz.co.zenteto.dealui

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nz.co.zenteto.R
import nz.co.zenteto.data_and_sync.entity.Deal
import nz.co.zenteto.data_and_sync.entity.localized.DistanceFormatter
import nz.co.zenteto.deals.adapter.DealListAdapter

class DealViewHolder(view : View, private val adapter: DealListAdapter) : RecyclerView.ViewHolder(view)
{
  companion object
  {

  }

  fun bind(deal: Deal, listener: OnDealClickListener)
  {
    itemView.setOnClickListener(DealClickListener(listener, deal))

    // Both branches set visibility because a recycled row may still show the overlay from the deal
    // it held before.
    if (deal.isClaimed)
    {
      this.itemView.findViewById<FrameLayout>(R.id.claimedV).visibility = View.VISIBLE
    }
    else
    {
      this.itemView.findViewById<FrameLayout>(R.id.claimedV).visibility = View.GONE
    }
    this.itemView.findViewById<TextView>(R.id.tvDealName).text = deal.title
    this.itemView.findViewById<TextView>(R.id.tvPrice).text = deal.discountPrice
    // OR-ing adds the strike-through flag while keeping the view's other flags, and repeated binds
    // leave it set just once.
    this.itemView.findViewById<TextView>(R.id.tvPriceOriginal).paintFlags = this.itemView.findViewById<TextView>(R.id.tvPriceOriginal).paintFlags.or(
        Paint.STRIKE_THRU_TEXT_FLAG)
    this.itemView.findViewById<TextView>(R.id.tvPriceOriginal).text = deal.originalPrice

    val poi = deal.getPoi(this.itemView.context)
    if (poi != null)
    {
      val distanceFormatter = DistanceFormatter(this.itemView.context, poi)
      val category = poi.getPrimaryCategory(this.itemView.context)

      val itemView = this.itemView.findViewById<TextView>(R.id.tvPoiDescription)
      itemView.text = poi.name

      Glide.with(this.itemView.context!!).load(poi.sizedImageUrl).placeholder(category!!.categoryIcon).into(this.itemView.findViewById<ImageView>(R.id.ivImage))
      this.itemView.findViewById<ImageView>(R.id.ivCategroyIcon).setImageResource(category.menuIconResource)
      (this.itemView.findViewById<ImageView>(R.id.ivCategroyIcon).background.current as GradientDrawable).setColor(Color.parseColor(category.majorColor))

      this.itemView.findViewById<TextView>(R.id.tvDistance).text = distanceFormatter.formatDistanceShort(null)
      this.itemView.findViewById<TextView>(R.id.tvDistance).text = distanceFormatter.formatDistanceShort(this.adapter.location)
    }
  }

  private class DealClickListener(private val listener: OnDealClickListener, private val deal: Deal) : View.OnClickListener
  {
    override fun onClick(v: View)
    {
      listener.onDealClick(deal)
    }
  }
}
