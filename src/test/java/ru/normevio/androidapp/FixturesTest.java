/*
 * Drives the fixtures editor of MainActivity through its dialogs, then checks where the fixtures
 * are stored and how the calculation screen prices them. A fresh empty order is made current
 * first, since fixtures are kept per order. Each fixture goes through a picker dialog and then an
 * amount dialog, and only the editor's positive button commits the set. The geometry is built
 * before CalculationActivity opens, so it has a drawing to price.
 */
package ru.normevio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.ixteno.measurer.models.FixturePoint;
import ru.ixteno.measurer.storage.LocalMeasurerStore;
import ru.ixteno.measurer.sync.OrderSyncMapper;

@RunWith(RobolectricTestRunner.class)
public class FixturesTest {

    /**
     * Adds one fixture. Child 2 of the editor view opens a list dialog, item type picks the kind,
     * and the amount goes into child 2 of the dialog that opens next. Idling the main looper then
     * runs anything the button posted.
     */
    private void addFixture(AlertDialog editor, int type, String amount) {
        ((ViewGroup) shadowOf(editor).getView()).getChildAt(2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(edit).getView()).getChildAt(2)).setText(amount);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void corniceAndSpotAreSavedAndPriced() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        NMRApplication app = (NMRApplication) main.getApplication();
        app.SetOrderByid(app.datasource.insertZakaz(""));
        main.findViewById(R.id.btnTopFixtures).performClick();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        addFixture(editor, 1, "250");
        addFixture(editor, 3, "2");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The fixtures are read back from the order's extras in the local store, in the order they
        // were added: index 0 holds the 250 cm length and index 1 the count of 2.
        List<FixturePoint> saved = new LocalMeasurerStore(main).getOrderExtras(OrderSyncMapper.orderExtrasKey(app.currentzakaz, app.datasource)).getFixtures();
        assertEquals(2, saved.size());
        assertEquals(250.0, saved.get(0).getLengthCm(), 0);
        assertEquals(2.0, saved.get(1).getQty(), 0);

        app.buildMeasures();
        app.buildBaseContour();
        app.buildShapeContour();
        ListView list = Robolectric.setupActivity(CalculationActivity.class).findViewById(R.id.listCalculation);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Calculation c = (Calculation) list.getAdapter().getItem(i);
            lines.add(c.getName() + " " + c.getLp());
        }
        // The 250 cm cornice shows 2.5 in getLp, that is 250 / 100. On failure the message lists
        // every line that was found.
        assertTrue(lines.toString(), lines.contains("Карниз (250 см) 2.5"));
        assertTrue(lines.toString(), lines.contains("Светильник 2.0"));
    }
}
