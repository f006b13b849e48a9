package com.example.ciros_epuntoweb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): launches MainActivity under Robolectric as
 * Android does, saves the screen to target/screen.png and prints the toasts shown and the URL that
 * the WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen: target/screen.png");
        for (String toast : MainActivityTest.toasts()) {
            System.out.println("Toast: " + toast);
        }
        System.out.println("WebView: " + shadowOf((WebView) activity.findViewById(R.id.VisorWeb)).getLastLoadedUrl());
    }
}
