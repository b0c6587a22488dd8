/*
 * Checks how NMRApplication turns an order's bform string into drafted contours, areas, perimeters
 * and seam points. Each test gets a new empty order. build stores a bform on it, then runs the
 * measure, base-contour and shape-contour steps in that order, the same order the other tests use.
 * Lengths in the strings are in centimetres, while areas and perimeters come back in square metres
 * and metres: 300 by 200 cm gives 6.0 and 10.0. A four-sided outline with no diagonal is not
 * drafted into basecontour; it goes into unconstuctcontour.
 */
package ru.normevio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    private NMRApplication app;

    @Before
    public void newOrder() {
        app = (NMRApplication) RuntimeEnvironment.getApplication();
        app.SetOrderByid(app.datasource.insertZakaz(""));
    }

    private void build(String bform) {
        app.currentzakaz.setBform(bform);
        app.buildMeasures();
        app.buildBaseContour();
        app.buildShapeContour();
    }

    @Test
    public void defaultRectangleIsDraftedWithAreaAndPerimeter() {
        // With no bform set, the new order drafts a default 300 by 200 cm rectangle. Side 0-1 is
        // 300, side 1-2 is 200, and the corner at vertex 1 is a right angle.
        app.buildMeasures();
        app.buildBaseContour();
        app.buildShapeContour();
        List<PointData> base = app.basecontour.get(0).contour;
        assertEquals(4, base.size());
        assertEquals(300, Math.hypot(base.get(1).x - base.get(0).x, base.get(1).y - base.get(0).y), 0.01);
        assertEquals(200, Math.hypot(base.get(2).x - base.get(1).x, base.get(2).y - base.get(1).y), 0.01);
        assertEquals(6.0, app.nmrconstr.getPayableArea(), 0.001);
        assertEquals(10.0, app.nmrconstr.getPerimeterFigure(), 0.001);
        assertEquals(Math.PI / 2, app.basecontour.get(0).getAngle(1), 1e-4);
    }

    @Test
    public void anglesDraftTheLShapedRoomClockwise() {
        // The angle entries are pi/2 everywhere except vertex 3, which gets 3pi/2 for the inner
        // corner of the L. The area is the 400 by 400 square less a 200 by 200 corner: 16 - 4 = 12
        // m².
        build("Last=6;0_1=400;1_2=200;2_3=200;3_4=200;4_5=200;0_5=400;1:1.57079633;2:1.57079633;3:4.71238898;4:1.57079633;");
        assertEquals(12.0, app.nmrconstr.getPayableArea(), 0.001);
        assertEquals(Math.PI / 2, app.basecontour.get(0).getAngle(2), 1e-6);
        assertEquals(3 * Math.PI / 2, app.basecontour.get(0).getAngle(3), 1e-6);
    }

    @Test
    public void arcCurveIsItsLengthAndCircleHasTheTypedPoints() {
        // 1_3=538.52 is the diagonal of the 500 by 200 rectangle, hypot(500, 200).
        build("Last=4;0_1=500;1_2=200;2_3=500;0_3=200;1_3=538.52;Form1(4,0,4,0,50.0,0.0,0.0,0.0,500.0);");
        assertEquals(5.13, app.nmrconstr.getPerimeterCurves(), 0.01);
        build("Last=4;0_1=500;1_2=200;2_3=500;0_3=200;1_3=538.52;Form1(6,2,0,0,0.0,20.0,0.0,30.0,0.0,24);");
        assertEquals(24, app.shapecontour.get(1).contour.size());
        assertTrue(app.getShapes().get(0).getName().endsWith("N=24]"));
    }

    @Test
    public void outlineWithoutDiagonalGoesToUnconstructedDraft() {
        build("Last=4;0_1=300;1_2=200;2_3=300;0_3=200;");
        assertTrue(app.basecontour.isEmpty());
        assertEquals(4, app.unconstuctcontour.get(0).contour.size());
    }

    @Test
    public void shapingStepChangesTheContour() {
        // 360.56 is hypot(300, 200), the rectangle's diagonal. With no Form1 entry the shape
        // contour has four points. The Form1 entry below raises it to eight points and the area
        // from 6.0 to 6.5 m².
        build("Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;");
        assertEquals(4, app.shapecontour.get(0).contour.size());
        build("Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;Form1(1,0,4,0,0,0,0,100,50,0);");
        assertEquals(8, app.shapecontour.get(0).contour.size());
        assertEquals(6.5, app.nmrconstr.getPayableArea(), 0.001);
    }

    /** Sets the current order's texture in the database and opens the order again. */
    private void texture(int id, double width) {
        Faktura f = new Faktura();
        f.setidfaktura(id);
        f.setSfakt(width);
        f.setPrice(420);
        app.datasource.insertFaktura(f);
        app.currentzakaz.setId_faktura(id);
        // The order is saved before SetOrderByid reloads it, so the reloaded order carries the new
        // texture and its price of 420.
        app.datasource.onUpdateOrderById(app.currentzakaz);
        app.SetOrderByid(app.currentzakaz.getId());
        build(app.currentzakaz.getBform());
    }

    @Test
    public void narrowRollGivesSeams() {
        // A 120 cm roll is narrower than both the 200 and the 300 cm side. The 320 cm roll used
        // later is wider than both, and then no seam points remain.
        build("Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;Shov(0,0,0,1,0,0);");
        texture(5, 120);
        app.buildSeampoint();
        assertEquals(2, app.seamspoint.size());
        app.buildSeamsContour();
        Contour outline = app.seamscontour.get(0);
        // Every seam point must lie within the seam outline's width and height, with 0.1 of slack.
        for (PointData pt : app.seamspoint)
            assertTrue(pt.x > -0.1 && pt.x < outline.getwidth() + 0.1 && pt.y > -0.1 && pt.y < outline.getheight() + 0.1);
        assertEquals(420, app.currentzakaz.getFaktprice(), 0);
        app.currentzakaz.setBform("Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;Shov(0,1,0,1,0,0);");
        build(app.currentzakaz.getBform());
        app.buildSeampoint();
        assertEquals(4, app.seamspoint.size());
        texture(6, 320);
        app.buildSeampoint();
        assertTrue(app.seamspoint.isEmpty());
    }

    @Test
    public void seamSettingsSaveKeepsTheOrdersForms() {
        build("Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;Form1(4,0,4,0,50,0,0,0,0,0);");
        app.datasource.onUpdateOrderById(app.currentzakaz);
        app.SetOrderByid(app.currentzakaz.getId());
        app.buildMeasures();
        app.seamtype.setTypeval(1);
        // Saving after a seam-type change rewrites the stored bform, which must still hold the
        // Form1 entry loaded from the database.
        app.linkAndsaveBform();
        assertTrue(app.datasource.getOrderById(app.currentzakaz.getId()).getBform().contains("Form1(4,"));
    }
}
