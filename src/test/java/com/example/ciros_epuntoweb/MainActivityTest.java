/*
 * Robolectric tests that start MainActivity through the manifest launcher intent and check its
 * first-run form, configured start, back key and view binding. Before launching, the helpers write
 * the configuration XML into the external cache and point the "ciros.urlservice" system property
 * at an HTTP server on 127.0.0.1. After launching, they read results from shadows: shown toasts,
 * the WebView's last loaded URL and scheduled alarms. Tests that change the system property or the
 * security manager restore them in finally, so later tests in the same JVM are not affected.
 */
package com.example.ciros_epuntoweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ciros_epuntoweb.databinding.ActivityMainBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import urlservice.UrlService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Launches MainActivity as Android does, through the manifest's launcher intent. */
    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest has no launcher activity or it resolves to another class;
        // setup() then drives the activity through create, start and resume.
        assertNotNull("no launcher activity in the manifest", intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static File configFile() {
        // The file that launchConfigured writes before launch and that the first-run test reads
        // back after Guardar.
        return new File(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "AppCiros"), "Ciros_Epunto.xml");
    }

    /** Saves the configuration as Guardar does and launches the app on it. */
    static MainActivity launchConfigured(String xml) throws Exception {
        File config = configFile();
        // The AppCiros folder may not exist yet, and Files.write would then fail with
        // NoSuchFileException.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return launch();
    }

    static String config(String url, String rut) {
        // url and rut are pasted in without escaping, so a value containing < or & yields broken
        // XML. Suc 3, Caja 2 and Usuario Isla1 are fixed, and they become the query
        // Suc=3&Caja=2&Atendedor=Isla1 that the tests expect.
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><doc><Xml><Url>" + url + "</Url><Rut>" + rut
                + "</Rut><Suc>3</Suc><Caja>2</Caja><Usuario>Isla1</Usuario></Xml></doc>";
    }

    /** The texts of the toasts shown so far. */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts shown with text keep it in the shadow's private "text" field, which is read
            // by reflection.
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    /** Serves the URL service's stand-in on 127.0.0.1 and points the app's setting at it. */
    static HttpServer startUrlService() throws Exception {
        // Port 0 lets the OS pick a free port; pointSettingAt then reads the actual port from the
        // server address.
        return pointSettingAt(UrlService.start(0, Paths.get("stubs/urlservice/urls.properties")));
    }

    /** Points the app's URL service setting at a server on 127.0.0.1. */
    static HttpServer pointSettingAt(HttpServer service) {
        // Callers keep the property's previous value and restore it in finally.
        System.setProperty("ciros.urlservice", "http://127.0.0.1:" + service.getAddress().getPort() + "/posapi/urlpos.php");
        return service;
    }

    /** Waits for the URL that the WebView loads once the URL service has answered. */
    static String loadedUrl(MainActivity activity) throws InterruptedException {
        WebView web = activity.findViewById(R.id.VisorWeb);
        // Polls for up to ten seconds, idling the main looper every 20 ms so that work posted
        // after the HTTP answer can run. It returns null if nothing was loaded in time.
        for (long end = System.currentTimeMillis() + 10_000; shadowOf(web).getLastLoadedUrl() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * A distinct type, so the test catches only its own exit trap and not other
     * SecurityExceptions.
     */
    static final class ExitTrapped extends SecurityException {
    }

    @Test
    public void firstRunFormSavesTheConfigurationAndSchedulesARestart() throws Exception {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PanelXml).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.VisorWeb).getVisibility());

        ((EditText) activity.findViewById(R.id.TxtUrl)).setText("http://pos.example/login.php");
        ((EditText) activity.findViewById(R.id.TxtRut)).setText("76543210-3");
        ((EditText) activity.findViewById(R.id.TxtSuc)).setText("3");
        ((EditText) activity.findViewById(R.id.TxtCaja)).setText("2");
        ((EditText) activity.findViewById(R.id.TxtUser)).setText("Isla1");
        // checkPermission allows everything, while checkExit throws. System.exit inside Guardar
        // therefore unwinds into the catch below instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            activity.findViewById(R.id.Btn_Guardar).performClick();
            // Reached only if the click returns without calling System.exit.
            fail("Guardar should exit the app");
        } catch (ExitTrapped expected) {
        } finally {
            // Cleared even when the assertion fails, so later tests run without the trap.
            System.setSecurityManager(null);
        }

        String xml = new String(Files.readAllBytes(configFile().toPath()), StandardCharsets.UTF_8);
        // The saved document must hold the five fields in this order: Url, Rut, Suc, Caja,
        // Usuario.
        assertTrue(xml, xml.contains("<Url>http://pos.example/login.php</Url><Rut>76543210-3</Rut><Suc>3</Suc>"
                + "<Caja>2</Caja><Usuario>Isla1</Usuario>"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The scheduled alarm's PendingIntent must target MainActivity, which shows that the app
        // arranged its own restart.
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertNotNull(restart);
        assertEquals(MainActivity.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void configuredStartLoadsTheServerThatTheUrlServiceNames() throws Exception {
        String setting = System.getProperty("ciros.urlservice");
        HttpServer service = startUrlService();
        try {
            MainActivity activity = launchConfigured(config("http://pos.example/login.php", "76543210-3"));
            assertEquals(View.GONE, activity.findViewById(R.id.PanelXml).getVisibility());
            WebView web = activity.findViewById(R.id.VisorWeb);
            // The host and path come from the URL service's answer, followed by the configured
            // page name login.php and the query built from the XML fields.
            assertEquals("http://127.0.0.1:8080/ciros/login.php?Rut=76543210-3&Suc=3&Caja=2&Atendedor=Isla1",
                    loadedUrl(activity));
            assertEquals("App_Ciros", web.getSettings().getUserAgentString());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            assertTrue(shadowOf(web).getWebViewClient() instanceof SSLTolerentWebViewClient);
            assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
            assertEquals(Manifest.permission.BLUETOOTH_CONNECT,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

            // With Rut 11111111-1 the loaded page keeps the configured Url's host, so the
            // service's answer for this Rut does not redirect.
            activity = launchConfigured(config("http://pos.example/login.php", "11111111-1"));
            assertEquals("http://pos.example/login.php?Rut=11111111-1&Suc=3&Caja=2&Atendedor=Isla1",
                    loadedUrl(activity));
        } finally {
            service.stop(0);
            System.setProperty("ciros.urlservice", setting);
        }
    }

    @Test
    public void urlServiceAnsweringAfterTwoSecondsStillNamesTheServer() throws Exception {
        String setting = System.getProperty("ciros.urlservice");
        // Bound to the loopback address on a free port; the handler waits three seconds before
        // sending its JSON answer.
        HttpServer slow = pointSettingAt(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        slow.createContext("/", exchange -> {
            byte[] answer = "{\"url\":\"http://127.0.0.1:8080/lento\"}".getBytes(StandardCharsets.UTF_8);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // If the handler thread is interrupted, it returns without sending a response.
                return;
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        slow.start();
        try {
            MainActivity activity = launchConfigured(config("http://pos.example/login.php", "76543210-3"));
            // Passes only if the app still uses the delayed answer, which arrives well within
            // loadedUrl's ten-second wait.
            assertEquals("http://127.0.0.1:8080/lento/login.php?Rut=76543210-3&Suc=3&Caja=2&Atendedor=Isla1",
                    loadedUrl(activity));
        } finally {
            slow.stop(0);
            System.setProperty("ciros.urlservice", setting);
        }
    }

    @Test
    public void brokenConfigurationShowsItsParseError() throws Exception {
        // The XML is cut off inside Rut. The form still stays hidden, and the parse error is shown
        // as a toast whose text starts with the exception class name.
        MainActivity activity = launchConfigured("<doc><Xml><Url>http://pos.example/login.php</Url><Rut>7654");
        assertEquals(View.GONE, activity.findViewById(R.id.PanelXml).getVisibility());
        assertTrue(toasts().toString(),
                toasts().stream().anyMatch(text -> text.startsWith("org.xmlpull.v1.XmlPullParserException")));
    }

    @Test
    public void backKeyGoesBackInTheWebViewElseFinishes() {
        MainActivity activity = launch();
        WebView web = activity.findViewById(R.id.VisorWeb);
        // When the WebView can go back, the back key calls goBack once and leaves the activity
        // open. When it cannot, the same key finishes the activity.
        shadowOf(web).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(web).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewBindingGivesEveryViewOrNamesTheMissingOne() {
        LayoutInflater inflater = LayoutInflater.from(launch());
        ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
        // The root view is the coordinatorLayout, and ids with underscores, such as Btn_Guardar,
        // map to field names without them.
        assertSame(binding.getRoot(), binding.coordinatorLayout);
        assertEquals(R.id.Btn_Guardar, binding.BtnGuardar.getId());
        assertEquals(R.id.VisorWeb, binding.VisorWeb.getId());
        assertEquals(R.id.TxtUser, binding.TxtUser.getId());

        // Without BtnCierre, bind throws NullPointerException, and the message ends with the
        // missing view's id name.
        binding.PanelButton.removeView(binding.BtnCierre);
        try {
            ActivityMainBinding.bind(binding.getRoot());
            fail("a layout without BtnCierre should not bind");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("id/BtnCierre"));
        }
    }
}
