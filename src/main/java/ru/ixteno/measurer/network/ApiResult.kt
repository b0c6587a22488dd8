/*
 * Pairs an ok flag with an optional payload and error text that defaults to null.
 */
package ru.ixteno.measurer.network

data class ApiResult<T>(
    val ok: Boolean,
    val data: T? = null,
    val error: String? = null
)
