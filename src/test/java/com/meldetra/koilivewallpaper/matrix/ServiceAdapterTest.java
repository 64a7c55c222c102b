/*
 * Runs Service_Adapter against a local HTTP server that serves JSON files by name. A good answer
 * must reach the activity as the two expected apps, in order, and an error answer must not reach
 * it at all.
 */
package com.meldetra.koilivewallpaper.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceAdapterTest {
    /**
     * Records the list the adapter passes through the interface; it stays null when no list is
     * delivered.
     */
    public static class MoreAppsActivity extends Activity implements Service_Adapter.GetServiceInterface {
        ArrayList<Service_Adapter.ServiceData> items;

        @Override
        public void onGridClickInterface(ArrayList<Service_Adapter.ServiceData> items) {
            this.items = items;
        }
    }

    @Test
    public void listsTheServicesAppsUnlessItAnswersAnError() throws Exception {
        HttpServer server = MoreAppsServer.start();
        // The server listens on a free port, so the address is built from the port it actually
        // got.
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            MoreAppsActivity refused = Robolectric.setupActivity(MoreAppsActivity.class);
            MoreAppsActivity activity = Robolectric.setupActivity(MoreAppsActivity.class);
            new Service_Adapter(refused, address + "more_apps_error.json");
            new Service_Adapter(activity, address + "more_apps.json");
            // Polls for up to about ten seconds, idling the main looper each round so anything
            // queued on it runs before the next check.
            for (int i = 0; i < 1000 && activity.items == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The server answers in turn, so the error, asked for first, has had time to arrive.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();

            assertNull(refused.items);
            ArrayList<String> apps = new ArrayList<>();
            for (Service_Adapter.ServiceData app : activity.items)
                apps.add(app.getApplicationName() + " " + app.getPackageName() + " " + app.getAppLogo());
            assertEquals(Arrays.asList("Rain Drops com.example.raindrops raindrops.png",
                    "Lotus Pond com.example.lotuspond lotuspond.png"), apps);
        } finally {
            // Stopping with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
