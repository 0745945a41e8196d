/*
 * Localises the full display text and the subtitle of a SyncEntity. resolveLanguage returns en
 * when the device language is unsupported; otherwise it returns de, fr or zh when the entity's
 * full display text in that language is not blank. getText and getLocalizedDescription return that
 * full text, trimmed for translations and untrimmed for English, and getLocalizedTitle returns the
 * matching subtitle.
 */
package nz.co.zenteto.data_and_sync.entity.localized;

import android.content.Context;

import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.util.LocaleUtil;

public class LocalizedTitle
{
	private Context context;
	private SyncEntity place;

	public LocalizedTitle(Context context, SyncEntity place)
	{
		this.context = context;
		this.place = place;
	}

	public String resolveLanguage()
	{
		if(!LocaleUtil.isLanguageSupported(context)) {
			return "en";
		}

		String code = LocaleUtil.getLanguageCode(context);

		// The choice depends only on the full display text, so getLocalizedTitle may still fall
		// back to the base subtitle.
		if(code.equalsIgnoreCase("de")) {
			return (!this.place.getDisplayFullDe().trim().isEmpty() ? "de" : "en");
		}
		else if(code.equalsIgnoreCase("fr")) {
			return (!this.place.getDisplayFullFr().trim().isEmpty() ? "fr" : "en");
		}
		else if(code.equalsIgnoreCase("zh")) {
			return (!this.place.getDisplayFullZh().trim().isEmpty() ? "zh" : "en");
		}
		else {
			return "en";
		}
	}

	public String getText()
	{
		return getLocalizedDescription();
	}

	public String getLocalizedDescription()
	{
		String lang = this.resolveLanguage();

		if(lang.equalsIgnoreCase("de")) {
			return this.place.getDisplayFullDe().trim();
		}
		else if(lang.equalsIgnoreCase("fr")) {
			return this.place.getDisplayFullFr().trim();
		}
		else if(lang.equalsIgnoreCase("zh")) {
			return this.place.getDisplayFullZh().trim();
		}
		else {
			return this.place.getDisplayFull();
		}
	}

	public String getLocalizedTitle()
	{
		String lang = this.resolveLanguage();

		if(lang.equalsIgnoreCase("de")) {
			// A null or empty translated subtitle falls back to the base subtitle; a
			// whitespace-only one still counts as present, since no trim is applied here.
			return (place.getSubtitleDe() != null && !place.getSubtitleDe().isEmpty() ? place.getSubtitleDe() : place.getSubtitle());
		}
		else if(lang.equalsIgnoreCase("fr")) {
			return (place.getSubtitleFr() != null && !place.getSubtitleFr().isEmpty() ? place.getSubtitleFr() : place.getSubtitle());
		}
		else if(lang.equalsIgnoreCase("zh")) {
			return (place.getSubtitleZh() != null && !place.getSubtitleZh().isEmpty() ? place.getSubtitleZh() : place.getSubtitle());
		}
		else {
			return place.getSubtitle();
		}

	}
}
