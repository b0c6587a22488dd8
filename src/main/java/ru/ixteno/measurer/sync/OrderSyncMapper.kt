/*
 * Converts local orders to and from the server's sync JSON, and adds billing rows for an order's
 * extras to the app's calculation list. orderExtrasKey yields the client UUID that keys
 * OrderExtras in LocalMeasurerStore, and the other three methods go through it, or through the
 * client_uuid it produced, to reach the same extras. buildSyncPayload takes contour points and
 * calculation rows from live app state when the order is the current one, and otherwise parses the
 * stored dkoord string. importServerOrder does the reverse: it writes dkoord in the same "x;y;"
 * form, upserts the order through the data source and saves its extras under the same key.
 */
package ru.ixteno.measurer.sync

import java.util.Locale
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject
import ru.normevio.androidapp.Calculation
import ru.normevio.androidapp.NMRApplication
import ru.normevio.androidapp.NMRDataSource
import ru.normevio.androidapp.Zakaz
import ru.ixteno.measurer.models.FixturePoint
import ru.ixteno.measurer.storage.LocalMeasurerStore
import ru.ixteno.measurer.storage.OrderExtras

/**
 * Маппинг локальных заказов ↔ серверный формат для синхронизации.
 *
 * Контур формы (bform) и точки активного заказа берутся из App.buildBaseContour /
 * currentzakaz. Здесь раскладки сторон НЕ пересчитываем.
 */
object OrderSyncMapper {

    /** UUID заказа для extras/синхронизации; при отсутствии запрашивается у источника данных. */
    @JvmStatic
    fun orderExtrasKey(zakaz: Zakaz?, ds: NMRDataSource): String {
        // Null or unsaved orders (id <= 0) get an empty key, and no UUID is requested for them.
        if (zakaz == null || zakaz.id <= 0L) return ""
        val cu = zakaz.clientUuid
        if (!cu.isNullOrBlank()) return cu
        // The generated UUID is cached on the Zakaz object, so later calls with the same instance
        // skip the data source.
        val gen = ds.ensureClientUuid(zakaz.id)
        zakaz.clientUuid = gen
        return gen
    }

    /**
     * Добавляет к списку монтажа App виртуальные Calculation-строки для светильников и
     * парящего профиля (id >= 9000; прежние такие строки удаляются).
     */
    @JvmStatic
    fun appendExtrasToCalculation(app: NMRApplication) {
        val zakaz = app.currentzakaz ?: return
        val store = LocalMeasurerStore(app._context)
        val extras = store.getOrderExtras(orderExtrasKey(zakaz, app.datasource))
        // Clearing first lets repeated calls avoid duplicates, because every row added below has
        // an id of at least 9000 (9099, 9100, 9101 and up). buildSyncPayload skips the same id
        // range, so these rows never reach custom_items.
        app.calculaction.removeAll { it.id >= 9000 }
        var totalLightLineMeters = 0.0
        var lightLinePrice = 1200.0
        var hasLightLines = false
        var dynId = 9101
        if (extras.floatingEnabled) {
            val perimM = app.nmrconstr.getPerimeterFigure()
            // The perimeter is rounded to two decimals, e.g. 12.3456 becomes rint(1234.56) / 100 =
            // 12.35.
            if (perimM > 0) {
                val flPrice = store.loadCatalogs().defaultFloatingPrice
                val c = Calculation()
                c.setId(9099)
                c.setTypepos(1)
                c.setTypecomp(3)
                c.setName("Парящий профиль (периметр)")
                c.setEdizmer("м.п.")
                c.setPrice(flPrice)
                c.setLp(Math.rint(perimM * 100.0) / 100.0)
                app.calculaction.add(c)
            }
        }
        for (fx in extras.fixtures) {
            // All light lines merge into one row, id 9100. Each length counts as at least 0.1 m,
            // and the price comes from the last light line, e.g. 50 cm and 5 cm give 0.5 + 0.1 =
            // 0.6 m.
            if ("light_line" == fx.type) {
                hasLightLines = true
                totalLightLineMeters += max(0.1, fx.lengthCm / 100.0)
                lightLinePrice = fx.price
                continue
            }
            val qty: Double
            val unit: String?
            val label: String?
            if (fx.isBar) {
                // Bars are billed by length in metres with a 0.1 m minimum, e.g. 250 cm gives 2.5
                // and the label "name (250 см)". Other fixtures bill at least one unit.
                qty = Math.rint(max(0.1, fx.lengthCm / 100.0) * 100.0) / 100.0
                unit = "м.п."
                label = fx.name + " (" + fx.lengthCm.toInt() + " см)"
            } else {
                qty = max(1.0, fx.qty)
                unit = fx.unit
                label = fx.name
            }
            val c = Calculation()
            // Ids count up from 9101, one per fixture that is not a light line, so they stay clear
            // of 9099 and 9100.
            c.setId(dynId++)
            c.setTypepos(1)
            c.setTypecomp(3)
            c.setName(label)
            c.setEdizmer(unit)
            c.setPrice(fx.price)
            c.setLp(qty)
            app.calculaction.add(c)
        }
        if (hasLightLines) {
            val c = Calculation()
            c.setId(9100)
            c.setTypepos(1)
            c.setTypecomp(3)
            c.setName("Световые линии")
            c.setEdizmer("м.п.")
            c.setPrice(lightLinePrice)
            c.setLp(Math.rint(totalLightLineMeters * 100.0) / 100.0)
            app.calculaction.add(c)
        }
    }

    fun buildSyncPayload(app: NMRApplication, store: LocalMeasurerStore, zakaz: Zakaz): JSONObject {
        // Если у переданного заказа нет bform, берём полную запись из источника данных.
        var fullZak = zakaz
        if (zakaz.bform.isNullOrBlank()) {
            fullZak = app.datasource.getOrderById(zakaz.id)
        }
        val clientUuid = orderExtrasKey(fullZak, app.datasource)
        val extras = store.getOrderExtras(clientUuid)

        val basePtsJson = JSONArray()
        // When the record still has no bform, a fixed default contour string is sent instead.
        var bform = fullZak.bform ?: "Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;"

        // For the order loaded in the app, the live contour is exported instead of stored dkoord.
        // Only the first contour is used, and coordinates are rounded to two decimals.
        val isActive = app.currentzakaz?.id == fullZak.id
        if (isActive) {
            // A failed rebuild is ignored, and export goes on with whatever getBaseContourSafe
            // returns.
            try { app.buildBaseContour() } catch (e: Exception) { }
            val contours = app.getBaseContourSafe()
            if (contours.isNotEmpty()) {
                for (pt in contours[0].contour) {
                    val o = JSONObject()
                    o.put("x", Math.rint(pt.x * 100.0) / 100.0)
                    o.put("y", Math.rint(pt.y * 100.0) / 100.0)
                    if (!pt.name.isNullOrBlank()) o.put("name", pt.name)
                    basePtsJson.put(o)
                }
            }
            // A non-blank bform on the live order overrides the stored one.
            app.currentzakaz?.bform?.takeIf { it.isNotBlank() }?.let { bform = it }
        } else {
            // dkoord хранит координаты парами "x;y;".
            val dkoord = fullZak.dkoord
            if (!dkoord.isNullOrBlank()) {
                // Tokens that are not numbers are dropped, and an unpaired last number is ignored,
                // e.g. "10;20;30;" yields one point (10, 20).
                val nums = dkoord.split(";").mapNotNull { it.trim().toDoubleOrNull() }
                var i = 0
                while (i + 1 < nums.size) {
                    val o = JSONObject()
                    o.put("x", nums[i])
                    o.put("y", nums[i + 1])
                    basePtsJson.put(o)
                    i += 2
                }
            }
        }

        val customItems = JSONArray()
        if (isActive) {
            for (c in app.calculaction) {
                // Exports only rows with status 0, id from 9 to 8999 and a positive quantity.
                // Quantity is sp when typecomp is 1, otherwise lp.
                if (c.getStatus() != 0) continue
                val id = c.getId()
                if (id < 9 || id >= 9000) continue
                val compType = c.getTypecomp()
                val q = if (compType == 1) c.getSp() else c.getLp()
                if (q <= 0) continue
                val o = JSONObject()
                o.put("name", c.getName() ?: "Позиция")
                o.put("edizm", c.getEdizmer() ?: "шт.")
                o.put("qty", Math.rint(q * 100.0) / 100.0)
                o.put("price", c.getValSPrice())
                customItems.put(o)
            }
        }

        val obj = JSONObject()
        obj.put("client_uuid", clientUuid)
        if (fullZak.id_server > 0) obj.put("order_id", fullZak.id_server)
        // A numzak that is not numeric becomes 0. It is then omitted, and nik falls back to "Замер
        // #0".
        val numzakInt = fullZak.numzak.toIntOrNull() ?: 0
        if (numzakInt > 0) obj.put("numzak", numzakInt)
        obj.put("nik", fullZak.nik?.trim()?.takeIf { it.isNotEmpty() } ?: "Замер #${numzakInt}")
        obj.put("tel", fullZak.tel?.trim() ?: "")
        obj.put("adress", fullZak.zakadres?.trim() ?: "")
        obj.put("prim", fullZak.prim?.trim() ?: "")
        // Ids that are not positive are sent as 1. A kusad that is not positive is sent as 0.08
        // under both kusad and kusady.
        obj.put("id_faktura", if (fullZak.id_faktura > 0) fullZak.id_faktura else 1)
        obj.put("id_color", if (fullZak.id_color > 0) fullZak.id_color else 1)
        obj.put("id_garpun", fullZak.garpun)
        obj.put("kusad", if (fullZak.kusad > 0) fullZak.kusad else 0.08)
        obj.put("kusady", if (fullZak.kusad > 0) fullZak.kusad else 0.08)
        obj.put("bform", bform)
        obj.put("bform_authoritative", true)

        // Points are sent only when there are at least three of them. Otherwise only bform
        // describes the shape.
        if (basePtsJson.length() >= 3) {
            obj.put("points", basePtsJson)
            obj.put("points_count", basePtsJson.length())
        }

        val fixtures = JSONArray()
        for (f in extras.fixtures) fixtures.put(f.toJson())
        obj.put("fixtures", fixtures)
        obj.put("custom_items", customItems)
        val photos = JSONArray()
        for (p in extras.photos) photos.put(p)
        obj.put("photos", photos)
        // renderMode, kelvin, the floating mode and the empty walls list are fixed values. Only
        // roomHeight and the enabled flag come from extras.
        val scene3d = JSONObject()
        scene3d.put("renderMode", "photoreal")
        scene3d.put("roomHeight", extras.roomHeightCm)
        scene3d.put("kelvin", 4000)
        val floating = JSONObject()
        floating.put("enabled", extras.floatingEnabled)
        floating.put("mode", "all")
        floating.put("walls", JSONArray())
        scene3d.put("floating", floating)
        obj.put("scene_3d", scene3d)
        return obj
    }

    fun importServerOrder(app: NMRApplication, store: LocalMeasurerStore, obj: JSONObject): Long {
        // Without order_id the server id is 0. numzak defaults to the server id, and a blank
        // client_uuid becomes "srv_<id>", so re-importing the same server order reuses one extras
        // key.
        val srvId = obj.optInt("order_id", 0)
        val numzak = obj.optInt("numzak", srvId)
        val clientUuid = obj.optString("client_uuid", "").ifBlank { "srv_$srvId" }
        val ptsArr = obj.optJSONArray("points") ?: JSONArray()
        val dkoord = StringBuilder()
        for (i in 0 until ptsArr.length()) {
            val pt = ptsArr.optJSONObject(i) ?: continue
            dkoord.append(String.format(Locale.US, "%.2f;%.2f;", pt.optDouble("x", 0.0), pt.optDouble("y", 0.0)))
        }
        val localId = app.datasource.upsertServerOrder(
            srvId, numzak, clientUuid,
            obj.optString("nik", ""), obj.optString("tel", ""),
            obj.optString("adress", ""), obj.optString("prim", ""),
            obj.optInt("id_faktura", 1), obj.optInt("id_color", 1),
            obj.optString("bform", ""), dkoord.toString(),
            obj.optDouble("total_price", 0.0), obj.optString("public_token", ""),
            obj.optString("zakdate", "")
        )

        val fixArr = obj.optJSONArray("fixtures") ?: JSONArray()
        val fixtures = ArrayList<FixturePoint>()
        for (i in 0 until fixArr.length()) {
            // getJSONObject throws on an element that is not an object, whereas the point and
            // photo loops skip bad elements.
            fixtures.add(FixturePoint.fromJson(fixArr.getJSONObject(i)))
        }
        val phArr = obj.optJSONArray("photos") ?: JSONArray()
        val photos = ArrayList<String>()
        for (i in 0 until phArr.length()) {
            val u = phArr.optString(i, "")
            if (u.isNotEmpty()) photos.add(u)
        }
        val scene = obj.optJSONObject("scene_3d") ?: JSONObject()
        val floating = scene.optJSONObject("floating")
        // Extras are saved under the same clientUuid given to upsertServerOrder. Room height
        // defaults to 270 and floating defaults to off when the data is absent.
        store.saveOrderExtras(
            clientUuid,
            OrderExtras(
                floating?.optBoolean("enabled", false) ?: false,
                scene.optInt("roomHeight", 270),
                fixtures,
                photos
            )
        )
        return localId
    }
}
