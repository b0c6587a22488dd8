/*
 * Plane geometry of an order's outline, in screen coordinates (y grows downwards), as the
 * server API's points and measures use it.
 */
package ru.ixteno.measurer.geometry

import ru.ixteno.measurer.models.Point2D
import kotlin.math.hypot

object PolygonMath {

    /** Vertex letter for 0-based index k, as NMRApplication.angleNameByNumber(k + 1): A..Z, then A1... */
    fun letterForIndex(k: Int): String {
        val n = k + 1
        if (n <= 26) return ('A' + k).toString()
        val residue = n % 26
        return if (residue != 0) ('A' + residue - 1).toString() + (n / 26) else "Z" + (n / 26 - 1)
    }

    /** A w x h rectangle from the origin, clockwise on screen, sides 0_1 = w and 1_2 = h. */
    fun rectPreset(w: Double, h: Double): List<Point2D> = listOf(
        Point2D(0.0, 0.0, "A"), Point2D(w, 0.0, "B"), Point2D(w, h, "C"), Point2D(0.0, h, "D")
    )

    /** Reverses the order after the first point when the outline runs counter-clockwise on screen. */
    fun ensureClockwise(points: MutableList<Point2D>) {
        var s = 0.0
        for (i in points.indices) {
            val a = points[i]
            val b = points[(i + 1) % points.size]
            s += a.x * b.y - b.x * a.y
        }
        if (s < 0 && points.size > 2) points.subList(1, points.size).reverse()
    }

    /** Every side and diagonal length, keyed "i_j" with i < j as the form keys them, to 0.01. */
    fun buildMeasuresMap(points: List<Point2D>): Map<String, Double> {
        val out = LinkedHashMap<String, Double>()
        for (i in points.indices) for (j in i + 1 until points.size) {
            out["${i}_${j}"] = Math.round(hypot(points[i].x - points[j].x, points[i].y - points[j].y) * 100.0) / 100.0
        }
        return out
    }
}
