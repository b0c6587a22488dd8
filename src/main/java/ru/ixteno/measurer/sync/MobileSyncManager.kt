/*
 * Runs server synchronisation for the app: pushes locally changed orders, pulls catalogs and
 * server orders, and pushes single orders. The async entry points run on one background thread and
 * always report to their callbacks on the main thread, including the offline case. The blocking
 * functions run on whatever thread calls them. Every path first checks the stored auth token and
 * gives up at once when it is blank. Successful pushes are recorded with markSyncedWithServer.
 */
package ru.ixteno.measurer.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import ru.normevio.androidapp.NMRApplication
import ru.normevio.androidapp.Zakaz
import ru.ixteno.measurer.network.MobileApiClient
import ru.ixteno.measurer.storage.LocalMeasurerStore

object MobileSyncManager {
    /**
     * A single-thread executor, so async syncs and single-order pushes run one at a time in the
     * order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    data class SyncSummary(
        val ok: Boolean,
        val message: String,
        val pulledOrders: Int = 0,
        val pushedOrders: Int = 0
    )

    /**
     * With pushPending false, only catalogs and server orders are pulled and no local orders are
     * sent.
     */
    fun syncAllAsync(context: Context, app: NMRApplication, pushPending: Boolean = true, onDone: (SyncSummary) -> Unit) {
        val store = LocalMeasurerStore(context)
        if (store.authToken.isBlank()) {
            // Posted rather than called directly, so onDone always runs on the main thread, later
            // than this return.
            mainHandler.post { onDone(SyncSummary(false, "Офлайн-режим: войдите в аккаунт сервера")) }
            return
        }

        executor.execute {
            val res = syncAllBlockingInternal(app, store, pushPending)
            mainHandler.post {
                if (res.ok) {
                    try {
                        // Components are reloaded on the main thread only after a successful sync;
                        // any exception from the reload is ignored, so onDone still runs.
                        app.updateComponents()
                    } catch (_: Exception) {}
                }
                onDone(res)
            }
        }
    }

    fun pushSingleOrderAsync(context: Context, app: NMRApplication, zakaz: Zakaz, onDone: (Boolean, String) -> Unit) {
        val store = LocalMeasurerStore(context)
        if (store.authToken.isBlank()) {
            mainHandler.post { onDone(false, "Не выполнен вход на сервер") }
            return
        }

        executor.execute {
            val payload = OrderSyncMapper.buildSyncPayload(app, store, zakaz)
            val res = MobileApiClient.syncRawOrder(store.serverUrl, store.authToken, payload)
            mainHandler.post {
                // On success the in-memory zakaz is updated as well as the database row, so a
                // caller that holds this object sees the server id, number, price and token
                // without reloading it.
                if (res.ok && res.data != null) {
                    val d = res.data
                    zakaz.id_server = d.orderId
                    if (d.numzak > 0) zakaz.setNumzak(d.numzak)
                    zakaz.canupdate = 0
                    zakaz.totalPrice = d.totalPrice
                    zakaz.publicToken = d.publicToken
                    zakaz.syncedAt = d.syncedAt
                    app.datasource.markSyncedWithServer(zakaz.id, d.orderId, d.numzak, d.totalPrice, d.publicToken, d.syncedAt)
                    onDone(true, "Отправлено на сервер: №${d.numzak} (${d.totalPrice.toInt()} ₽)")
                } else {
                    onDone(false, res.error ?: "Ошибка отправки заказа")
                }
            }
        }
    }

    /**
     * Runs on the caller's thread, not the executor. The raw JSON is saved to the store before it
     * is imported, and false covers both a blank token and a failed fetch.
     */
    fun syncCatalogsBlocking(app: NMRApplication): Boolean {
        val store = LocalMeasurerStore(app._context)
        if (store.authToken.isBlank()) return false
        
        val res = MobileApiClient.fetchCatalogs(store.serverUrl, store.authToken)
        if (res.ok && res.data != null) {
            store.saveCatalogsJson(res.data)
            CatalogImporter.importIntoSqlite(app, res.data)
            return true
        }
        return false
    }

    fun syncPendingOrdersBlocking(app: NMRApplication): Boolean {
        val store = LocalMeasurerStore(app._context)
        if (store.authToken.isBlank()) return false

        val unsynced = app.datasource.updateOrders
        var successCount = 0
        for (zakaz in unsynced) {
            val payload = OrderSyncMapper.buildSyncPayload(app, store, zakaz)
            val res = MobileApiClient.syncRawOrder(store.serverUrl, store.authToken, payload)
            if (res.ok && res.data != null) {
                val d = res.data
                app.datasource.markSyncedWithServer(zakaz.id, d.orderId, d.numzak, d.totalPrice, d.publicToken, d.syncedAt)
                successCount++
            }
        }
        // True when at least one order was pushed or there was nothing to push. With 3 pending and
        // 1 accepted it returns true; with 3 pending and none accepted, false. Failed orders are
        // not retried here.
        return successCount > 0 || unsynced.isEmpty()
    }

    /**
     * The order is push, then catalogs, then server orders, so local edits reach the server before
     * its orders are imported.
     */
    private fun syncAllBlockingInternal(app: NMRApplication, store: LocalMeasurerStore, pushPending: Boolean): SyncSummary {
        var pushed = 0
        if (pushPending) {
            val unsynced = app.datasource.updateOrders
            for (zakaz in unsynced) {
                val payload = OrderSyncMapper.buildSyncPayload(app, store, zakaz)
                val pushRes = MobileApiClient.syncRawOrder(store.serverUrl, store.authToken, payload)
                if (pushRes.ok && pushRes.data != null) {
                    val d = pushRes.data
                    app.datasource.markSyncedWithServer(zakaz.id, d.orderId, d.numzak, d.totalPrice, d.publicToken, d.syncedAt)
                    pushed++
                }
            }
        }

        // A failed catalog fetch is skipped without changing the result; only the orders fetch
        // decides ok.
        val catRes = MobileApiClient.fetchCatalogs(store.serverUrl, store.authToken)
        if (catRes.ok && catRes.data != null) {
            store.saveCatalogsJson(catRes.data)
            CatalogImporter.importIntoSqlite(app, catRes.data)
        }

        val ordRes = MobileApiClient.fetchOrdersRaw(store.serverUrl, store.authToken)
        if (ordRes.ok && ordRes.data != null) {
            val root = ordRes.data
            for (i in 0 until root.length()) {
                val obj = root.optJSONObject(i) ?: continue
                OrderSyncMapper.importServerOrder(app, store, obj)
            }
            // The loaded count is root.length(), which includes entries skipped because they are
            // not objects.
            return SyncSummary(true, "Синхронизация завершена: загружено ${root.length()}, отправлено $pushed", root.length(), pushed)
        }

        // The pushed count is kept even when the orders fetch fails.
        return SyncSummary(false, ordRes.error ?: "Сервер недоступен", pushedOrders = pushed)
    }
}
