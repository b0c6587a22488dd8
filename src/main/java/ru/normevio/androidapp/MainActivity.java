/*
 * Hosts five tab screens (orders, construct, forms, seams, calculation) under a top bar of server
 * actions that work on the application's current order, app.currentzakaz. Sync and push go through
 * MobileSyncManager, whose callbacks write a message, refresh the header and refresh whichever tab
 * is showing. The photo button opens an image picker; onActivityResult uploads the chosen image on
 * a background thread, then on the main thread adds the result to the order's stored extras and
 * marks the order for sending. The header shows offline or the signed-in user and server depending
 * on whether the stored auth token is empty, and is refreshed on create, on resume and after sync,
 * push and photo upload.
 */
package ru.normevio.androidapp;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;

import ru.ixteno.measurer.fixtures.FixtureEditorDialog;
import ru.ixteno.measurer.network.ApiResult;
import ru.ixteno.measurer.network.MobileApiClient;
import ru.ixteno.measurer.storage.LocalMeasurerStore;
import ru.ixteno.measurer.storage.OrderExtras;
import ru.ixteno.measurer.sync.MobileSyncManager;
import ru.ixteno.measurer.sync.OrderSyncMapper;
import ru.ixteno.measurer.ui.LoginActivity;

public class MainActivity extends TabActivity {
    protected NMRApplication app;
    /**
     * Request code that lets onActivityResult tell the picker's result from any other.
     */
    private static final int REQ_PICK_PHOTO = 7711;

    // Шапка
    private TextView topStatusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (NMRApplication) getApplication();
        setContentView(R.layout.main);

        // Must be looked up after setContentView and before updateServerHeader, which writes into
        // it.
        topStatusView = (TextView) findViewById(R.id.nmrTopStatus);

        setupServerActionBar();
        setupTabs();
        updateServerHeader();
    }

    private void setupServerActionBar() {
        Button btnFixtures = (Button) findViewById(R.id.btnTopFixtures);
        Button btnPhoto = (Button) findViewById(R.id.btnTopPhoto);
        Button btnSync = (Button) findViewById(R.id.btnTopSync);
        Button btnPush = (Button) findViewById(R.id.btnTopPush);
        Button btnSettings = (Button) findViewById(R.id.btnTopServerSettings);

        // The Kotlin callbacks passed from here must return Unit.INSTANCE to satisfy their
        // function types.
        btnFixtures.setOnClickListener(v -> {
            FixtureEditorDialog.show(this, app, () -> {
                refreshActiveTabUi();
                Toast.makeText(this, "Элементы освещения обновлены", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            });
        });

        btnPhoto.setOnClickListener(v -> {
            if (app.currentzakaz == null) {
                Toast.makeText(this, "Сначала выберите заказ", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, "Выберите фото объекта"), REQ_PICK_PHOTO);
        });

        btnSync.setOnClickListener(v -> {
            // This progress text stays until the callback calls updateServerHeader, which replaces
            // it.
            topStatusView.setText("🔄 Синхронизация...");

            MobileSyncManager.INSTANCE.syncAllAsync(
                    this,
                    app,
                    true,
                    summary -> {
                        Toast.makeText(this, summary.getMessage(), Toast.LENGTH_SHORT).show();
                        updateServerHeader();
                        refreshOrdersAndActiveTab();
                        return Unit.INSTANCE;
                    }
            );
        });

        btnPush.setOnClickListener(v -> {
            // When the orders tab is showing, its edits are saved first, so the push works on the
            // stored state of the current order.
            Activity cur = getCurrentActivity();
            if (cur instanceof OrdersActivity) {
                ((OrdersActivity) cur).saveCurrentOrderSilently();
            }

            Zakaz zak = app.currentzakaz;
            if (zak == null) {
                Toast.makeText(this, "Выберите заказ для отправки", Toast.LENGTH_SHORT).show();
                return;
            }

            topStatusView.setText("📤 Отправка...");
            MobileSyncManager.INSTANCE.pushSingleOrderAsync(
                    this,
                    app,
                    zak,
                    (ok, msg) -> {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        updateServerHeader();
                        refreshOrdersAndActiveTab();
                        return Unit.INSTANCE;
                    }
            );
        });

        // Opens LoginActivity with force_server_config set, and onResume redraws the header on
        // return.
        btnSettings.setOnClickListener(v -> {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("force_server_config", true);
            startActivity(intent);
        });
    }

    private void setupTabs() {
        TabHost tabHost = getTabHost();

        addTab(tabHost, getString(R.string.tab_orders), R.drawable.order, OrdersActivity.class);
        addTab(tabHost, getString(R.string.tab_construct), R.drawable.design, ConstructActivity.class);
        addTab(tabHost, getString(R.string.tab_forms), R.drawable.forms, FormsActivity.class);
        addTab(tabHost, getString(R.string.tab_seams), R.drawable.seams, SeamsActivity.class);
        addTab(tabHost, getString(R.string.tab_calculation), R.drawable.calculation, CalculationActivity.class);

        // The listener restyles on each tab change, and the call below styles the first tab, since
        // the listener fires only on changes.
        tabHost.setOnTabChangedListener(tabId -> styleTabWidget(tabHost.getTabWidget(), tabHost.getCurrentTab()));
        styleTabWidget(tabHost.getTabWidget(), tabHost.getCurrentTab());
    }

    private void addTab(TabHost tabHost, String label, int drawableId, Class<?> activityClass) {
        // The label also serves as the tab's tag, so each label must be distinct.
        TabHost.TabSpec spec = tabHost.newTabSpec(label);
        spec.setIndicator(label, getResources().getDrawable(drawableId));
        spec.setContent(new Intent(this, activityClass));
        tabHost.addTab(spec);
    }

    /**
     * Turns off the strip, gives every tab an equal share of the width (width 0, weight 1) and
     * colours the selected tab's background and title differently from the rest.
     */
    private void styleTabWidget(TabWidget tw, int selectedIdx) {
        tw.setStripEnabled(false);
        for (int i = 0; i < tw.getChildCount(); i++) {
            View v = tw.getChildAt(i);
            boolean sel = (i == selectedIdx);
            v.setBackgroundColor(Color.parseColor(sel ? "#1E293B" : "#0F172A"));
            v.setPadding(2, 6, 2, 6);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            v.setLayoutParams(lp);

            // Only tabs whose indicator contains the standard title view get their text styled.
            TextView tv = (TextView) v.findViewById(android.R.id.title);
            if (tv != null) {
                tv.setTextColor(Color.parseColor(sel ? "#38BDF8" : "#94A3B8"));
                tv.setTextSize(10);
                tv.setPadding(0, 2, 0, 2);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    // --- СТАТУС ШАПКИ ---

    public void updateServerHeader() {
        LocalMeasurerStore store = new LocalMeasurerStore(this);
        // Both scheme prefixes are removed, so only the host and path appear in the header.
        String srv = store.getServerUrl().replace("http://", "").replace("https://", "");

        // An empty stored token is taken as offline; any other value shows the user and server in
        // green.
        if (store.getAuthToken().isEmpty()) {
            topStatusView.setText("◆ NormeVio Pro • Офлайн");
            topStatusView.setTextColor(Color.parseColor("#FACC15"));
        } else {
            // Falls back to a generic measurer label when no display name is stored.
            String u = store.getUserDisplayName().isEmpty() ? "Замерщик" : store.getUserDisplayName();
            topStatusView.setText("🟢 " + u + " • " + srv);
            topStatusView.setTextColor(Color.parseColor("#34D399"));
        }
    }

    /**
     * The orders tab gets its own post-sync refresh; any other tab gets the same refresh as after
     * fixture edits.
     */
    private void refreshOrdersAndActiveTab() {
        Activity cur = getCurrentActivity();
        if (cur instanceof OrdersActivity) {
            ((OrdersActivity) cur).refreshAfterExternalSync();
        } else {
            app.reloadCurrentOrder();
            refreshActiveTabUi();
        }
    }

    /**
     * Calls the refresh method of whichever tab activity is current; any other activity is left
     * alone.
     */
    private void refreshActiveTabUi() {
        Activity cur = getCurrentActivity();
        if (cur instanceof OrdersActivity) {
            ((OrdersActivity) cur).onLocate();
        } else if (cur instanceof ConstructActivity) {
            ((ConstructActivity) cur).onChangeMeasures();
        } else if (cur instanceof FormsActivity) {
            ((FormsActivity) cur).onChangeItem();
        } else if (cur instanceof SeamsActivity) {
            ((SeamsActivity) cur).onChangeSeams();
        } else if (cur instanceof CalculationActivity) {
            ((CalculationActivity) cur).onChangecalc();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a content URI.
        if (requestCode != REQ_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        Uri uri = data.getData();
        Zakaz zak = app.currentzakaz;
        if (zak == null) {
            return;
        }

        LocalMeasurerStore store = new LocalMeasurerStore(this);
        // Uploading needs a stored token, so an offline user gets a message and nothing is sent.
        if (store.getAuthToken().isEmpty()) {
            Toast.makeText(this, "Для загрузки фото войдите на сервер", Toast.LENGTH_SHORT).show();
            return;
        }

        topStatusView.setText("📷 Загрузка фото...");
        // The upload runs off the main thread on a new thread for each pick, which ends with it.
        new Thread(() -> {
            ApiResult<String> res = MobileApiClient.INSTANCE.uploadPhoto(
                    store.getServerUrl(),
                    store.getAuthToken(),
                    getContentResolver(),
                    uri
            );

            // Results are handled on the main thread, because the toast and the header view must
            // be touched there.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (res.getOk() && res.getData() != null) {
                    // The uploaded item's returned data is appended to the order's photo list
                    // under the key built from the order and the datasource, so the toast shows
                    // the new count.
                    String key = OrderSyncMapper.orderExtrasKey(zak, app.datasource);
                    OrderExtras ext = store.getOrderExtras(key);
                    ext.getPhotos().add(res.getData());
                    store.saveOrderExtras(key, ext);

                    // Принудительно помечаем для отправки на сервер
                    zak.setCanupdate(1);
                    // Saves the raised canupdate flag so the order is picked up for sending.
                    app.datasource.onUpdateOrderById(zak);

                    Toast.makeText(this, "Фото прикреплено к заказу (" + ext.getPhotos().size() + ")", Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the server's error text when present, otherwise a generic upload
                    // failure message.
                    Toast.makeText(this, res.getError() != null ? res.getError() : "Ошибка загрузки фото", Toast.LENGTH_SHORT).show();
                }
                updateServerHeader();
            });
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the header on every return, for example after the server settings screen.
        updateServerHeader();
    }
}
