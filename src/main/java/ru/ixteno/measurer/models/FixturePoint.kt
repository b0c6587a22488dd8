/*
 * Holds one fixture placed on a plan and converts it to and from a JSONObject. fromJson fills
 * absent keys with defaults and turns empty optional strings into null. toJson writes rounded
 * coordinates, derives unit and quantity from length for bar types, and writes type-specific and
 * optional fields only where they apply, so optional fields come back null rather than empty after
 * a round trip.
 */
package ru.ixteno.measurer.models

import kotlin.math.max
import org.json.JSONObject

data class FixturePoint(
    var uid: String,
    var type: String,
    var name: String,
    var x: Double,
    var y: Double,
    var price: Double = 450.0,
    var lengthCm: Double = 200.0,
    var angleDeg: Double = 0.0,
    var qty: Double = 1.0,
    var unit: String = "шт.",
    var diffuserColor: String = "white",
    var nicheColor: String = "black",
    var nicheBacklight: Boolean = false,
    var groupId: String? = null,
    var switchGroupId: String? = null,
    var rectRole: String? = null,
    var jointStart: String? = null,
    var jointEnd: String? = null
) {
    /**
     * Bar types are measured by length rather than counted, and toJson uses this to choose a
     * length-based unit and quantity.
     */
    val isBar: Boolean get() = type == "light_line" || type == "cornice" || type == "niche"

    fun toJson(): JSONObject = JSONObject().apply {
        put("uid", uid)
        put("type", type)
        put("name", name)
        put("x", Math.round(x))
        put("y", Math.round(y))
        put("price", price)
        if (isBar) {
            put("lengthCm", Math.round(lengthCm))
            // Keeps one decimal: 12.34 becomes 123.4, rounds to 123, then 12.3.
            put("angleDeg", Math.round(angleDeg * 10.0) / 10.0)
            put("unit", "м.п.")
            // Quantity is length in metres to two decimals, never below 0.1, and the stored qty is
            // ignored for bars. For example, 237 cm gives 2.37, and 5 cm gives 0.05, which is
            // raised to 0.1.
            put("qty", max(0.1, Math.round(lengthCm / 100.0 * 100.0) / 100.0))
        } else {
            put("unit", unit)
            put("qty", qty)
        }
        if (type == "light_line") {
            put("widthCm", 4.5)
            put("diffuserColor", diffuserColor)
        }
        if (type == "niche") {
            put("nicheColor", nicheColor)
            put("nicheBacklight", nicheBacklight)
        }
        // Null or empty links are left out, and fromJson reads a missing key back as null.
        if (!groupId.isNullOrEmpty()) put("groupId", groupId)
        if (!switchGroupId.isNullOrEmpty()) put("switchGroupId", switchGroupId)
        if (!rectRole.isNullOrEmpty()) put("rectRole", rectRole)
        if (!jointStart.isNullOrEmpty()) put("jointStart", jointStart)
        if (!jointEnd.isNullOrEmpty()) put("jointEnd", jointEnd)
    }

    companion object {
        /**
         * When uid is absent, a fresh one is built from System.nanoTime on each parse. unit and
         * qty are read whatever the type, so a bar read back carries the written "м.п." and the
         * derived quantity.
         */
        fun fromJson(obj: JSONObject): FixturePoint = FixturePoint(
            uid = obj.optString("uid", "fix_${System.nanoTime()}"),
            type = obj.optString("type", "spotlight"),
            name = obj.optString("name", "Светильник"),
            x = obj.optDouble("x", 150.0),
            y = obj.optDouble("y", 150.0),
            price = obj.optDouble("price", 450.0),
            lengthCm = obj.optDouble("lengthCm", 200.0),
            angleDeg = obj.optDouble("angleDeg", 0.0),
            qty = obj.optDouble("qty", 1.0),
            unit = obj.optString("unit", "шт."),
            diffuserColor = obj.optString("diffuserColor", "white"),
            nicheColor = obj.optString("nicheColor", "black"),
            nicheBacklight = obj.optBoolean("nicheBacklight", false),
            groupId = obj.optString("groupId", "").takeIf { it.isNotEmpty() },
            switchGroupId = obj.optString("switchGroupId", "").takeIf { it.isNotEmpty() },
            rectRole = obj.optString("rectRole", "").takeIf { it.isNotEmpty() },
            jointStart = obj.optString("jointStart", "").takeIf { it.isNotEmpty() },
            jointEnd = obj.optString("jointEnd", "").takeIf { it.isNotEmpty() },
        )
    }
}
