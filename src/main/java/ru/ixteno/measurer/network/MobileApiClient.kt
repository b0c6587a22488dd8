/*
 * Wraps the mobile HTTP JSON API: each call normalizes the base URL, sends one request through
 * requestJson (photos use a hand-built multipart request), and maps the status code and body into
 * an ApiResult with an ok flag, data and an error message. Non-2xx responses become text via
 * extractError, and each request method catches any exception and returns it as a failed ApiResult
 * instead of throwing. discoverLanServer scans local subnets in parallel and reuses
 * checkServerInfo to confirm a server. The object holds no state, so the token from login must be
 * passed to every authorized call.
 */
package ru.ixteno.measurer.network

import android.content.ContentResolver
import android.net.Uri
import android.os.Build
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.URL
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONObject
import ru.ixteno.measurer.geometry.PolygonMath
import ru.ixteno.measurer.models.FixturePoint
import ru.ixteno.measurer.models.OrderDraft
import ru.ixteno.measurer.models.Point2D

object MobileApiClient {

    private fun normBase(url: String): String {
        val u = url.trim().trimEnd('/')
        return if (u.startsWith("http://") || u.startsWith("https://")) u else "http://$u"
    }

    /**
     * Returns the status code with the body text and lets exceptions propagate to the public
     * caller, which converts them; the connection is disconnected in finally on both success and
     * failure.
     */
    private fun requestJson(
        method: String,
        fullUrl: String,
        body: JSONObject? = null,
        token: String = ""
    ): Pair<Int, String> {
        val conn = (URL(fullUrl).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 9000
            readTimeout = 15000
            setRequestProperty("Accept", "application/json")
            // Unauthenticated calls such as server_info and login pass no token, so they send no
            // Authorization header.
            if (token.isNotEmpty()) setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                // Output is enabled only when a body exists, so GET requests never open a request
                // stream.
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        return try {
            if (body != null) {
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            // Non-2xx bodies are read from the error stream so extractError can parse the server's
            // detail message.
            val stream = if (code in 200..299) conn.inputStream else (conn.errorStream ?: conn.inputStream)
            val text = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
            code to text
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Prefers the JSON "detail" field; JSON without it gives a generic message with the code, and
     * non-JSON text gives the code plus at most its first 140 characters, or only "HTTP code" when
     * the text is blank.
     */
    private fun extractError(code: Int, raw: String): String {
        return try {
            val o = JSONObject(raw)
            val detail = o.optString("detail")
            if (detail.isNotEmpty()) detail else "Ошибка сервера HTTP $code"
        } catch (_: Exception) {
            if (raw.isNotBlank()) "HTTP $code: ${raw.take(140)}" else "HTTP $code"
        }
    }

    /**
     * Missing fields fall back to defaults, so any 2xx JSON object counts as success; connection
     * failures, timeouts and unparsable bodies all become the no-connection message.
     */
    fun checkServerInfo(baseUrl: String): ApiResult<ServerInfo> {
        return try {
            val base = normBase(baseUrl)
            val (code, raw) = requestJson("GET", "$base/api/mobile/v1/server_info")
            if (code !in 200..299) return ApiResult(false, null, extractError(code, raw))
            val r = JSONObject(raw)
            ApiResult(true, ServerInfo(
                app = r.optString("app", "NormeVio Pro"),
                serverVersion = r.optString("server_version", "1.0"),
                companyName = r.optString("company_name", "NormeVio Pro"),
                licenseActive = r.optBoolean("license_active", false),
                licenseTier = r.optString("license_tier", "")
            ), null)
        } catch (e: Exception) {
            ApiResult(false, null, "Нет связи с сервером: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * Returns the first base URL and ServerInfo that pass confirmation, or null when no candidate
     * answers.
     */
    fun discoverLanServer(port: Int = 8010): Pair<String, ServerInfo>? {
        // LinkedHashSet keeps probe order (fixed entries first) and drops duplicates when two
        // interfaces share a prefix.
        val candidates = LinkedHashSet<String>()
        candidates.add("127.0.0.1")
        candidates.add("192.168.1.106")
        try {
            // Enumeration errors are swallowed below, so the fixed candidates are still probed.
            Collections.list(NetworkInterface.getNetworkInterfaces()).forEach { ni ->
                if (!ni.isUp || ni.isLoopback) return@forEach
                Collections.list(ni.inetAddresses).forEach { addr ->
                    if (addr is Inet4Address && !addr.isLoopbackAddress) {
                        val ip = addr.hostAddress ?: return@forEach
                        val parts = ip.split(".")
                        // The netmask is ignored and a /24 is assumed: an address a.b.c.d adds
                        // a.b.c.1 through a.b.c.254, 254 candidates per interface.
                        if (parts.size == 4) {
                            val prefix = "${parts[0]}.${parts[1]}.${parts[2]}"
                            for (host in 1..254) candidates.add("$prefix.$host")
                        }
                    }
                }
            }
        } catch (_: Exception) {}

        // compareAndSet from null means the first confirming probe wins and later successes cannot
        // overwrite it.
        val found = AtomicReference<Pair<String, ServerInfo>?>(null)
        // Each probe makes a 380 ms TCP connect before the slower HTTP check, so with one
        // interface about 256 candidates over 36 threads take roughly 8 rounds, near 3 seconds for
        // unreachable hosts.
        val exec = Executors.newFixedThreadPool(36)
        for (ip in candidates) {
            exec.execute {
                // Probes still queued after a hit return at once without touching the network.
                if (found.get() != null) return@execute
                try {
                    Socket().use { s ->
                        s.connect(InetSocketAddress(ip, port), 380)
                    }
                    val base = "http://$ip:$port"
                    val info = checkServerInfo(base)
                    // The default app value in checkServerInfo already contains the marker, so a
                    // 2xx JSON reply lacking an app field also passes this check.
                    if (info.ok && info.data != null && info.data.app.contains("NormeVio", ignoreCase = true)) {
                        found.compareAndSet(null, base to info.data)
                    }
                } catch (_: Exception) {
                }
            }
        }
        // shutdown only stops new submissions; tasks already queued keep running until the wait
        // loop below ends.
        exec.shutdown()
        try {
            // Waits for the whole scan, and drops the probes still queued once a server is found.
            while (found.get() == null && !exec.awaitTermination(100, TimeUnit.MILLISECONDS)) {}
            // Probes still in flight may finish later, but the compareAndSet guard keeps the
            // result already stored.
            exec.shutdownNow()
        } catch (_: Exception) {}
        return found.get()
    }

    /**
     * The username is trimmed and the password sent unchanged; device_name is built from the
     * manufacturer and model.
     */
    fun login(baseUrl: String, username: String, password: String, deviceId: String): ApiResult<LoginSuccess> {
        return try {
            val base = normBase(baseUrl)
            val body = JSONObject().apply {
                put("username", username.trim())
                put("password", password)
                put("device_id", deviceId)
                put("device_name", "${Build.MANUFACTURER} ${Build.MODEL}")
                put("app_version", "1.0.1")
            }
            val (code, raw) = requestJson("POST", "$base/api/mobile/v1/login", body)
            if (code !in 200..299) return ApiResult(false, null, extractError(code, raw))
            // A reply without "token" throws in getString and ends as a failed login, while
            // missing user fields fall back to the typed username and the "measurer" role.
            val r = JSONObject(raw)
            val user = r.optJSONObject("user") ?: JSONObject()
            ApiResult(true, LoginSuccess(
                token = r.getString("token"),
                fullName = user.optString("full_name", username),
                role = user.optString("role", "measurer")
            ), null)
        } catch (e: Exception) {
            ApiResult(false, null, "Ошибка входа: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * Returns the whole catalogs object unparsed, leaving interpretation to the caller.
     */
    fun fetchCatalogs(baseUrl: String, token: String): ApiResult<JSONObject> {
        return try {
            val base = normBase(baseUrl)
            val (code, raw) = requestJson("GET", "$base/api/mobile/v1/catalogs", token = token)
            if (code !in 200..299) return ApiResult(false, null, extractError(code, raw))
            ApiResult(true, JSONObject(raw), null)
        } catch (e: Exception) {
            ApiResult(false, null, "Ошибка каталогов: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * Same endpoint as fetchOrders, but returns the "orders" array untouched; a missing array
     * yields an empty list, not a failure.
     */
    fun fetchOrdersRaw(baseUrl: String, token: String): ApiResult<JSONArray> {
        return try {
            val base = normBase(baseUrl)
            val (code, raw) = requestJson("GET", "$base/api/mobile/v1/orders", token = token)
            if (code !in 200..299) return ApiResult(false, null, extractError(code, raw))
            ApiResult(true, JSONObject(raw).optJSONArray("orders") ?: JSONArray(), null)
        } catch (e: Exception) {
            ApiResult(false, null, "Ошибка загрузки заказов: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * Posts a caller-built payload as is; the reply is mapped exactly as in syncOrder, with
     * order_id required and numzak defaulting to it.
     */
    fun syncRawOrder(baseUrl: String, token: String, payload: JSONObject): ApiResult<SyncOrderResult> {
        return try {
            val base = normBase(baseUrl)
            val (code, raw) = requestJson("POST", "$base/api/mobile/v1/orders/sync", payload, token)
            if (code !in 200..299) return ApiResult(false, null, extractError(code, raw))
            val r = JSONObject(raw)
            ApiResult(true, SyncOrderResult(
                action = r.optString("action", "created"),
                orderId = r.getInt("order_id"),
                numzak = r.optInt("numzak", r.getInt("order_id")),
                publicToken = r.optString("public_token", ""),
                totalPrice = r.optDouble("total_price", 0.0),
                syncedAt = r.optString("synced_at", "")
            ), null)
        } catch (e: Exception) {
            ApiResult(false, null, "Не удалось отправить замер: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * The catch wraps the whole loop, so one malformed order entry fails the entire list rather
     * than being skipped.
     */
    fun fetchOrders(baseUrl: String, token: String): ApiResult<List<OrderDraft>> {
        return try {
            val base = normBase(baseUrl)
            val (code, raw) = requestJson("GET", "$base/api/mobile/v1/orders", token = token)
            if (code !in 200..299) return ApiResult(false, null, extractError(code, raw))
            val arr = JSONObject(raw).optJSONArray("orders") ?: JSONArray()
            val out = ArrayList<OrderDraft>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val ptsRaw = o.optJSONArray("points") ?: JSONArray()
                val pts = ArrayList<Point2D>()
                for (k in 0 until ptsRaw.length()) {
                    // Point letters come from each point's index, not from the server data.
                    pts.add(Point2D.fromJson(ptsRaw.getJSONObject(k), PolygonMath.letterForIndex(k)))
                }
                // Orders with fewer than three points are rebuilt as a rectangle from measures
                // "0_1" and "1_2"; an order with two points and no measures becomes a 400 by 320
                // preset.
                if (pts.size < 3) {
                    val me = o.optJSONObject("measures") ?: JSONObject()
                    val w = me.optDouble("0_1", 400.0)
                    val h = me.optDouble("1_2", 320.0)
                    pts.clear()
                    pts.addAll(PolygonMath.rectPreset(w, h))
                }
                // Called for its effect on pts, so every loaded draft has the same orientation
                // that syncOrder sends.
                PolygonMath.ensureClockwise(pts)

                val fixRaw = o.optJSONArray("fixtures") ?: JSONArray()
                val fixtures = ArrayList<FixturePoint>()
                for (k in 0 until fixRaw.length()) fixtures.add(FixturePoint.fromJson(fixRaw.getJSONObject(k)))

                val phRaw = o.optJSONArray("photos") ?: JSONArray()
                val photos = ArrayList<String>()
                for (k in 0 until phRaw.length()) {
                    // Empty or non-string entries are skipped, so photos holds only non-empty
                    // values.
                    val u = phRaw.optString(k, "")
                    if (u.isNotEmpty()) photos.add(u)
                }
                // An absent scene_3d becomes an empty object, giving a room height of 270, and an
                // absent floating object gives false.
                val sc = o.optJSONObject("scene_3d") ?: JSONObject()
                val fl = sc.optJSONObject("floating")
                // A missing client_uuid falls back to "srv_" plus the order id, e.g. order 57
                // gives "srv_57"; pendingSync is false because the draft matches the server, and
                // syncedAt takes zakdate.
                out.add(
                    OrderDraft(
                        clientUuid = o.optString("client_uuid", "").ifEmpty { "srv_${o.optInt("order_id")}" },
                        serverOrderId = o.optInt("order_id"),
                        numzak = o.optInt("numzak"),
                        nik = o.optString("nik", ""),
                        tel = o.optString("tel", ""),
                        adress = o.optString("adress", ""),
                        prim = o.optString("prim", ""),
                        idFaktura = o.optInt("id_faktura", 1),
                        idColor = o.optInt("id_color", 1),
                        roomHeightCm = sc.optInt("roomHeight", 270),
                        floatingEnabled = fl?.optBoolean("enabled", false) ?: false,
                        points = pts,
                        fixtures = fixtures,
                        photos = photos,
                        totalPrice = o.optDouble("total_price", 0.0),
                        pendingSync = false,
                        syncedAt = o.optString("zakdate", ""),
                        fakturaName = o.optString("faktura_name", ""),
                        colorName = o.optString("color_name", ""),
                        publicToken = o.optString("public_token", "")
                    )
                )
            }
            ApiResult(true, out, null)
        } catch (e: Exception) {
            ApiResult(false, null, "Ошибка загрузки заказов: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * The whole file is read into memory before connecting; if the resolver yields no stream the
     * call fails without any network request, and on success the server's "url" is returned.
     */
    fun uploadPhoto(baseUrl: String, token: String, resolver: ContentResolver, uri: Uri): ApiResult<String> {
        return try {
            val base = normBase(baseUrl)
            // A random hex boundary keeps the delimiter from appearing in the image bytes.
            val boundary = "----NmrBoundary" + UUID.randomUUID().toString().replace("-", "")
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
                ?: return ApiResult(false, null, "Не удалось прочитать файл фото")
            val conn = (URL("$base/api/mobile/v1/photos").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 12000
                readTimeout = 25000
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }
            try {
                // writeBytes emits the low byte of each char, which suits these ASCII headers; the
                // part is always labelled photo.jpg with image/jpeg whatever the file's real type.
                DataOutputStream(conn.outputStream).use { out ->
                    out.writeBytes("--$boundary\r\n")
                    out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"photo.jpg\"\r\n")
                    out.writeBytes("Content-Type: image/jpeg\r\n\r\n")
                    out.write(bytes)
                    // The trailing "--" marks the end of the multipart body.
                    out.writeBytes("\r\n--$boundary--\r\n")
                }
                val code = conn.responseCode
                val stream = if (code in 200..299) conn.inputStream else (conn.errorStream ?: conn.inputStream)
                val raw = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
                // Returning from inside the try still runs the finally block, so the connection is
                // disconnected on error too.
                if (code !in 200..299) return ApiResult(false, null, extractError(code, raw))
                // A reply without "url" throws here and is reported through the photo error
                // message.
                ApiResult(true, JSONObject(raw).getString("url"), null)
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            ApiResult(false, null, "Ошибка фото: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * Builds the full order JSON from the draft, posts it to the sync endpoint and maps the reply
     * into SyncOrderResult.
     */
    fun syncOrder(baseUrl: String, token: String, draft: OrderDraft): ApiResult<SyncOrderResult> {
        return try {
            val base = normBase(baseUrl)
            // Reorders draft.points in place before measures are derived, so the measures and
            // points sent agree and the caller's draft keeps the new order.
            PolygonMath.ensureClockwise(draft.points)
            val measures = PolygonMath.buildMeasuresMap(draft.points)
            val body = JSONObject().apply {
                put("client_uuid", draft.clientUuid)
                // New drafts have no server id, so order_id is omitted and the server decides
                // between creating and updating.
                draft.serverOrderId?.let { put("order_id", it) }
                // A blank name is replaced with a fixed label, so nik is never sent empty.
                put("nik", draft.nik.ifBlank { "Замер с телефона" })
                put("tel", draft.tel)
                put("adress", draft.adress)
                put("prim", draft.prim)
                put("id_faktura", draft.idFaktura)
                put("id_color", draft.idColor)
                put("points_count", draft.points.size)
                val pts = JSONArray()
                draft.points.forEach { pts.put(it.toJson()) }
                put("points", pts)
                val me = JSONObject()
                measures.forEach { (k, v) -> me.put(k, v) }
                put("measures", me)
                val fx = JSONArray()
                draft.fixtures.forEach { fx.put(it.toJson()) }
                put("fixtures", fx)
                val ph = JSONArray()
                draft.photos.forEach { ph.put(it) }
                put("photos", ph)
                // Only roomHeight and floating.enabled come from the draft; renderMode, kelvin,
                // floating mode and the empty walls list are fixed values.
                val scene = JSONObject().apply {
                    put("renderMode", "photoreal")
                    put("roomHeight", draft.roomHeightCm)
                    put("kelvin", 4000)
                    put("floating", JSONObject().apply {
                        put("enabled", draft.floatingEnabled)
                        put("mode", "all")
                        put("walls", JSONArray())
                    })
                }
                put("scene_3d", scene)
            }
            val (code, raw) = requestJson("POST", "$base/api/mobile/v1/orders/sync", body, token)
            if (code !in 200..299) return ApiResult(false, null, extractError(code, raw))
            val r = JSONObject(raw)
            ApiResult(true, SyncOrderResult(
                action = r.optString("action", "created"),
                orderId = r.getInt("order_id"),
                numzak = r.optInt("numzak", r.getInt("order_id")),
                publicToken = r.optString("public_token", ""),
                totalPrice = r.optDouble("total_price", 0.0),
                syncedAt = r.optString("synced_at", "")
            ), null)
        } catch (e: Exception) {
            ApiResult(false, null, "Не удалось отправить замер: ${e.message ?: e.javaClass.simpleName}")
        }
    }
}
