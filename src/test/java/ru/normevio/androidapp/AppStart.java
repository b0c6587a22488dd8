/*
 * Starts MainActivity under Robolectric on a 640 by 480 dp screen and prints what it finds: the
 * server info, the header text, the label of each tab, the stored orders, and finally the whole
 * window drawn into a PNG. Nothing is asserted, so the run fails only if a step throws.
 */
package ru.normevio.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.ixteno.measurer.network.MobileApiClient;
import ru.ixteno.measurer.storage.LocalMeasurerStore;

/**
 * Starts the app in Robolectric with server_url set to the server stand-in on 127.0.0.1, prints
 * what the first screen shows and saves it to target/app-start.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
public class AppStart {

    @Rule
    public StubServer server = new StubServer();

    @Test
    public void start() throws Exception {
        // The address is saved before setupActivity, so it is already in the store while
        // MainActivity is created.
        new LocalMeasurerStore(RuntimeEnvironment.getApplication()).setServerUrl(server.url);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Server: " + MobileApiClient.INSTANCE.checkServerInfo(server.url).getData());
        System.out.println("Header: " + ((TextView) main.findViewById(R.id.nmrTopStatus)).getText());
        TabHost tabs = main.getTabHost();
        int[] titles = {R.string.tab_orders, R.string.tab_construct, R.string.tab_forms, R.string.tab_seams, R.string.tab_calculation};
        for (int title : titles)
            System.out.println("Tab: " + shadowOf(shadowOf(tabs).getSpecByTag(main.getString(title))).getIndicatorLabel());
        for (Zakaz z : ((NMRApplication) main.getApplication()).datasource.getAllOrders())
            System.out.println("Order №" + z.getNumzak() + " " + z.getNik() + " " + z.getZakdate());
        View root = main.getWindow().getDecorView();
        // The bitmap takes the window's size after setupActivity has laid it out, and the whole
        // decor view is drawn into it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and try-with-resources closes the stream
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/app-start.png");
    }
}
