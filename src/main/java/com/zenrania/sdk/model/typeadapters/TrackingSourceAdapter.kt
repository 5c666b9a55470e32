/*
 * Gson adapter that builds a TrackingSource from a JSON integer by passing the number read from
 * the stream to TrackingSource.fromCode.
 */
package com.zenrania.sdk.model.typeadapters

import com.zenrania.sdk.model.TrackingSource
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TrackingSourceAdapter: TypeAdapter<TrackingSource>() {

    // Intentionally writes nothing; this adapter is only used for reading.
    override fun write(out: JsonWriter?, value: TrackingSource?) {
    }

    override fun read(reader: JsonReader): TrackingSource {
        // Gson's nextInt throws if the next token is not a number that fits an int.
        val code = reader.nextInt()
        return TrackingSource.fromCode(code)
    }

}
