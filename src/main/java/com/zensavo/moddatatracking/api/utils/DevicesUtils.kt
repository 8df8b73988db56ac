package com.zensavo.moddatatracking.api.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build

/**
 * This class is a utility class used to return information about the device
 */
internal object DevicesUtils {

    /**
     * @return The system name and the model of the device with the first letter of each word in
     * capital
     */
    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The prefix check is case-sensitive. With manufacturer "abc" and model "abc X1" the
            // result is "Abc X1"; with model "X1" it is "Abc X1", and the model is never
            // capitalized.
            return if (model.startsWith(manufacturer)) {
                capitalize(model)
            } else capitalize(manufacturer) + " " + model
        }

    /**
     * @param context The context of the app
     * @return A boolean depending on the type of the device. TRUE for a tablet, FALSE for a
     * smartphone
     */
    fun isTablet(context: Context): Boolean {
        // Infix and binds tighter than >=, so the masked size is compared; both large and xlarge
        // screens count as tablets.
        return context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }


    // Upper-cases the first letter of each whitespace-separated word
    private fun capitalize(s: String): String {
        if (s.isEmpty()) return s

        var fullText: String = ""
        var capNext = true

        for (c in s) {
            // Only letters are upper-cased and others are left as they are. A word starting with a
            // digit keeps capNext set, so "1abc" becomes "1Abc".
            fullText += if (capNext && c.isLetter()) {
                val tmp = c.uppercaseChar()
                capNext = false
                tmp
            } else {
                if (c.isWhitespace()) capNext = true
                c
            }
        }

        return fullText
    }
}
