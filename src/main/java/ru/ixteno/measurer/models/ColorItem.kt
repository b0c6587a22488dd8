/*
 * Immutable color entry pairing an integer id with a name and code.
 */
package ru.ixteno.measurer.models

data class ColorItem(val id: Int, val name: String, val code: String)
