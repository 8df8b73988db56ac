/*
 * Holds an error result: a code, a message, the raw JSON and a list of errors, each with type,
 * code and path.
 */
package com.zensavo.moddatatracking.api.data.sender.beans

import org.json.JSONObject

data class KibanaErrorObject(
        val code: Int,
        val message: String,
        val kibanaError: List<KibanaError>,
        val jsonObject: JSONObject
) {
    data class KibanaError(
            var type: String,
            var code: Int,
            var path: String,
            var message: String
    )
}
