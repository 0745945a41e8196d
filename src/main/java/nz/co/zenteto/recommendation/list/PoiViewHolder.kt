/*
 * Fills one row from a POI: name, Glide image, description, distance, featured badge, category
 * icon and click handling. A DistanceFormatter built from the POI supplies the description and the
 * distance text. The distance uses the adapter's location at bind time, so rows must be rebound
 * when that location changes. The click listener is replaced on every bind, so a recycled row
 * reports the POI it currently shows.
 */
package nz.co.zenteto.recommendation.list

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nz.co.zenteto.R
import nz.co.zenteto.data_and_sync.entity.localized.DistanceFormatter
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest
import nz.co.zenteto.poi.adapter.PoiListAdapter
import nz.co.zenteto.util.AppSettings
import nz.co.zenteto.util.CountryCodes

/**
 * Row of a POI in the recommendation list.
 *
 * The adapter supplies the location used for the distance text.
 */
class PoiViewHolder(
  view: View,
  private val adapter: PoiListAdapter
) : RecyclerView.ViewHolder(view) {

  companion object {
    /**
     * The layout whose view ids this holder looks up.
     */
    val rowLayout = R.layout.row_poi
  }

  fun bind(
    pointOfInterest: PointOfInterest,
    listener: PoiClickListener
  ) {
    itemView.findViewById<TextView>(R.id.tvPoiName).text = pointOfInterest.name

    Glide
      .with(itemView.context)
      .load(pointOfInterest.sizedImageUrl)
      .into(itemView.findViewById<ImageView>(R.id.ivPoiImage))

    val poiTranslation = DistanceFormatter(itemView.context, pointOfInterest)

    val description = itemView.findViewById<TextView>(R.id.tvPoiDescription)

    // Hide the description if empty
    if (poiTranslation.details?.isEmpty() != false) {
      description.visibility = View.GONE
    } else {
      description.visibility = View.VISIBLE
    }

    // Strips every platform line separator, so "a\nb" shows as "ab". Null details leave the text
    // null.
    description.text = poiTranslation.details
      ?.replace(
        Regex(System.getProperty("line.separator")!!),
        ""
      )

    itemView.findViewById<TextView>(R.id.tvDistance).text = poiTranslation.formatDistanceShort(null)

    itemView.findViewById<TextView>(R.id.tvFeatured).apply {
      if (pointOfInterest.isFeatured) {
        visibility = View.VISIBLE
      } else {
        visibility = View.GONE
      }
    }

    // Distance from the adapter's location
    itemView.findViewById<TextView>(R.id.tvDistance).run {

      // Replaces the text set from a null location with one measured from the adapter's current
      // location.
      text = poiTranslation.formatDistanceShort(adapter.location)

      // Display the country code only if
      // we support multiple countries
      if (
        AppSettings.getSupportedCountries(itemView.context).size > 1
      ) {
        append(
          " (${CountryCodes.getCountryCode(pointOfInterest.countryId)})"
        )
      }
    }

    // Display the category icon
    pointOfInterest.getPrimaryCategory(itemView.context)?.let {
      itemView.findViewById<ImageView>(R.id.ivCategroyIcon).setImageResource(it.menuIconResource)

      // Change the category circle background color
      (itemView.findViewById<ImageView>(R.id.ivCategroyIcon).background.current as GradientDrawable).run {
        setColor(Color.parseColor(it.majorColor))
      }
    }

    itemView.setOnClickListener {
      listener.onPoiClicked(pointOfInterest)
    }
  }
}
