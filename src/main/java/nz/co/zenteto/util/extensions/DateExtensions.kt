package nz.co.zenteto.util.extensions

import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import java.text.DateFormat
import java.util.Date

/** The date in the device locale's medium style, e.g. "12 Jan 2021". */
fun Date.formatMedium(): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(this)

/** The date in the device locale's medium style, e.g. "12 Jan 2021". */
fun OffsetDateTime.formatMedium(): String = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(this)
