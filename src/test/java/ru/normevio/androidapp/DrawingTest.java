/*
 * Robolectric tests of the chart and the dialogs of the Construct, Measures and Forms screens,
 * over an order that is inserted fresh for each test. The helpers follow the chart's own mapping:
 * touch turns contour coordinates into view pixels so that taps land on chosen vertices, and
 * okAndAlert presses Ok and reports any error alert that follows. Several tests check that a bad
 * number shows cap_error_message1 and leaves the order's form, undo stack, contour or shapes
 * unchanged.
 */
package ru.normevio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    private NMRApplication app;

    @Before
    public void newOrder() {
        app = (NMRApplication) RuntimeEnvironment.getApplication();
        // Each test works on a new empty order that is made current and has its measures built.
        app.SetOrderByid(app.datasource.insertZakaz(""));
        app.buildMeasures();
    }

    /** Whether the chart's bitmap shows anything but its background. */
    private static boolean drawn(LineScallingAxes chart) {
        Bitmap bitmap = ((BitmapDrawable) chart.getDrawable()).getBitmap();
        // The top-left pixel is taken as the background, and every third pixel in each direction
        // is compared with it, stopping at the first difference.
        int background = bitmap.getPixel(0, 0);
        boolean drawn = false;
        for (int x = 0; x < bitmap.getWidth() && !drawn; x += 3)
            for (int y = 0; y < bitmap.getHeight() && !drawn; y += 3)
                drawn = bitmap.getPixel(x, y) != background;
        return drawn;
    }

    @Test
    public void constructDrawsTheFigure() {
        ConstructActivity activity = Robolectric.setupActivity(ConstructActivity.class);
        assertTrue(drawn(activity.findViewById(R.id.chart)));
    }

    @Test
    @Config(shadows = PreparedDialogShadow.class)
    public void constructSetsAnAngleAndEditsTheSides() {
        ConstructActivity activity = Robolectric.setupActivity(ConstructActivity.class);
        ((Spinner) activity.findViewById(R.id.spinnerang)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinnerSetang)).setSelection(4);
        activity.findViewById(R.id.buttonsetang).performClick();
        // The form string is passed as the assertion message, so a failure prints it.
        assertTrue(app.currentzakaz.getBform(), app.currentzakaz.getBform().contains("1:4.71238898;"));
        activity.findViewById(R.id.imageButtonSideEdit).performClick();
        // The side-edit dialog must open pre-filled with the same text that buildSidesString gives
        // for the new form.
        assertEquals(app.buildSidesString(), ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editsides)).getText().toString());
    }

    /** Taps the button and returns the dialog that it opens. */
    private static Dialog open(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // This returns the dialog shown most recently, so it relies on the click showing its
        // dialog at once.
        return ShadowDialog.getLatestDialog();
    }

    /** The Forms screen over the drafted order. */
    private FormsActivity forms() {
        // The base contour is built before the activity starts, so the Forms screen opens with the
        // drafted outline.
        app.buildBaseContour();
        return Robolectric.setupActivity(FormsActivity.class);
    }

    /** Presses Ok on the dialog and returns the error alert's message, or null when none shows. */
    private static String okAndAlert(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the Ok click posted; if the latest alert is
        // still the dialog itself, no error alert was shown and null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == dialog ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void constructDialogsShowTheErrorOnABareDot() {
        ConstructActivity activity = Robolectric.setupActivity(ConstructActivity.class);
        // The form is kept so the test can show that both rejected dialogs leave it unchanged.
        String bform = app.currentzakaz.getBform();
        Dialog rect = open(activity, R.id.imageButtonRect);
        ((EditText) rect.findViewById(R.id.sidea)).setText(".");
        ((EditText) rect.findViewById(R.id.sideb)).setText("200");
        // Side b is valid, so only the bare dot in side a can cause the error.
        assertEquals(activity.getString(R.string.cap_error_message1), okAndAlert(rect));
        // The ellipse gets a lone minus sign together with a valid angle count of 8.
        Dialog ellipse = open(activity, R.id.imageButtonEllipse);
        ((EditText) ellipse.findViewById(R.id.sidea)).setText("-");
        ((EditText) ellipse.findViewById(R.id.angcount)).setText("8");
        assertEquals(activity.getString(R.string.cap_error_message1), okAndAlert(ellipse));
        assertEquals(bform, app.currentzakaz.getBform());
    }

    @Test
    public void sideFieldsCommitOnceAndSkipBadNumbers() {
        ConstructActivity activity = Robolectric.setupActivity(ConstructActivity.class);
        ExpandableListView list = activity.findViewById(R.id.listBform);
        MeasureAdapter adapter = (MeasureAdapter) list.getExpandableListAdapter();
        // A view built without convertView is bound to group 0, which is the first side.
        EditText side = adapter.getGroupView(0, true, null, list).findViewById(R.id.editMesureValue);
        // Enter down, Enter up and the Done action all reach the field, so every commit path fires
        // for the same text.
        side.setText("350");
        side.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        side.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        side.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // One change leaves the form before it and the form after it: one undo step.
        assertEquals(2, app.bform_stack.size());
        // The form now carries side 0_1 as 350.
        String bform = app.currentzakaz.getBform();
        assertTrue(bform, bform.contains("0_1=350"));
        // A bare dot on the side, and then a lone minus on a diagonal, go through Enter, Done, a
        // focus change and Next; none of them may change the form or add an undo step.
        side.setText(".");
        side.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        side.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Groups are scanned for the first one that has children, so the diagonal field belongs to
        // whichever side is the first to list one.
        int group = 0;
        while (adapter.getChildrenCount(group) == 0) group++;
        EditText diagonal = adapter.getChildView(group, 0, true, null, list).findViewById(R.id.editMesureValue);
        diagonal.setText("-");
        diagonal.getOnFocusChangeListener().onFocusChange(diagonal, true);
        diagonal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        diagonal.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(bform, app.currentzakaz.getBform());
        assertEquals(2, app.bform_stack.size());
    }

    @Test
    @Config(shadows = PreparedDialogShadow.class)
    public void measuresScaleShowsTheErrorOnADecimalComma() {
        MeasuresActivity activity = Robolectric.setupActivity(MeasuresActivity.class);
        // The second contour point's x is kept so the test can show that a rejected scale leaves
        // the contour alone.
        double x = app.tempcontour.get(0).contour.get(1).x;
        Dialog scale = open(activity, R.id.imageButtonZoom);
        ((EditText) scale.findViewById(R.id.sideab)).setText("3,5");
        // "3,5" uses a decimal comma, and the scale dialog rejects it with the usual message.
        assertEquals(activity.getString(R.string.cap_error_message1), okAndAlert(scale));
        assertEquals(x, app.tempcontour.get(0).contour.get(1).x, 0);
    }

    /** Touches the chart at the place of contour point (x, y), as Redraw drew it. */
    private static void touch(LineScallingAxes chart, int action, double x, double y) {
        // This is the forward mapping, the inverse of onTouchEvent's, with y flipped: bitmap x =
        // (x − minxDrawn)·kzoomDrawn + dLDrawn and bitmap y = dLDrawn + (wmaxDrawn − y +
        // minyDrawn)·kzoomDrawn. For example, with minxDrawn 0, kzoomDrawn 2 and dLDrawn 10, x =
        // 50 gives 110, and onTouchEvent turns that back into (110 − 10) / 2 = 50.
        float[] p = {(float) ((x - chart.minxDrawn) * chart.kzoomDrawn + chart.dLDrawn),
                (float) (chart.dLDrawn + (chart.wmaxDrawn - y + chart.minyDrawn) * chart.kzoomDrawn)};
        // The image matrix then takes bitmap pixels to the view pixels at which the view displays
        // them.
        chart.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
    }

    private static void tap(LineScallingAxes chart, PointData point) {
        // A down and an up at the same place; in the ruler and new-level modes only the up acts.
        touch(chart, MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(chart, MotionEvent.ACTION_UP, point.x, point.y);
    }

    @Test
    public void measuresTapsLandWhereTouched() {
        MeasuresActivity activity = Robolectric.setupActivity(MeasuresActivity.class);
        // After the edit-dot button, a down on C and an up at C minus 50 in both coordinates move
        // C alone. Float pixels allow a tolerance of 3, while A must not move at all.
        activity.findViewById(R.id.imageButtonEditDot).performClick();
        LineScallingAxes chart = activity.findViewById(R.id.chart);
        assertTrue(drawn(chart));
        PointData a = app.tempcontour.get(0).contour.get(0), c = app.tempcontour.get(0).contour.get(2);
        double ax = a.x, ay = a.y, cx = c.x, cy = c.y;
        touch(chart, MotionEvent.ACTION_DOWN, cx, cy);
        touch(chart, MotionEvent.ACTION_UP, cx - 50, cy - 50);
        assertEquals(cx - 50, c.x, 3);
        assertEquals(cy - 50, c.y, 3);
        assertEquals(ax, a.x, 0);
        assertEquals(ay, a.y, 0);
        // A tap near C on edge B-C inserts the point between B and C.
        activity.findViewById(R.id.imageButtonInsertDot).performClick();
        PointData b = app.tempcontour.get(0).contour.get(1);
        // The tap lies on edge B-C, 80% of the way to C; with B.x 100 and C.x 200, x = 20 + 160 =
        // 180. The nearest edge starts at B (index 1), so the point is inserted at index 2, just
        // before C.
        double x = b.x * 0.2 + c.x * 0.8, y = b.y * 0.2 + c.y * 0.8;
        touch(chart, MotionEvent.ACTION_DOWN, x, y);
        touch(chart, MotionEvent.ACTION_UP, x, y);
        assertEquals(x, app.tempcontour.get(0).contour.get(2).x, 3);
        assertEquals(y, app.tempcontour.get(0).contour.get(2).y, 3);
    }

    @Test
    public void formsDialogSpinnerDrivesItsOwnField() {
        FormsActivity activity = forms();
        // Two dialogs are open together, and each spinner must write only into its own dialog's
        // base-vertex field.
        Dialog rect = open(activity, R.id.imageFormrect);
        Dialog ellipse = open(activity, R.id.imageFormellipse);
        ((EditText) ellipse.findViewById(R.id.editbaseang)).setText("A");
        ((Spinner) rect.findViewById(R.id.spinnerAng)).setSelection(2);
        // Spinner position 2 gives the vertex letter C.
        assertEquals("C", ((EditText) rect.findViewById(R.id.editbaseang)).getText().toString());
        assertEquals("A", ((EditText) ellipse.findViewById(R.id.editbaseang)).getText().toString());
    }

    private static int picture(Dialog dialog, int id) {
        // getCreatedFromResId gives the drawable resource that an ImageView's picture was made
        // from, so pictures are compared by resource id.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void formsPicturesFollowTheirOwnDialog() {
        FormsActivity activity = forms();
        Dialog rect = open(activity, R.id.imageFormrect);
        Dialog circle = open(activity, R.id.imageFormcircle);
        Dialog ellipse = open(activity, R.id.imageFormellipse);
        int ellipsePicture = picture(ellipse, R.id.imagePicCircle);
        // Choices made in the rectangle and circle dialogs must change only their own pictures,
        // and the ellipse picture must stay as it was when it opened.
        rect.findViewById(R.id.radioCut).performClick();
        ((CheckBox) rect.findViewById(R.id.checkOrto)).setChecked(true);
        assertEquals(R.drawable.form2_1, picture(rect, R.id.imagePic));
        circle.findViewById(R.id.radioType2).performClick();
        assertEquals(R.drawable.form7_2, picture(circle, R.id.imagePicCircle));
        assertEquals(ellipsePicture, picture(ellipse, R.id.imagePicCircle));
    }

    @Test
    public void formsOkWithABareDotShowsTheError() {
        FormsActivity activity = forms();
        // A bare dot as the side, with 12 points, must show the error and add no shape.
        Dialog ellipse = open(activity, R.id.imageFormellipse);
        ((EditText) ellipse.findViewById(R.id.editsidea)).setText(".");
        ((EditText) ellipse.findViewById(R.id.editNdot)).setText("12");
        assertEquals(activity.getString(R.string.cap_error_message1), okAndAlert(ellipse));
        assertEquals(0, app.shapes.size());
    }

    @Test
    public void secondNewLevelThroughTwoChartTaps() {
        FormsActivity activity = forms();
        LineScallingAxes chart = activity.findViewById(R.id.chart);
        // Each round dismisses the dialog that the cut button opens, switches the chart with the
        // transition button, taps vertices 0 and 2 of the shape contour, and confirms the
        // new-level dialog with shift 20; each round must end with one more shape.
        for (int level = 1; level <= 2; level++) {
            activity.findViewById(R.id.imageFormCut).performClick();
            ShadowDialog.getLatestDialog().dismiss();
            activity.findViewById(R.id.imagePereh).performClick();
            tap(chart, app.shapecontour.get(0).contour.get(0));
            tap(chart, app.shapecontour.get(0).contour.get(2));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editshift1)).setText("20");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(level, app.shapes.size());
        }
        // The second level is stored with flag type 11, and getShift1 reads the entered 20 back as
        // 2.
        assertEquals(11, app.shapes.get(1).getFlagtype());
        assertEquals(2, (int) app.shapes.get(1).getShift1());
    }

    @Test
    public void newContourTapAddsAPoint() {
        MeasuresActivity activity = Robolectric.setupActivity(MeasuresActivity.class);
        activity.findViewById(R.id.imageButtonNewContour).performClick();
        LineScallingAxes chart = activity.findViewById(R.id.chart);
        long t = SystemClock.uptimeMillis();
        // This touch uses raw view pixels (40, 40) with no mapping, since any up in the add-point
        // mode adds a point wherever it lands.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        int total = 0;
        for (Contour c : app.tempcontour) total += c.contour.size();
        // Points are counted over all contours: the order's four plus the one just added.
        assertEquals(4 + 1, total);
    }

    @Test
    public void formsListsShapesAndSelectsOnTap() {
        // The form string holds a 300 by 200 rectangle whose diagonal 1_3 is 360.56, since √(300²
        // + 200²) = √130000 ≈ 360.555, and two Form entries that give the two shapes.
        app.currentzakaz.setBform("Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;Form1(1,0,4,0,0,0,0,100,50,0);Form2(10,1,0,2);");
        app.buildMeasures();
        FormsActivity activity = Robolectric.setupActivity(FormsActivity.class);
        ListView list = activity.findViewById(R.id.listShapes);
        ShapesAdapter adapter = (ShapesAdapter) list.getAdapter();
        assertEquals(app.getShapes().size(), adapter.getCount());
        assertEquals(2, adapter.getCount());
        // Row 1 must show the name that getShapeName gives for the second shape.
        assertEquals(app.getShapeName(app.shapes.get(1)),
                ((TextView) adapter.getView(1, null, list).findViewById(R.id.textshape)).getText().toString());
        // A click on row 1 must set the adapter's selected position to 1.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        assertEquals(1, adapter.selectedPosition);
    }
}
