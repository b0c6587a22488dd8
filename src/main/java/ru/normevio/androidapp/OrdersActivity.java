/*
 * Orders tab: lists the stored orders through ListZakazAdapter, makes the tapped one the
 * application's current order (app.currentzakaz, NMRApplication.current_id_zakaz) and edits its
 * address, city, client, phone, note, texture and colour. Saving writes the fields back with
 * onUpdateOrderById and marks the order for sending. Texture download and sending to the server
 * run on a background thread and report with the cap_* toasts.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends Activity {

	protected NMRApplication app;
	private ListView listView;
	private Spinner spinnerFakt;
	private Spinner spinnerColor;
	/**
	 * Both lists run parallel to their spinner's entries: a spinner position is an index into
	 * them, and each fill replaces the list together with the adapter.
	 */
	private List<Faktura> fakturas = new ArrayList<Faktura>();
	private List<MColor> colors = new ArrayList<MColor>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_layout);
		app = (NMRApplication) getApplication();
		listView = (ListView) findViewById(R.id.listViewZak);
		spinnerFakt = (Spinner) findViewById(R.id.spinnerfakt);
		spinnerColor = (Spinner) findViewById(R.id.spinnercolor);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's order id comes from the adapter's item, so the choice follows
				// whatever list fillList set last, whether all orders or a search result.
				selectOrder(((Zakaz) listView.getAdapter().getItem(position)).getId());
			}
		});
		// A texture change reloads its colours, keeping the order's colour when the texture has it.
		spinnerFakt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every texture selection, including the one made by setSelection in showFields,
				// rebuilds the colour list and tries to reselect the current order's colour; with
				// no current order, colour id 0 is sought.
				fillColors(app.currentzakaz != null ? app.currentzakaz.getId_color() : 0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		findViewById(R.id.buttonnewzak).setOnClickListener(v -> newOrder());
		findViewById(R.id.buttonsave).setOnClickListener(v -> saveOrder(true));
		findViewById(R.id.buttondelzak).setOnClickListener(v -> deleteOrder());
		findViewById(R.id.buttondownloadfaktura).setOnClickListener(v -> downloadTextures());
		findViewById(R.id.buttoncopy).setOnClickListener(v -> {
			if (app.currentzakaz == null) {
				Toast.makeText(this, getString(R.string.cap_error_orders), Toast.LENGTH_LONG).show();
				return;
			}
			// copyZakaz returns the copy's id and selectOrder makes the copy current; an id of
			// zero or below leaves the current order as it is.
			selectOrder(app.datasource.copyZakaz("", app.currentzakaz.getId()));
		});
		findViewById(R.id.buttonfind).setOnClickListener(v ->
				fillList(app.datasource.getOrdersByFilter(((EditText) findViewById(R.id.editSearch)).getText().toString())));
		findViewById(R.id.buttonsendserver).setOnClickListener(v -> {
			// The fields on screen are saved before the thread starts, so the upload sends the
			// edits the user sees.
			saveCurrentOrderSilently();
			new Thread(() -> {
				// The upload blocks this worker thread; a result of 1 counts as success, and any
				// other value shows the error toast.
				int res = app.SaveOrdersOnServer("", "", "", "", "");
				runOnUiThread(() -> {
					Toast.makeText(this, getString(res == 1 ? R.string.cap_save_orders_ok : R.string.cap_save_orders_error), Toast.LENGTH_LONG).show();
					// The list and the current order are reloaded after either outcome, since the
					// sync may have added orders or changed stored ones.
					refreshAfterExternalSync();
				});
			}).start();
		});
		findViewById(R.id.buttonsendmail).setOnClickListener(v -> {
			if (app.currentzakaz == null) {
				Toast.makeText(this, getString(R.string.cap_mail_zero_orders), Toast.LENGTH_LONG).show();
				return;
			}
			List<Zakaz> orders = new ArrayList<Zakaz>();
			orders.add(app.currentzakaz);
			Intent send = new Intent(Intent.ACTION_SEND);
			// Only the current order goes into the attachment, sent as a generic binary stream,
			// and its getVerszak value becomes the subject.
			send.setType("application/octet-stream");
			send.putExtra(Intent.EXTRA_SUBJECT, app.currentzakaz.getVerszak());
			send.putExtra(Intent.EXTRA_STREAM, app.createAttachment(orders));
			startActivity(Intent.createChooser(send, getString(R.string.cap_sendmail)));
		});

		// Textures are loaded before the first refresh, so showFields can find the order's texture
		// in the spinner.
		fillFakturas();
		refreshAfterExternalSync();
	}

	/**
	 * Reloads the list and the current order, e.g. after a sync brought new orders or stored the
	 * server's number, and reselects the current one.
	 */
	public void refreshAfterExternalSync() {
		// The current order is reloaded first, so the marked row and the fields come from its
		// stored state rather than from the object held before the sync.
		app.reloadCurrentOrder();
		fillFakturas();
		fillList(app.datasource.getAllOrders());
	}

	/** Marks the current order in the list and shows its fields again. */
	public void onLocate() {
		ListZakazAdapter adapter = (ListZakazAdapter) listView.getAdapter();
		if (adapter == null) return;
		// With no current order the mark is -1, so no row is highlighted.
		adapter.selectedPosition = app.currentzakaz != null ? adapter.GetPosition(app.currentzakaz.getId()) : -1;
		adapter.notifyDataSetChanged();
		// showFields also reselects the texture and refills the colours, so the spinners follow
		// the marked order.
		showFields();
	}

	/** Saves the edited fields without a toast, e.g. before MainActivity pushes the order. */
	public void saveCurrentOrderSilently() {
		saveOrder(false);
	}

	private void fillList(List<Zakaz> orders) {
		// A new adapter is built for each list, so the mark has to be set again, which onLocate
		// does.
		listView.setAdapter(new ListZakazAdapter(this, orders, app));
		onLocate();
	}

	/** Makes the order current and builds its measures and contours, as SetOrderByid asks. */
	private void loadOrder(long id) {
		// The three builds run after SetOrderByid, so the measures and contours are taken from the
		// order that has just become current.
		app.SetOrderByid(id);
		app.buildMeasures();
		app.buildBaseContour();
		app.buildShapeContour();
	}

	private void selectOrder(long id) {
		if (id <= 0) return;
		loadOrder(id);
		fillList(app.datasource.getAllOrders());
	}

	private void newOrder() {
		selectOrder(app.datasource.insertZakaz(""));
	}

	private void deleteOrder() {
		if (app.currentzakaz == null) {
			Toast.makeText(this, getString(R.string.cap_error_orders), Toast.LENGTH_LONG).show();
			return;
		}
		app.datasource.deleteZakaz(app.currentzakaz.getId());
		// Both the static id and the order object are cleared, so the deleted order is no longer
		// current; fillList's onLocate then empties the fields.
		NMRApplication.current_id_zakaz = 0;
		app.currentzakaz = null;
		fillList(app.datasource.getAllOrders());
	}

	private void saveOrder(boolean withToast) {
		Zakaz z = app.currentzakaz;
		if (z == null) {
			if (withToast) Toast.makeText(this, getString(R.string.cap_error_orders), Toast.LENGTH_LONG).show();
			return;
		}
		z.setZakadres(text(R.id.editAdress));
		z.setGorod(text(R.id.editGorod));
		z.setNik(text(R.id.editClient));
		z.setTel(text(R.id.editTel));
		z.setPrim(text(R.id.editPrim));
		// Texture position 0 is never written, so leaving the spinner on its first entry keeps the
		// order's texture id; a colour at position 0, by contrast, is written like any other.
		int f = spinnerFakt.getSelectedItemPosition();
		if (f > 0 && f < fakturas.size()) z.setId_faktura(fakturas.get(f).getidfaktura());
		int c = spinnerColor.getSelectedItemPosition();
		if (c >= 0 && c < colors.size()) z.setId_color(colors.get(c).getidcolor());
		// Setting canupdate to 1 marks the order for sending before onUpdateOrderById stores it.
		z.setCanupdate(1);
		app.datasource.onUpdateOrderById(z);
		// Reloading rebuilds the measures and contours from the stored order, so they match the
		// fields just saved.
		loadOrder(z.getId());
		// Only the visible save refreshes the list; the silent save leaves the list as it is.
		if (withToast) {
			fillList(app.datasource.getAllOrders());
			Toast.makeText(this, getString(R.string.cap_saveorder), Toast.LENGTH_SHORT).show();
		}
	}

	private void downloadTextures() {
		new Thread(() -> {
			// The download blocks the worker thread. Afterwards the texture spinner is refilled on
			// the main thread, and showFields selects the order's texture in the new list.
			int res = app.DownLoadFaktura("", "");
			runOnUiThread(() -> {
				Toast.makeText(this, getString(res == 1 ? R.string.cap_dwn_textures_ok : R.string.cap_dwn_textures_error), Toast.LENGTH_LONG).show();
				fillFakturas();
				showFields();
			});
		}).start();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	private void setText(int id, String val) {
		((EditText) findViewById(id)).setText(val != null ? val : "");
	}

	private void showFields() {
		Zakaz z = app.currentzakaz;
		setText(R.id.editAdress, z != null ? z.getZakadres() : "");
		setText(R.id.editGorod, z != null ? z.getGorod() : "");
		setText(R.id.editClient, z != null ? z.getNik() : "");
		setText(R.id.editTel, z != null ? z.getTel() : "");
		setText(R.id.editPrim, z != null ? z.getPrim() : "");
		int pos = 0;
		// The search starts at 1, so the first texture stays selected when none matches, and the
		// last match wins when ids repeat.
		for (int i = 1; z != null && i < fakturas.size(); i++)
			if (fakturas.get(i).getidfaktura() == z.getId_faktura()) pos = i;
		spinnerFakt.setSelection(pos);
		fillColors(z != null ? z.getId_color() : 0);
	}

	private void fillFakturas() {
		fakturas = app.datasource.getFakturas();
		List<String> names = new ArrayList<String>();
		for (Faktura f : fakturas) names.add(f.getName());
		spinnerFakt.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, names));
	}

	private void fillColors(int idColor) {
		int f = spinnerFakt.getSelectedItemPosition();
		// When the texture position is 0 or out of range, colours are read for texture id "0". For
		// example, with the spinner on entry 2, whose texture id is 17, colours are requested for
		// "17".
		colors = app.datasource.getColorsByidfakt(f > 0 && f < fakturas.size() ? String.valueOf(fakturas.get(f).getidfaktura()) : "0");
		List<String> names = new ArrayList<String>();
		int pos = 0;
		for (int i = 0; i < colors.size(); i++) {
			names.add(colors.get(i).getNameColor());
			// As with textures, colour 0 is the fallback and is never matched. For example,
			// idColor 5 found at index 3 selects 3, while no match leaves 0.
			if (i > 0 && colors.get(i).getidcolor() == idColor) pos = i;
		}
		spinnerColor.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, names));
		spinnerColor.setSelection(pos);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.orders_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_neworder:
			newOrder();
			return true;
		case R.id.menu_saveorder:
			saveOrder(true);
			return true;
		case R.id.menu_deleteorder:
			deleteOrder();
			return true;
		case R.id.menu_downloadtextures:
			downloadTextures();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
