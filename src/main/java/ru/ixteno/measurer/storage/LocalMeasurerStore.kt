/*
 * Stores a measurer's session, server address, cached catalogs, order drafts and per-order extras
 * in one private SharedPreferences file, with lists and objects kept as JSON strings. None of the
 * readers throws: missing, blank or malformed data becomes defaults or empty lists. Drafts are
 * loaded as a whole list, changed in memory and written back in full, so each upsertDraft or
 * saveDrafts call replaces the stored array. Extras live under a key built from the order key, and
 * saveOrderExtras writes the same field names that getOrderExtras reads. Every write uses apply(),
 * which commits asynchronously.
 */
package ru.ixteno.measurer.storage

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import ru.ixteno.measurer.models.CatalogBundle
import ru.ixteno.measurer.models.ColorItem
import ru.ixteno.measurer.models.FakturaItem
import ru.ixteno.measurer.models.FixturePoint
import ru.ixteno.measurer.models.OrderDraft

class LocalMeasurerStore(context: Context) {
    private val prefs = context.getSharedPreferences("normevio_measurer_store", Context.MODE_PRIVATE)

    var serverUrl: String
        get() {
        val saved = prefs.getString("server_url", null)
        // A blank value or the previous default address falls back to the current default.
        return if (saved.isNullOrBlank() || saved == "http://192.168.2.1:8010") {
            "http://192.168.1.106:8010"
        } else {
            saved
        }
    }
        set(value) = prefs.edit().putString("server_url", value.trim().trimEnd('/')).apply()

    var authToken: String
        get() = prefs.getString("auth_token", "") ?: ""
        set(value) = prefs.edit().putString("auth_token", value).apply()

    var userDisplayName: String
        get() = prefs.getString("user_name", "") ?: ""
        set(value) = prefs.edit().putString("user_name", value).apply()

    var userRole: String
        get() = prefs.getString("user_role", "") ?: ""
        set(value) = prefs.edit().putString("user_role", value).apply()

    var companyName: String
        get() = prefs.getString("company_name", "NormeVio Pro") ?: "NormeVio Pro"
        set(value) = prefs.edit().putString("company_name", value).apply()

    fun clearSession() {
        // Only the token and user identity are removed, so server address, company name, cached
        // catalogs, drafts and extras survive a logout.
        prefs.edit().remove("auth_token").remove("user_name").remove("user_role").apply()
    }

    fun saveCatalogsJson(raw: JSONObject) {
        prefs.edit().putString("cached_catalogs", raw.toString()).apply()
    }

    fun loadCatalogs(): CatalogBundle {
        val raw = prefs.getString("cached_catalogs", null)
        // If no catalog was ever saved, an offline bundle with one faktura and one color is
        // returned.
        if (raw.isNullOrBlank()) {
            return CatalogBundle(
                fakturas = listOf(FakturaItem(1, "Матовый 320 (офлайн)", 320.0, 350.0)),
                colors = listOf(ColorItem(1, "Белый 303", "303")),
                defaultFloatingPrice = 950.0
            )
        }
        // Missing fields in an entry fall back to defaults, so an entry without id_faktura gets id
        // 1. A non-object array element or unparsable JSON ends in the catch instead.
        return try {
            val json = JSONObject(raw)
            val fakturas = mutableListOf<FakturaItem>()
            val faktArr = json.optJSONArray("fakturas") ?: org.json.JSONArray()
            for (i in 0 until faktArr.length()) {
                val f = faktArr.getJSONObject(i)
                fakturas.add(FakturaItem(f.optInt("id_faktura", 1), f.optString("name", "Фактура #${i+1}"), f.optDouble("sfakt", 320.0), f.optDouble("price", 350.0)))
            }
            val colors = mutableListOf<ColorItem>()
            val colArr = json.optJSONArray("colors") ?: org.json.JSONArray()
            for (i in 0 until colArr.length()) {
                val c = colArr.getJSONObject(i)
                colors.add(ColorItem(c.optInt("id_color", 1), c.optString("namecolor", "Белый"), c.optString("codcolor", "")))
            }
            val links = mutableListOf<Pair<Int, Int>>()
            val linkArr = json.optJSONArray("faktura_colors") ?: org.json.JSONArray()
            for (i in 0 until linkArr.length()) {
                val l = linkArr.getJSONObject(i)
                links.add(Pair(l.optInt("id_faktura", 0), l.optInt("id_color", 0)))
            }
            val settingsObj = json.optJSONObject("settings") ?: JSONObject()
            // When a valid cache has empty lists, one default item is put in their place, so
            // callers always get at least one faktura and one color. Link entries with a missing
            // id keep 0.
            CatalogBundle(
                syncedAt = json.optString("synced_at", ""),
                fakturas = if (fakturas.isEmpty()) listOf(FakturaItem(1, "Матовый 320", 320.0, 350.0)) else fakturas,
                colors = if (colors.isEmpty()) listOf(ColorItem(1, "Белый 303", "303")) else colors,
                faktColorLinks = links,
                defaultFloatingPrice = settingsObj.optDouble("default_floating_price", 950.0)
            )
        } catch (_: Exception) {
            // On any parse failure only the single-item lists are passed, and defaultFloatingPrice is
            // left out, unlike the empty-cache case.
            CatalogBundle(fakturas = listOf(FakturaItem(1, "Матовый 320", 320.0, 350.0)), colors = listOf(ColorItem(1, "Белый 303", "303")))
        }
    }

    fun getDrafts(): MutableList<OrderDraft> {
        val raw = prefs.getString("order_drafts", "[]")
        // Each draft is parsed on its own, so a malformed entry is skipped and the others are
        // kept; only storage that is not an array comes back as an empty list.
        return try {
            val arr = JSONArray(raw ?: "[]")
            val list = mutableListOf<OrderDraft>()
            for (i in 0 until arr.length()) {
                try { list.add(OrderDraft.fromJson(arr.getJSONObject(i))) } catch (_: Exception) {}
            }
            list
        } catch (_: Exception) {
            mutableListOf()
        }
    }

    fun saveDrafts(list: List<OrderDraft>) {
        val arr = JSONArray()
        for (item in list) arr.put(item.toJson())
        prefs.edit().putString("order_drafts", arr.toString()).apply()
    }

    fun upsertDraft(draft: OrderDraft) {
        val list = getDrafts()
        // A stored draft matches on a non-empty clientUuid or a non-null serverOrderId, and the
        // first match is replaced in place. Otherwise the draft goes in at index 0. Example: with
        // stored uuids [a, b], upserting b replaces index 1, while upserting c gives [c, a, b].
        val idx = list.indexOfFirst {
            (draft.clientUuid.isNotEmpty() && it.clientUuid == draft.clientUuid) ||
                (draft.serverOrderId != null && it.serverOrderId == draft.serverOrderId)
        }
        if (idx >= 0) list[idx] = draft else list.add(0, draft)
        saveDrafts(list)
    }

    // --- Extras stored locally per order ---

    fun getOrderExtras(orderKey: String): OrderExtras {
        // A blank key returns defaults without reading storage, in line with saveOrderExtras,
        // which ignores blank keys.
        if (orderKey.isBlank()) return OrderExtras()
        val raw = prefs.getString("extras_$orderKey", null) ?: return OrderExtras()
        return try {
            val j = JSONObject(raw)
            val fixtures = mutableListOf<FixturePoint>()
            val fArr = j.optJSONArray("fixtures") ?: JSONArray()
            for (i in 0 until fArr.length()) {
                fixtures.add(FixturePoint.fromJson(fArr.getJSONObject(i)))
            }
            val photos = mutableListOf<String>()
            val pArr = j.optJSONArray("photos") ?: JSONArray()
            for (i in 0 until pArr.length()) {
                val p = pArr.optString(i, "")
                // Empty strings are dropped, so they never reach the photo list.
                if (p.isNotEmpty()) photos.add(p)
            }
            // Missing fields fall back to floating off and a 270 cm room height, the same values
            // the OrderExtras constructor uses.
            OrderExtras(
                floatingEnabled = j.optBoolean("floating_enabled", false),
                roomHeightCm = j.optInt("room_height_cm", 270),
                fixtures = fixtures,
                photos = photos
            )
        } catch (_: Exception) {
            OrderExtras()
        }
    }

    fun saveOrderExtras(orderKey: String, extras: OrderExtras) {
        if (orderKey.isBlank()) return
        val j = JSONObject()
        j.put("floating_enabled", extras.floatingEnabled)
        j.put("room_height_cm", extras.roomHeightCm)
        val fArr = JSONArray()
        for (fx in extras.fixtures) fArr.put(fx.toJson())
        j.put("fixtures", fArr)
        val pArr = JSONArray()
        for (p in extras.photos) pArr.put(p)
        j.put("photos", pArr)
        // The whole extras object for this key is overwritten. Fixtures go through
        // FixturePoint.toJson and come back through fromJson.
        prefs.edit().putString("extras_$orderKey", j.toString()).apply()
    }
}
