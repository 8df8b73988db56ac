package com.zensavo.moddatatracking.api.utils

import android.content.Context
import com.zensavo.moddatatracking.api.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Utility methods for the event context
 */
object EventContextUtils {

    const val USER_ID_FOR_ANONYMOUS = "#anonym"

    private const val TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ"
    private const val GMT = "GMT"

    /**
     * @param context The android context
     * @return The type of device (phone, tablet) saved as a string
     */
    @JvmStatic
    fun getDeviceType(context: Context): String {
        return context.getString(if (DevicesUtils.isTablet(context)) R.string.device_type_tablet else R.string.device_type_mobile)
    }

    /**
     * Formats the given date.
     * @return The date formatted with [TIME_PATTERN], without "GMT"
     */
    @JvmStatic
    fun getFormattedDate(date: Date): String {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads.
        val sdf = SimpleDateFormat(TIME_PATTERN, Locale.US)

        // Every occurrence of "GMT" in the output is removed, not only the zone part.
        return sdf.format(date).replace(GMT, "")
    }

}
