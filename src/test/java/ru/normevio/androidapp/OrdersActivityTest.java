/*
 * Exercises the orders screen through its buttons: creating, saving, mailing, pricing, deleting
 * and searching orders. Each test starts OrdersActivity over the application's database. Results
 * are read back from the list adapter, from app.currentzakaz and from the database itself.
 * buttonnewzak both creates an order and makes it current, so most tests click it first.
 */
package ru.normevio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    private NMRApplication app;
    private OrdersActivity activity;
    private ListView list;

    @Before
    public void start() {
        // The current order id is static, so it is cleared before the activity starts; the
        // save-without-order test needs no order to be current.
        NMRApplication.current_id_zakaz = 0;
        app = (NMRApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(OrdersActivity.class);
        list = activity.findViewById(R.id.listViewZak);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void newOrderIsListedAndCurrent() {
        int before = list.getAdapter().getCount();
        click(R.id.buttonnewzak);
        assertEquals(before + 1, list.getAdapter().getCount());
        ListZakazAdapter adapter = (ListZakazAdapter) list.getAdapter();
        // The adapter's selected position must point at the order that is now current.
        assertEquals(app.currentzakaz.getId(), ((Zakaz) adapter.getItem(adapter.selectedPosition)).getId());
        // Dated today, in days from 30.12.1899.
        assertEquals(System.currentTimeMillis() / 86400000.0 + 25569, app.currentzakaz.getDate(), 1);
    }

    @Test
    public void editedAddressIsSaved() {
        click(R.id.buttonnewzak);
        ((EditText) activity.findViewById(R.id.editAdress)).setText("ул. Ленина, 1");
        // The gloss texture has no beige, so the colour spinner shows "— Цвет —", and that is saved.
        app.currentzakaz.setId_color(3);
        ((Spinner) activity.findViewById(R.id.spinnerfakt)).setSelection(1);
        click(R.id.buttonsave);
        assertEquals("ул. Ленина, 1", app.datasource.getOrderById(app.currentzakaz.getId()).getZakadres());
        assertEquals(0, app.datasource.getOrderById(app.currentzakaz.getId()).getId_color());
    }

    @Test
    public void mailAttachesTheOrder() {
        click(R.id.buttonnewzak);
        click(R.id.buttonsendmail);
        // The started activity is a chooser that wraps the send intent in EXTRA_INTENT. Its
        // EXTRA_STREAM must name a file that was actually written.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(file.getPath()).length() > 0);
    }

    @Test
    public void chosenOrderIsPricedInCalculation() {
        click(R.id.buttonnewzak);
        ListZakazAdapter adapter = (ListZakazAdapter) list.getAdapter();
        // Picks the new order through the list's item click, before CalculationActivity is opened.
        list.performItemClick(null, adapter.selectedPosition, 0);
        CalculationActivity calc = Robolectric.setupActivity(CalculationActivity.class);
        assertEquals(1, app.calculaction.get(0).getTypecomp());
        assertTrue(app.calculaction.get(0).getvalPrice() > 0);
        assertTrue(!((EditText) calc.findViewById(R.id.textTotal)).getText().toString().startsWith("0"));
    }

    @Test
    public void deleteRemovesTheOrder() {
        int before = list.getAdapter().getCount();
        click(R.id.buttonnewzak);
        // Deleting the order just made returns the list to its earlier count and leaves no order
        // current.
        click(R.id.buttondelzak);
        assertEquals(before, list.getAdapter().getCount());
        assertNull(app.currentzakaz);
    }

    @Test
    public void findFiltersByClient() {
        click(R.id.buttonnewzak);
        ((EditText) activity.findViewById(R.id.editClient)).setText("Сидоров");
        click(R.id.buttonsave);
        // A second, unnamed order is made so the search has something to leave out; only the
        // Сидоров order passes the filter.
        click(R.id.buttonnewzak);
        ((EditText) activity.findViewById(R.id.editSearch)).setText("Сидоров");
        click(R.id.buttonfind);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Сидоров", ((Zakaz) list.getAdapter().getItem(0)).getNik());
    }

    @Test
    public void saveWithoutOrderShowsError() {
        // No order has been created or chosen, so saving must fail with the cap_error_orders
        // toast.
        click(R.id.buttonsave);
        assertEquals(activity.getString(R.string.cap_error_orders), ShadowToast.getTextOfLatestToast());
    }
}
