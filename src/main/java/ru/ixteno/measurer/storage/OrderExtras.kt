/*
 * Mutable per-order extras that LocalMeasurerStore saves and restores as JSON.
 */
package ru.ixteno.measurer.storage

import ru.ixteno.measurer.models.FixturePoint

data class OrderExtras(
    var floatingEnabled: Boolean = false,
    var roomHeightCm: Int = 270,
    var fixtures: MutableList<FixturePoint> = mutableListOf(),
    var photos: MutableList<String> = mutableListOf()
)
