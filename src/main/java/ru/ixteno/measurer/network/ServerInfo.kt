/*
 * Groups the app, server version, company name, and license state and tier.
 */
package ru.ixteno.measurer.network

data class ServerInfo(
    val app: String,
    val serverVersion: String,
    val companyName: String,
    val licenseActive: Boolean,
    val licenseTier: String
)
