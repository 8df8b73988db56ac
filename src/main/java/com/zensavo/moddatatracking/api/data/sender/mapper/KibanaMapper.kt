/*
 * Maps an error response body to a KibanaErrorObject: the top-level "code" and "message" are read,
 * each element of the "errors" array becomes a KibanaError, and the source JSONObject is kept on
 * the result.
 */
package com.zensavo.moddatatracking.api.data.sender.mapper

import com.zensavo.moddatatracking.api.data.sender.beans.KibanaErrorObject
import org.json.JSONObject

/**
 * Generate an KibanaErrorObject from the JSONObject
 *
 */
fun JSONObject.fromJson(): KibanaErrorObject {
    // The org.json getters throw JSONException on a missing or mistyped key, so one bad field
    // fails the whole mapping.
    val jarray = this.getJSONArray("errors")
    val errorCode = this.getInt("code")
    val errorMessage = this.getString("message")
    val errors = ArrayList<KibanaErrorObject.KibanaError>(10)
    for (index in 0 until jarray.length()) {
        val errorObject = jarray.getJSONObject(index)
        val errorType = errorObject.getString("type")
        val sebKibanaErrorCode = errorObject.getInt("code")
        val sebKibanaErrorPath = errorObject.getString("path")
        val sebKibanaErrorTypeMessage = errorObject.getString("message")
        errors.add(KibanaErrorObject.KibanaError(errorType, sebKibanaErrorCode, sebKibanaErrorPath, sebKibanaErrorTypeMessage))
    }
    return KibanaErrorObject(errorCode, errorMessage, errors, this)
}
