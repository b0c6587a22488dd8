/*
 * Drives the sync, push, photo upload and texture download buttons against the stub server, then
 * checks what lands in the local database and the order extras. Before each test the server URL
 * and a token are written to LocalMeasurerStore. The token comes straight from
 * MobileApiClient.login, not from the login screen. Server work reports back by toast, so each
 * action waits on the main looper until a toast appears. Resetting ShadowToast first keeps an
 * earlier toast from satisfying that wait.
 */
package ru.normevio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.ixteno.measurer.network.MobileApiClient;
import ru.ixteno.measurer.storage.LocalMeasurerStore;
import ru.ixteno.measurer.sync.OrderSyncMapper;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    @Rule
    public StubServer server = new StubServer();

    private MainActivity main;
    private NMRApplication app;
    private LocalMeasurerStore store;

    @Before
    public void signIn() {
        // Clears the static current order id so no order is open when MainActivity starts.
        NMRApplication.current_id_zakaz = 0;
        main = Robolectric.setupActivity(MainActivity.class);
        app = (NMRApplication) main.getApplication();
        store = new LocalMeasurerStore(main);
        store.setServerUrl(server.url);
        store.setAuthToken(MobileApiClient.INSTANCE.login(server.url, "ivanov", "secret", "test").getData().getToken());
    }

    private String clickAndWait(int button, String toastStart) throws InterruptedException {
        ShadowToast.reset();
        main.findViewById(button).performClick();
        String text = StubServer.waitForToast();
        assertTrue(text, text.startsWith(toastStart));
        return text;
    }

    /**
     * Collects the client names of all orders plus all texture names; comparing the lists before
     * and after an action shows whether anything was imported.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Zakaz z : app.datasource.getAllOrders()) names.add(z.getNik());
        for (Faktura f : app.datasource.getFakturas()) names.add(f.getName());
        return names;
    }

    @Test
    public void syncImportsCatalogsAndServerOrders() throws Exception {
        // This order is left unopened, to show that sync prices orders besides the current one.
        long notOpen = app.datasource.insertZakaz("Сидоров");
        app.SetOrderByid(app.datasource.insertZakaz("Смирнов"));
        clickAndWait(R.id.btnTopSync, "Синхронизация завершена");
        assertTrue(names().contains("Глянец 300"));
        assertTrue(names().contains("Петров"));
        assertTrue(app.datasource.getOrderById(notOpen).getTotalPrice() > 0);
        int serverId = app.datasource.getOrderById(app.currentzakaz.getId()).getId_server();
        assertTrue(serverId > 0);
        // Saving through the orders screen must keep the server id that sync gave the current
        // order.
        Robolectric.setupActivity(OrdersActivity.class).findViewById(R.id.buttonsave).performClick();
        assertEquals(serverId, app.datasource.getOrderById(app.currentzakaz.getId()).getId_server());
        app.SetOrderByid(app.datasource.getAllOrders().get(0).getId());
        app.buildMeasures();
        app.buildBaseContour();
        assertEquals(400, app.basecontour.get(0).contour.get(1).x, 0);
    }

    @Test
    public void pushNumbersTheOrderAndUpdatesItAfterwards() throws Exception {
        app.SetOrderByid(app.datasource.insertZakaz("Смирнов"));
        // The first push gets number 102 from the server. A later save must keep that as numzak,
        // alongside the server id.
        clickAndWait(R.id.btnTopPush, "Отправлено на сервер: №102");
        int serverId = app.currentzakaz.getId_server();
        Robolectric.setupActivity(OrdersActivity.class).findViewById(R.id.buttonsave).performClick();
        Zakaz saved = app.datasource.getOrderById(app.currentzakaz.getId());
        assertEquals("102", saved.getNumzak());
        assertEquals(serverId, saved.getId_server());
        // A second push of the same order must report the same number and keep the server id. The
        // final count is read from the server through the API client, not from the local database.
        clickAndWait(R.id.btnTopPush, "Отправлено на сервер: №102");
        assertEquals(serverId, app.currentzakaz.getId_server());
        assertEquals(2, MobileApiClient.INSTANCE.fetchOrdersRaw(server.url, store.getAuthToken()).getData().length());
    }

    @Test
    public void uploadedPhotoUrlIsKeptInExtras() throws Exception {
        app.SetOrderByid(app.datasource.insertZakaz(""));
        Uri photo = Uri.parse("content://photos/1");
        // Registers three bytes under a content URI so the app can open it as the picked photo.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        main.findViewById(R.id.btnTopPhoto).performClick();
        ShadowToast.reset();
        // Feeds the photo URI back as the result of the activity the photo button started. The
        // upload's toast is then awaited.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        StubServer.waitForToast();
        List<String> photos = store.getOrderExtras(OrderSyncMapper.orderExtrasKey(app.currentzakaz, app.datasource)).getPhotos();
        assertEquals(1, photos.size());
        // The order's extras must keep exactly one URL, under the stub server's /photos/ path.
        assertTrue(photos.get(0).startsWith(server.url + "/photos/"));
    }

    @Test
    public void ordersTabDownloadsTexturesAndSendsOrders() throws Exception {
        OrdersActivity orders = Robolectric.setupActivity(OrdersActivity.class);
        orders.findViewById(R.id.buttondownloadfaktura).performClick();
        assertEquals(orders.getString(R.string.cap_dwn_textures_ok), StubServer.waitForToast());
        assertTrue(names().contains("Глянец 300"));
        orders.findViewById(R.id.buttonnewzak).performClick();
        ShadowToast.reset();
        // A new order is current before buttonsendserver is pressed, and after the send it must
        // have a server id.
        orders.findViewById(R.id.buttonsendserver).performClick();
        assertEquals(orders.getString(R.string.cap_save_orders_ok), StubServer.waitForToast());
        assertTrue(app.datasource.getOrderById(app.currentzakaz.getId()).getId_server() > 0);
    }

    @Test
    public void badTokenReportsErrorAndChangesNothing() throws Exception {
        // The server rejects this token, so sync must end with exactly Требуется вход and leave
        // orders and textures as they were.
        store.setAuthToken("stale");
        List<String> before = names();
        assertEquals("Требуется вход", clickAndWait(R.id.btnTopSync, "Требуется вход"));
        assertEquals(before, names());
    }
}
