/*
 * Starts MainActivity once and reports what it shows rather than asserting anything. It sets up
 * the optional config file and URL service, launches, drains the main looper, then draws the
 * window to a PNG and prints the toasts and the WebView's URL. Setup and launch come from static
 * helpers on MainActivityTest, and the finally block stops a started service even when launching
 * or drawing throws.
 */
package com.example.ciros_epuntoweb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The README's start command (not one of the tests): launches MainActivity under Robolectric as
 * Android does, saves the screen to target/screen.png and prints the toasts shown and the URL that
 * the WebView loaded. With -Dciros.config=FILE (the XML that Guardar writes) the file is placed
 * where the app reads it and the URL service's stand-in answers on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty value, the default, skips the copy and the service, so service stays null
        // below.
        String config = System.getProperty("ciros.config", "");
        HttpServer service = null;
        if (!config.isEmpty()) {
            File target = MainActivityTest.configFile();
            // Creating the folder first keeps the copy from failing when the folder is absent;
            // REPLACE_EXISTING overwrites a file left by an earlier run.
            target.getParentFile().mkdirs();
            Files.copy(Paths.get(config), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            service = MainActivityTest.startUrlService();
        }
        try {
            MainActivity activity = MainActivityTest.launch();
            // Runs the work posted to the main thread during launch, so it is done before the
            // capture.
            shadowOf(Looper.getMainLooper()).idle();
            if (service != null) {
                MainActivityTest.loadedUrl(activity);
            }
            View screen = activity.getWindow().getDecorView();
            // createBitmap throws when the decor view's width or height is zero, so the view must
            // be laid out by now.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and a target folder must already
            // exist there.
            try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Screen: target/screen.png");
            for (String toast : MainActivityTest.toasts()) {
                System.out.println("Toast: " + toast);
            }
            System.out.println("WebView: " + shadowOf((WebView) activity.findViewById(R.id.VisorWeb)).getLastLoadedUrl());
        } finally {
            if (service != null) {
                service.stop(0);
            }
        }
    }
}
