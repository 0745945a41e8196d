/*
 * Picks the display language for one Suggestion and returns its title, description and distance
 * text in that language. resolveLanguage compares the device language code ignoring case and picks
 * de, fr or zh only when the suggestion's title in that language is not blank. Unlike the other
 * localizers, it does not check whether the language is supported. The description follows the
 * language chosen from the title, so a German title with an empty German description gives an
 * empty string rather than English.
 */
package nz.co.zenteto.data_and_sync.entity.localized;

import android.content.Context;
import android.location.Location;

import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.util.LocaleUtil;
import nz.co.zenteto.util.LocationUtil;

public class LocalizedSuggestion
{
	private Context context;
	private Suggestion suggestion;

	public LocalizedSuggestion(Context context, Suggestion suggestion)
	{
		this.context = context;
		this.suggestion = suggestion;
	}

	/**
	 * The distance is appended after one space only when showDistance is set; with a null location
	 * the appended part is the unknown-distance text.
	 */
	public String getDescriptionWithDistance(Location mLocation)
	{
		if(suggestion.isShowDistance()) {
			return getLocalizedTitle() + " " + formatDistance(mLocation);
		}
		else {
			return getLocalizedTitle();
		}
	}

	public String getLocalizedDescription()
	{
		String lang = this.resolveLanguage();

		switch(lang) {
			case "de":
				return suggestion.getDescriptionDe().trim();

			case "fr":
				return suggestion.getDescriptionFr().trim();

			case "zh":
				return suggestion.getDescriptionZh().trim();

			default:
				return suggestion.getDescriptionEn().trim();
		}
	}
	public String formatDistance(Location mLocation)
	{
		if(mLocation == null) {
			return context.getString(StringResources.distance_unknown);
		}

		float distance = mLocation.distanceTo(suggestion.toLocation());

		return LocationUtil.formatDistance(context, distance);
	}

	public String resolveLanguage()
	{
		String code = LocaleUtil.getLanguageCode(context);

		// The title getters turn null into an empty string, so a missing title is caught by the
		// blank test and falls back to en.
		if(code.equalsIgnoreCase("de") && suggestion.getTitleDe() != null) {
			return (!suggestion.getTitleDe().trim().isEmpty() ? "de" : "en");
		}
		else if(code.equalsIgnoreCase("fr") && suggestion.getTitleFr() != null) {
			return (!suggestion.getTitleFr().trim().isEmpty() ? "fr" : "en");
		}
		else if(code.equalsIgnoreCase("zh") && suggestion.getTitleZh() != null) {
			return (!suggestion.getTitleZh().trim().isEmpty() ? "zh" : "en");
		}

		return "en";
	}

	public String getLocalizedTitle()
	{
		String lang = this.resolveLanguage();

		if(lang.equalsIgnoreCase("de")) {
			return suggestion.getTitleDe().trim();
		}
		else if(lang.equalsIgnoreCase("fr")) {
			return suggestion.getTitleFr().trim();
		}
		else if(lang.equalsIgnoreCase("zh")) {
			return suggestion.getTitleZh().trim();
		}
		else {
			// The English title is returned untrimmed, unlike the other languages.
			return suggestion.getTitleEn();
		}
	}
}
