/*
 * Mutable named 2D point that converts to and from org.json objects, so fromJson can read back
 * what toJson writes.
 */
package ru.ixteno.measurer.models

import org.json.JSONObject

data class Point2D(
    var x: Double,
    var y: Double,
    var name: String = ""
) {
    /** Coordinates rounded to two decimals; the name is written only when it is not empty. */
    fun toJson(): JSONObject = JSONObject().apply {
        // For example, 3.14159 becomes 314.159, rounds to 314, and is written as 3.14.
        put("x", Math.round(x * 100.0) / 100.0)
        put("y", Math.round(y * 100.0) / 100.0)
        if (name.isNotEmpty()) put("name", name)
    }

    companion object {
        /**
         * A missing x or y becomes 0.0, and an absent or empty name takes fallbackName instead.
         */
        fun fromJson(obj: JSONObject, fallbackName: String = ""): Point2D = Point2D(
            obj.optDouble("x", 0.0),
            obj.optDouble("y", 0.0),
            obj.optString("name", "").ifEmpty { fallbackName }
        )
    }
}
