/*
 * Checks that a counter-clockwise square is put in clockwise order and then measured. For A(0,0),
 * B(0,100), C(100,100), D(100,0) the cross-product sum is 0 − 10000 − 10000 + 0 = −20000, so the
 * points after A are reversed to A, D, C, B. Four points give 6 pairs, and the diagonal 100√2 ≈
 * 141.421 rounds to 141.42.
 */
package ru.ixteno.measurer.geometry;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ru.ixteno.measurer.models.Point2D;

public class PolygonMathTest {

    @Test
    public void counterClockwiseSquareIsTurnedAndMeasured() {
        List<Point2D> square = new ArrayList<Point2D>(Arrays.asList(
                new Point2D(0, 0, "A"), new Point2D(0, 100, "B"), new Point2D(100, 100, "C"), new Point2D(100, 0, "D")));
        PolygonMath.INSTANCE.ensureClockwise(square);
        assertEquals("D", square.get(1).getName());
        assertEquals("B", square.get(3).getName());
        Map<String, Double> measures = PolygonMath.INSTANCE.buildMeasuresMap(square);
        assertEquals(100.0, measures.get("0_1"), 0);
        assertEquals(141.42, measures.get("0_2"), 0);
        assertEquals(6, measures.size());
    }
}
