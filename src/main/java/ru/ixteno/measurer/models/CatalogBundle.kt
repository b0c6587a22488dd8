/*
 * Holds one catalog snapshot of fakturas, colors and integer-pair links, plus a floating price;
 * every field has a default, so a no-argument bundle is empty.
 */
package ru.ixteno.measurer.models

data class CatalogBundle(
    val syncedAt: String = "",
    val fakturas: List<FakturaItem> = emptyList(),
    val colors: List<ColorItem> = emptyList(),
    val faktColorLinks: List<Pair<Int, Int>> = emptyList(),
    val defaultFloatingPrice: Double = 950.0
)
