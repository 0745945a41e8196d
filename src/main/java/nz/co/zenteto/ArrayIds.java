/*
 * Five named int constants whose values rise by one down the list, from 2130903040 to 2130903044;
 * the class holds nothing else.
 */
package nz.co.zenteto;

public final class ArrayIds {
    public static final int edit_comment_options = 2130903040;
    public static final int map_types = 2130903041;
    public static final int report_problem_options_all = 2130903042;
    public static final int report_problem_options_restricted = 2130903043;
    public static final int supportedCountries = 2130903044;
}
