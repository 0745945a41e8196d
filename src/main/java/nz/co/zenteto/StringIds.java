/*
 * Six named int constants in alphabetical order, with values rising by one from 2131755008 to
 * 2131755013.
 */
package nz.co.zenteto;

public final class StringIds {
    public static final int check_in_dates = 2131755008;
    public static final int mtrl_badge_content_description = 2131755009;
    public static final int not_enough_available = 2131755010;
    public static final int plural_days = 2131755011;
    public static final int plural_minutes = 2131755012;
    public static final int plurals_hour = 2131755013;

}
