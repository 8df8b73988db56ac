/*
 * Gson serializer for Event, registered by RetrofitClient. It writes only @Expose fields. It then
 * adds a "params" member, where each EventParam becomes a key/value pair of a JSON object instead
 * of an array item.
 */
package com.zensavo.moddatatracking.api.data.sender

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.zensavo.moddatatracking.api.data.beans.Event
import com.zensavo.moddatatracking.api.data.beans.EventParam

import java.lang.reflect.Type

/**
 * To serialize [Event.eventParams] to transform it as an Object.
 */
internal class EventSerializer : JsonSerializer<Event> {

    override fun serialize(src: Event, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val eventParamsType = object : TypeToken<List<EventParam>>() {}.type
        // A new Gson is built on each call. The list adapter is registered for the exact
        // List<EventParam> type, so it applies only to the params tree.
        val gson = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(eventParamsType, EventParamListDeserializer())
                .create()

        // The cast assumes Event serializes to a JSON object.
        val jsonObject = gson.toJsonTree(src, typeOfSrc) as JsonObject
        // JsonObject.add replaces any member already named "params".
        jsonObject.add(
                "params",
                gson.toJsonTree(src.eventParams, eventParamsType)
        )

        return jsonObject
    }

    class EventParamListDeserializer : JsonSerializer<List<EventParam>> {

        @Throws(JsonParseException::class)
        override fun serialize(eventParams: List<EventParam>, typeOfSrc: Type,
                               context: JsonSerializationContext): JsonElement {
            val jsonObject = JsonObject()

            // Whole Double values are written as ints. For example, 3.0 becomes 3. The value 2.5
            // fails the check and goes through context. The value 3e10 also fails, because toInt
            // saturates at 2147483647.
            eventParams.forEach { (key, value) ->
                if (value is Number && value == value.toInt().toDouble()) {
                    jsonObject.addProperty(key, value.toInt())
                } else {
                    jsonObject.add(key, context.serialize(value))
                }
            }

            return jsonObject
        }

    }
}
