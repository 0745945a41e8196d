/*
 * Localises the details text of a point of interest and formats the straight-line distance to it.
 * resolveLanguage picks de, fr or zh only when the device language is supported and the POI has
 * non-blank details in it, otherwise en, and getDetails returns that text trimmed. The two
 * distance methods differ only in the LocationUtil formatter they call; a null location gives the
 * localised unknown-distance string.
 */
package nz.co.zenteto.data_and_sync.entity.localized;

import android.content.Context;
import android.location.Location;

import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.util.LocaleUtil;
import nz.co.zenteto.util.LocationUtil;

public class DistanceFormatter
{
	private Context context;
	private PointOfInterest poi;

	public DistanceFormatter(Context context, PointOfInterest poi)
	{
		this.context = context;
		this.poi = poi;
	}

	public String getText()
	{
		return getDetails();
	}

	public String getDetails()
	{
		String lang = this.resolveLanguage();

		switch(lang) {
			case "de":
				return poi.getDetailsDe().trim();

			case "fr":
				return poi.getDetailsFr().trim();

			case "zh":
				return poi.getDetailsZh().trim();

			// Covers en and any other resolved value.
			default:
				return poi.getDetailsEn().trim();
		}
	}

	public String formatDistance(Location mLocation)
	{
		if(mLocation == null) {
			return context.getString(StringResources.distance_unknown);
		}

		// Location.distanceTo gives metres over the earth's surface, not a route length.
		float distance = mLocation.distanceTo(this.poi.getLocation());

		return LocationUtil.formatDistance(context, distance);
	}

	public String formatDistanceShort(Location mLocation)
	{
		if(mLocation == null) {
			return context.getString(StringResources.distance_unknown);
		}

		float distance = mLocation.distanceTo(this.poi.getLocation());

		return LocationUtil.formatDistanceWithCrowFlies(context, distance);
	}

	public String resolveLanguage()
	{
		if(!LocaleUtil.isLanguageSupported(context)) {
			return "en";
		}

		String code = LocaleUtil.getLanguageCode(context);

		switch(code) {
			case "de":
				return (!this.poi.getDetailsDe().trim().isEmpty() ? "de" : "en");

			case "fr":
				return (!this.poi.getDetailsFr().trim().isEmpty() ? "fr" : "en");

			case "zh":
				return (!this.poi.getDetailsZh().trim().isEmpty() ? "zh" : "en");
		}

		return "en";
	}
}
