/*
 * Holds one measurement order as mutable state and converts it to and from org.json objects with
 * snake_case keys. toJson writes every scalar field, plus arrays built from each point's and
 * fixture's own toJson and the raw photo strings. fromJson reads the same keys back and nests
 * Point2D.fromJson and FixturePoint.fromJson for the lists. The round trip is not exact: null ids
 * are left out rather than written as JSON null, empty photo strings are dropped on read, and
 * pending_sync falls back to false.
 */
package ru.ixteno.measurer.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Constructor defaults give a new draft an empty outline, a 270 cm room height and pendingSync
 * true, so it counts as unsent until a sync clears the flag.
 */
data class OrderDraft(
    var clientUuid: String,
    var serverOrderId: Int? = null,
    var numzak: Int? = null,
    var nik: String = "",
    var tel: String = "",
    var adress: String = "",
    var prim: String = "",
    var idFaktura: Int = 1,
    var idColor: Int = 1,
    var roomHeightCm: Int = 270,
    var floatingEnabled: Boolean = false,
    var points: MutableList<Point2D> = mutableListOf(),
    var fixtures: MutableList<FixturePoint> = mutableListOf(),
    var photos: MutableList<String> = mutableListOf(),
    var totalPrice: Double = 0.0,
    var pendingSync: Boolean = true,
    var syncedAt: String = "",
    var fakturaName: String = "",
    var colorName: String = "",
    var publicToken: String = ""
) {
    /**
     * JSONObject.put rejects NaN or infinite doubles, so a totalPrice such as 0.0/0.0 makes this
     * throw.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("client_uuid", clientUuid)
        // A null id leaves the key absent; fromJson reads both absence and JSON null back as null.
        if (serverOrderId != null) put("order_id", serverOrderId)
        if (numzak != null) put("numzak", numzak)
        put("nik", nik)
        put("tel", tel)
        put("adress", adress)
        put("prim", prim)
        put("id_faktura", idFaktura)
        put("id_color", idColor)
        put("room_height_cm", roomHeightCm)
        put("floating_enabled", floatingEnabled)
        put("total_price", totalPrice)
        put("pending_sync", pendingSync)
        put("synced_at", syncedAt)
        put("faktura_name", fakturaName)
        put("color_name", colorName)
        put("public_token", publicToken)
        // Lists keep their order, so the points come back in the same sequence.
        val ptsArr = JSONArray()
        points.forEach { ptsArr.put(it.toJson()) }
        put("points", ptsArr)
        val fixArr = JSONArray()
        fixtures.forEach { fixArr.put(it.toJson()) }
        put("fixtures", fixArr)
        val phArr = JSONArray()
        photos.forEach { phArr.put(it) }
        put("photos", phArr)
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(obj: JSONObject): OrderDraft {
            // A missing array reads as empty, but any element that is not an object makes
            // getJSONObject throw, which aborts the whole parse.
            val ptsArr = obj.optJSONArray("points") ?: JSONArray()
            val pts = mutableListOf<Point2D>()
            for (i in 0 until ptsArr.length()) {
                pts.add(Point2D.fromJson(ptsArr.getJSONObject(i)))
            }
            val fixArr = obj.optJSONArray("fixtures") ?: JSONArray()
            val fixs = mutableListOf<FixturePoint>()
            for (i in 0 until fixArr.length()) {
                fixs.add(FixturePoint.fromJson(fixArr.getJSONObject(i)))
            }
            val phArr = obj.optJSONArray("photos") ?: JSONArray()
            val phs = mutableListOf<String>()
            for (i in 0 until phArr.length()) {
                val u = phArr.optString(i, "")
                // Empty entries are skipped, so ["a", ""] yields one photo.
                if (u.isNotEmpty()) phs.add(u)
            }
            // Without client_uuid a fresh id "mob_" plus the current millisecond count is made, so
            // two parses of the same object get different ids. pending_sync defaults to false
            // here, unlike the constructor's true.
            return OrderDraft(
                clientUuid = obj.optString("client_uuid", "mob_${System.currentTimeMillis()}"),
                serverOrderId = if (obj.has("order_id") && !obj.isNull("order_id")) obj.optInt("order_id") else null,
                numzak = if (obj.has("numzak") && !obj.isNull("numzak")) obj.optInt("numzak") else null,
                nik = obj.optString("nik", ""),
                tel = obj.optString("tel", ""),
                adress = obj.optString("adress", ""),
                prim = obj.optString("prim", ""),
                idFaktura = obj.optInt("id_faktura", 1),
                idColor = obj.optInt("id_color", 1),
                roomHeightCm = obj.optInt("room_height_cm", 270),
                floatingEnabled = obj.optBoolean("floating_enabled", false),
                points = pts,
                fixtures = fixs,
                photos = phs,
                totalPrice = obj.optDouble("total_price", 0.0),
                pendingSync = obj.optBoolean("pending_sync", false),
                syncedAt = obj.optString("synced_at", ""),
                fakturaName = obj.optString("faktura_name", ""),
                colorName = obj.optString("color_name", ""),
                publicToken = obj.optString("public_token", "")
            )
        }
    }
}
