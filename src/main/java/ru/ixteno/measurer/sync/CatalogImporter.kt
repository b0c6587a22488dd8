/*
 * Loads a server catalog JSON into the local SQLite database through the app's data source, inside
 * one transaction. Fakturas, colors and their links are written first, then components, then
 * custom rates. Each component's name is checked for corner, curve and cut keywords, which set its
 * numord and force typecomp to 4. If the payload has no component of one of those three kinds, a
 * fixed built-in row is added for it. Missing arrays or fields fall back to defaults, so a partial
 * payload still imports.
 */
package ru.ixteno.measurer.sync

import org.json.JSONArray
import org.json.JSONObject
import ru.normevio.androidapp.Components
import ru.normevio.androidapp.Faktura
import ru.normevio.androidapp.Faktwc
import ru.normevio.androidapp.MColor
import ru.normevio.androidapp.NMRApplication
import ru.normevio.androidapp.NMRDataSource

object CatalogImporter {
    /**
     * Works through the sections of raw in a fixed order, calling the data source's insert methods
     * once per element. It also adds up to three fallback components, which depend on flags set
     * while scanning components. Any exception, such as a non-object element making getJSONObject
     * throw, leaves the method before setTransactionSuccessful.
     */
    fun importIntoSqlite(app: NMRApplication, raw: JSONObject) {
        val ds: NMRDataSource = app.datasource
        val db = ds.db

        // Every insert below shares this one transaction: it commits only if
        // setTransactionSuccessful is reached, and endTransaction in finally rolls back the whole
        // import on any exception.
        db.beginTransaction()
        try {
            // Called inside the transaction before any insert, so it is rolled back together with
            // the inserts.
            ds.prepareTexturesUpdate()

            // An absent or non-array key becomes an empty array, and the loop then simply does not
            // run; the other sections below work the same way.
            val fakturas = raw.optJSONArray("fakturas") ?: JSONArray()
            for (i in 0 until fakturas.length()) {
                val obj = fakturas.getJSONObject(i)
                val f = Faktura().apply {
                    // Without id_faktura the 1-based position is used, so the third element gets
                    // id 3.
                    setidfaktura(obj.optInt("id_faktura", i + 1))
                    name = obj.optString("name", "Фактура #${i + 1}")
                    setKpr(obj.optDouble("kpr", 0.08))
                    setSfakt(obj.optDouble("sfakt", 320.0))
                    setPrice(obj.optDouble("price", 350.0))
                    setPriced(obj.optDouble("price", 350.0))
                    setStatus(0)
                }
                ds.insertFaktura(f)
            }

            val colors = raw.optJSONArray("colors") ?: JSONArray()
            for (i in 0 until colors.length()) {
                val obj = colors.getJSONObject(i)
                val mc = MColor().apply {
                    setidcolor(obj.optInt("id_color", i + 1))
                    nameColor = obj.optString("namecolor", "Цвет #${i + 1}")
                    setStatus(0)
                }
                ds.insertMcolor(mc)
            }

            val links = raw.optJSONArray("faktura_colors") ?: JSONArray()
            for (i in 0 until links.length()) {
                val obj = links.getJSONObject(i)
                val fw = Faktwc().apply {
                    // The server id is positional, not read from JSON: the first link gets 1, the
                    // second 2, whatever their faktura and color ids.
                    setId_server(i + 1)
                    setId_faktura(obj.optInt("id_faktura", 1))
                    setidcolor(obj.optInt("id_color", 1))
                    setStatus(0)
                }
                ds.insertfaktwc(fw)
            }

            // Базовые цены для недостающих углов и кривизны берутся из settings.
            val settings = raw.optJSONObject("settings") ?: JSONObject()

            val comps = raw.optJSONArray("components") ?: JSONArray()
            // Set while scanning components; after the loop each false flag adds the matching
            // fallback row, so every import has at least one corner, curve and cut component.
            var hasCornerPresent = false
            var hasCurvePresent = false
            var hasCutPresent = false

            // numord "1": углы, "2": криволинейные участки, "3": вырезы, "0": прочие позиции
            for (i in 0 until comps.length()) {
                val obj = comps.getJSONObject(i)
                val cid = obj.optInt("id_comp", i + 1)
                val cname = obj.optString("namecomp", "Позиция #$cid")

                val nameLower = cname.lowercase()
                val isCorner = nameLower.contains("угол") || nameLower.contains("углы")
                val isCurve = nameLower.contains("кривол") || nameLower.contains("дуга")
                val isCut = nameLower.contains("вырез")

                // The branches are checked in order, so a name with several keywords takes the
                // first match: "Угол и вырез" contains "угол" and gets "1", not "3".
                val determinedOrd = when {
                    isCorner -> "1" // Углы
                    isCurve -> "2" // Криволинейные участки
                    isCut -> "3" // Вырезы
                    else -> "0" // Обычные стандартные услуги
                }

                if (determinedOrd == "1") hasCornerPresent = true
                if (determinedOrd == "2") hasCurvePresent = true
                if (determinedOrd == "3") hasCutPresent = true

                // Если в тексте есть "угол", "углы", "кривол", "дуга", "вырез", то тип строго 4
                val typecomp = if (determinedOrd != "0") 4 else obj.optInt("typecomp", 1).coerceIn(1, 3)

                val comp = Components().apply {
                    id_comp = cid
                    name = cname
                    edizmer = obj.optString("edizm", "шт.")
                    this.typecomp = typecomp
                    setPrice(obj.optDouble("sprice", 0.0))
                    setStatus(0)
                    this.numord = determinedOrd
                }
                ds.insertComponents(comp)
            }

            // Fixed ids 99001–99003 keep the fallback rows apart from server ids. Corner and curve
            // prices can be overridden by settings, with defaults 100.0 and 350.0.
            if (!hasCornerPresent) {
                // Гарантированно создаем базовые углы, если они не пришли с сервера
                val comp = Components().apply {
                    id_comp = 99001
                    name = "Дополнительные углы (свыше 4)"
                    edizmer = "шт."
                    typecomp = 4
                    setPrice(settings.optDouble("default_corner_price", 100.0))
                    setStatus(0)
                    this.numord = "1"
                }
                ds.insertComponents(comp)
            }
            if (!hasCurvePresent) {
                // Гарантированно создаем кривизну, если ее нет
                val comp = Components().apply {
                    id_comp = 99002
                    name = "Криволинейный участок (дуга)"
                    edizmer = "м.п."
                    typecomp = 4
                    setPrice(settings.optDouble("default_curve_price", 350.0))
                    setStatus(0)
                    this.numord = "2"
                }
                ds.insertComponents(comp)
            }
            if (!hasCutPresent) {
                // Гарантированно создаем внутренний вырез, если его нет
                val cut = Components().apply {
                    id_comp = 99003
                    name = "Внутренний вырез"
                    edizmer = "м.п."
                    typecomp = 4
                    // Unlike the two fallbacks above, this price is not read from settings.
                    setPrice(450.0)
                    setStatus(0)
                    this.numord = "3"
                }
                ds.insertComponents(cut)
            }

            val customRates = raw.optJSONArray("custom_rates") ?: JSONArray()
            for (i in 0 until customRates.length()) {
                val obj = customRates.getJSONObject(i)
                // Adding 10000 keeps custom-rate ids apart from component ids: rate id 5 is stored
                // as component 10005, and the element at index 0 with no id becomes 10001.
                val rid = obj.optInt("id", i + 1) + 10000
                val comp = Components().apply {
                    id_comp = rid
                    name = obj.optString("name", "Услуга")
                    edizmer = obj.optString("edizm", "шт.")
                    typecomp = 2
                    setPrice(obj.optDouble("price", 0.0))
                    setStatus(0)
                    numord = "0"
                }
                ds.insertComponents(comp)
            }

            // Reached only when every section is imported without an exception.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
