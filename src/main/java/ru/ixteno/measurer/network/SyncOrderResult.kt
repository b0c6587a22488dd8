/*
 * Bundles one order's sync outcome: action, two ids, public token, total price and sync time.
 */
package ru.ixteno.measurer.network

data class SyncOrderResult(
    val action: String,
    val orderId: Int,
    val numzak: Int,
    val publicToken: String,
    val totalPrice: Double,
    val syncedAt: String
)
