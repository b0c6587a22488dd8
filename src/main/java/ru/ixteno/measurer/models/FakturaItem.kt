/*
 * Immutable faktura entry with an integer id, a name, a width and a price.
 */
package ru.ixteno.measurer.models

data class FakturaItem(val id: Int, val name: String, val widthCm: Double, val price: Double)
