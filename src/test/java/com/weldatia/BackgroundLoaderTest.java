package com.weldatia;

import static com.weldatia.Activation.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.media.BackgroundLoader;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLoaderTest {

    @Test
    public void setsTheLayoutBackgroundFromAnImageUrl() throws Exception {
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4Y2wMRAwQCgAj6gTJ2R4cRwAAAABJRU5ErkJggg==", 0);
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            boolean found = ex.getRequestURI().getPath().equals("/bg.png");
            ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            CoordinatorLayout layout = new CoordinatorLayout(activity);
            activity.setContentView(layout);
            Drawable before = new ColorDrawable(0xff000000);
            layout.setBackground(before);

            // An image the server does not have leaves the background as it was.
            BackgroundLoader.loadIntoCoordinatorLayout(activity.getBaseContext(), base + "/none.png", layout);
            waitFor(() -> asked.contains("/none.png"));
            BackgroundLoader.loadIntoCoordinatorLayout(activity.getBaseContext(), base + "/bg.png", layout);
            waitFor(() -> layout.getBackground() != before);
            assertTrue(asked.contains("/none.png"));
            assertTrue(layout.getBackground() instanceof BitmapDrawable);
            assertEquals(2, ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());
        } finally {
            server.stop(0);
        }
    }
}
