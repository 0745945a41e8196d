package nz.co.zenteto.util

object TimeUtils {

    enum class DurationUnit {
        DAYS, HOURS, MINUTES, SECONDS
    }

    /**
     * Converts a duration in the given time unit to equivalent milliseconds.
     *
     * @param timespan duration in the given time unit
     * @param unit the unit that timespan is expressed in
     * @return the equivalent of timespan in milliseconds
     */
    @JvmStatic
    fun toMillis(timespan: Float, unit: DurationUnit?): Long {
        // A null unit means timespan is taken as milliseconds already.
        var millis = timespan
        if (unit != null) {
            millis = when (unit) {
                // Example: 1.5 days gives 1.5 * 86,400,000 = 129,600,000 ms.
                DurationUnit.DAYS -> timespan * 24 * 60 * 60 * 1000
                DurationUnit.HOURS -> timespan * 60 * 60 * 1000
                DurationUnit.MINUTES -> timespan * 60 * 1000
                DurationUnit.SECONDS -> timespan * 1000
            }
        }
        // toLong drops any fractional millisecond, so 1.5 ms becomes 1.
        return millis
            .toLong()
    }

    /**
     * Gets the seconds elapsed since January 1, 1970
     *
     * @return current time in seconds
     */
    @JvmStatic
    fun currentTimeSeconds(): Long {
        // Integer division truncates, so 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000
    }

    /**
     * Returns the same value as currentTimeSeconds.
     */
    @JvmStatic
    fun currentTimeSecondsAlt(): Long = System.currentTimeMillis() / 1000
}
