package com.example.ciros_epuntoweb;

import static com.example.ciros_epuntoweb.Printers.PHONE;
import static com.example.ciros_epuntoweb.Printers.PRINTER;
import static com.example.ciros_epuntoweb.Printers.awaitPrints;
import static com.example.ciros_epuntoweb.Printers.device;
import static com.example.ciros_epuntoweb.Printers.grantBluetooth;
import static com.example.ciros_epuntoweb.Printers.pageCalls;
import static com.example.ciros_epuntoweb.Printers.pair;
import static com.example.ciros_epuntoweb.Printers.prints;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.example.ciros_epuntoweb.async.AsyncBluetoothEscPosPrint;
import com.example.ciros_epuntoweb.async.AsyncEscPosPrinter;
import com.example.ciros_epuntoweb.async.AsyncTcpEscPosPrint;
import com.example.ciros_epuntoweb.async.AsyncUsbEscPosPrint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Printers.PrinterDevice.class)
public class PrintTest {

    static final String TED = "<TED version=\"1.0\"><DD><RE>76543210-3</RE><TD>39</TD><F>4321</F><FE>2026-12-16</FE>"
            + "<RR>66666666-6</RR><MNT>10000</MNT><IT1>DIESEL</IT1><CAF version=\"1.0\"><DA><RE>76543210-3</RE>"
            + "<TD>39</TD><RNG><D>1</D><H>9999</H></RNG><FA>2026-01-02</FA><IDK>100</IDK></DA>"
            + "<FRMA algoritmo=\"SHA1withRSA\">dGltYnJlIGRlIHBydWViYQ==</FRMA></CAF><TSTED>2026-12-16T10:15:00</TSTED>"
            + "</DD><FRMT algoritmo=\"SHA1withRSA\">ZmlybWEgZGUgcHJ1ZWJh</FRMT></TED>";

    BluetoothDevice first;
    BluetoothDevice second;

    @Before
    public void pairTwoPrintersAndAPhone() {
        first = device("00:11:22:33:44:01", "Caja 1", PRINTER);
        second = device("00:11:22:33:44:02", "Bodega", PRINTER);
        pair(first, device("00:11:22:33:44:03", "Telefono", PHONE), second);
    }

    static MainActivity start() throws Exception {
        return MainActivityTest.launchConfigured(MainActivityTest.config("http://pos.example/login.php", "11111111-1"));
    }

    static JSONObject dte(String tipo, int papel, String rutRecep) throws JSONException {
        return new JSONObject()
                .put("0", new JSONObject().put("Tipo", "DTE").put("Papel", papel).put("HoraEmi", "16-12-2026 10:15")
                        .put("Isla", "2").put("Fpago", "CONTADO").put("Formapago", "EFECTIVO")
                        .put("FchResol", "2014-08-22").put("NroResol", "80")
                        .put("TED", Base64.getEncoder().encodeToString(TED.getBytes(StandardCharsets.UTF_8))))
                .put("Encabezado", new JSONObject()
                        .put("IdDoc", new JSONObject().put("Folio", "4321").put("TipoDTE", tipo))
                        .put("Emisor", new JSONObject().put("RznSoc", "SERVICENTRO EL ROBLE SPA")
                                .put("RUTEmisor", "76543210-3").put("GiroEmis", "COMBUSTIBLES")
                                .put("DirOrigen", "AV. PRAT 100").put("CmnaOrigen", "TALCA").put("CiudadOrigen", "TALCA"))
                        .put("Receptor", new JSONObject().put("RznSocRecep", "TRANSPORTES SUR LTDA")
                                .put("RUTRecep", rutRecep).put("GiroRecep", "TRANSPORTE").put("DirRecep", "RUTA 5 KM 250")
                                .put("CmnaRecep", "MAULE").put("CiudadRecep", "TALCA"))
                        .put("Totales", new JSONObject().put("MntNeto", 8403).put("IVA", "1597").put("MntTotal", "10000")))
                .put("Detalle", new JSONArray().put(new JSONObject().put("NmbItem", "DIESEL").put("MontoItem", "10000")
                        .put("QtyItem", "10.5").put("PrcItem", "952.38").put("PrecioPublico", "952.38")))
                .put("Referencia", new JSONArray().put(new JSONObject().put("TpoDocRef", "801")
                        .put("FolioRef", "55").put("FchRef", "2026-12-01")));
    }

    static JSONObject withKeys(JSONObject json, String keys) throws JSONException {
        for (String key : keys.split(" ")) {
            json.put(key, "7");
        }
        return json;
    }

    /** The bytes a row of the print's raster image (GS v 0), checking that it has dark dots. */
    static int rasterBytesPerRow(Printers.Print print) {
        byte[] bytes = print.bytes.toByteArray();
        int at = print.text().indexOf("\u001dv0\u0000");
        assertTrue("no raster image", at >= 0);
        int bytesPerRow = (bytes[at + 4] & 0xFF) | (bytes[at + 5] & 0xFF) << 8;
        int rows = (bytes[at + 6] & 0xFF) | (bytes[at + 7] & 0xFF) << 8;
        int dark = 0;
        for (int i = at + 8; i < at + 8 + bytesPerRow * rows; i++) {
            dark += Integer.bitCount(bytes[i] & 0xFF);
        }
        assertTrue("a blank timbre", dark > bytesPerRow * rows);
        return bytesPerRow;
    }

    @Test
    public void dteOfEachWidthPrintsItsTextAndTimbre() throws Exception {
        grantBluetooth();
        MainActivity activity = start();
        pageCalls(activity, dte("39", 57, "66666666-6").toString());
        awaitPrints(1);
        String boleta = prints.get(0).text();
        assertTrue(boleta, boleta.contains("BOLETA ELECTRONICA NRO 4321"));
        assertTrue(boleta, boleta.contains("SERVICENTRO EL ROBLE SPA"));
        assertTrue(boleta, boleta.contains("Resolucion 80 de 2014-08-22"));
        assertEquals(48, rasterBytesPerRow(prints.get(0)));

        pageCalls(activity, dte("33", 80, "77111222-9").toString());
        awaitPrints(2);
        String factura = prints.get(1).text();
        assertTrue(factura, factura.contains("FACTURA ELECTRONICA"));
        assertTrue(factura, factura.contains("TRANSPORTES SUR LTDA"));
        assertTrue(factura, factura.contains("OC"));
        assertEquals(78, rasterBytesPerRow(prints.get(1)));
        assertEquals(first.getAddress(), prints.get(1).address);
    }

    @Test
    public void cedibleReprintsTheLastDteWithTheAcknowledgement() throws Exception {
        grantBluetooth();
        MainActivity activity = start();
        pageCalls(activity, dte("33", 57, "77111222-9").toString());
        awaitPrints(1);
        pageCalls(activity, "{\"0\":{\"Tipo\":\"Cedible\"}}");
        awaitPrints(2);
        assertFalse(prints.get(0).text().contains("CEDIBLE"));
        String cedible = prints.get(1).text();
        assertTrue(cedible, cedible.contains("FACTURA ELECTRONICA") && cedible.contains("CEDIBLE"));
        assertTrue(cedible, cedible.contains("Ley 19.983"));
    }

    @Test
    public void cierrePrintsEachCopy() throws Exception {
        grantBluetooth();
        MainActivity activity = start();
        StringBuilder keys = new StringBuilder("Turno FechaTurno FechaImpresion Caja Sucursal RangoBoletas RangoBoletasE "
                + "RangoFacturas RangoFacturasE RangoGuias TotalEmi TotalCant TotalVentas TotalEmiC TotalCantC TotalVentasC "
                + "TotalEmiS52 TotalCantS52 TotalVentasS52 TotalEmiS TotalCantS TotalVentasS TotalEmitidasTurno "
                + "TotalCantidadTurno TotalVentasTurno Cant1 Tot1 Cant2 Tot2");
        for (String doc : "BCO39 BCO41 FCO33 FCO34 GCO52 BCR39 BCR41 FCR33 FCR34 GCR52".split(" ")) {
            keys.append(" Emitidas").append(doc).append(" Cantidad").append(doc).append(" Total").append(doc);
        }
        JSONObject cierre = withKeys(new JSONObject(), keys.toString()).put("EmiteDepositos", "0")
                .put("0", new JSONObject().put("Tipo", "Cierre").put("Copias", 2));
        pageCalls(activity, cierre.toString());
        awaitPrints(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitPrints(2);
        for (Printers.Print print : prints) {
            assertTrue(print.text(), print.text().contains("CIERRE DE TURNO"));
            assertTrue(print.text(), print.text().contains("CONDICION DE PAGO CREDITO."));
        }
    }

    @Test
    public void depositosPrintsEachCopy() throws Exception {
        grantBluetooth();
        MainActivity activity = start();
        StringBuilder keys = new StringBuilder("Turno FechaTurno FechaImpresion Caja Cajero Sucursal TotalCant TotalVentas");
        for (String kind : "20000 10000 5000 2000 1000 500 100 50 10 CHEQUE TRANSFERENCIA DEBITO CREDITO".split(" ")) {
            keys.append(" T").append(kind).append(" C").append(kind).append(" M").append(kind);
        }
        JSONObject depositos = withKeys(new JSONObject(), keys.toString()).put("Titulo", "DEPOSITOS TURNO")
                .put("0", new JSONObject().put("Tipo", "Depositos").put("Copias", 2));
        pageCalls(activity, depositos.toString());
        awaitPrints(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitPrints(2);
        for (Printers.Print print : prints) {
            assertTrue(print.text(), print.text().contains("DEPOSITOS TURNO") && print.text().contains("MONTO"));
        }
    }

    @Test
    public void chosenPrinterTakesTheNextPrint() throws Exception {
        grantBluetooth();
        MainActivity activity = start();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Seleccionar Impresora", menu.findItem(R.id.MenuImpresora).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.MenuImpresora));
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"Impresora por Defecto", "Caja 1", "Bodega"}, dialog.getItems());
        dialog.clickOnItem(2);
        pageCalls(activity, dte("39", 57, "66666666-6").toString());
        awaitPrints(1);
        assertEquals(second.getAddress(), prints.get(0).address);

        activity.onOptionsItemSelected(menu.findItem(R.id.MenuImpresora));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pageCalls(activity, dte("39", 57, "66666666-6").toString());
        awaitPrints(2);
        assertEquals(first.getAddress(), prints.get(1).address);
    }

    @Test
    public void printTasksPrintThroughTheirConnectionOrReportNoPrinter() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        AsyncEscPosPrinter tcp = new AsyncEscPosPrinter(new BluetoothConnection(second), 203, 48f, 32)
                .setTextToPrint("[C]<b>TCP</b>\n");
        assertEquals(1, (int) new AsyncTcpEscPosPrint(activity).execute(tcp).get());
        AsyncEscPosPrinter usb = new AsyncEscPosPrinter(new BluetoothConnection(first), 203, 48f, 32)
                .setTextToPrint("[L]<font size='big'>USB</font>\n");
        assertEquals(1, (int) new AsyncUsbEscPosPrint(activity).execute(usb).get());
        awaitPrints(2);
        assertTrue(prints.get(0).text().startsWith("\u001b@\u001ba\u0001\u001bE\u0001TCP\u001bE\u0000\n"));
        assertTrue(prints.get(1).text().startsWith("\u001b@\u001ba\u0000\u001d!\u0011USB\u001d!\u0000\n"));
        assertTrue(MainActivityTest.toasts().contains("Impresión terminada."));

        pair(device("00:11:22:33:44:03", "Telefono", PHONE));
        AsyncEscPosPrinter none = new AsyncEscPosPrinter(null, 203, 48f, 32).setTextToPrint("[L]NADA\n");
        assertEquals(2, (int) new AsyncBluetoothEscPosPrint(activity).execute(none).get());
        assertTrue(prints.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivityTest.toasts().contains("No se encontró ninguna impresora."));
    }

    @Test
    public void receptorOfBoletasAndUnknownReferencesAreLeftOut() throws Exception {
        MainActivity activity = start();
        pageCalls(activity, dte("39", 57, "66666666-6").toString());
        assertFalse(activity.Titulo, activity.Titulo.contains("TRANSPORTES SUR LTDA"));
        pageCalls(activity, dte("33", 57, "77111222-9").toString());
        assertTrue(activity.Titulo, activity.Titulo.contains("TRANSPORTES SUR LTDA"));

        assertEquals("OC", activity.SetReferencia("801"));
        assertEquals("HES", activity.SetReferencia("HES"));
        assertEquals("", activity.SetReferencia("999"));
    }

    @Test
    public void boletaShowsNetoOnlyWhenAskedAndFacturaItsRetainedTaxes() throws Exception {
        MainActivity activity = start();
        pageCalls(activity, dte("39", 57, "66666666-6").toString());
        assertFalse(activity.Titulo, activity.Titulo.contains("NETO"));
        assertTrue(activity.Titulo, activity.Titulo.contains("El iva es $ 1.597"));

        JSONObject neto = dte("39", 57, "66666666-6");
        neto.getJSONObject("0").put("NetoBoleta", "1");
        pageCalls(activity, neto.toString());
        assertTrue(activity.Titulo, activity.Titulo.contains("NETO") && activity.Titulo.contains("$ 8.403"));
        assertFalse(activity.Titulo, activity.Titulo.contains("El iva es"));

        JSONObject factura = dte("33", 80, "77111222-9");
        factura.getJSONObject("Encabezado").getJSONObject("Totales").put("ImptoReten",
                new JSONArray().put(new JSONObject().put("TipoImp", "28").put("MontoImp", "1500")));
        pageCalls(activity, factura.toString());
        assertTrue(activity.Titulo, activity.Titulo.contains(String.format("%-30s %17s", "IMP (28)", "$ 1.500")));
    }

    @Test
    public void timbreTooLongToEncodeIsLogged() throws Exception {
        grantBluetooth();
        MainActivity activity = start();
        JSONObject json = dte("39", 57, "66666666-6");
        json.getJSONObject("0").put("TED", Base64.getEncoder().encodeToString(TED.repeat(20).getBytes(StandardCharsets.UTF_8)));
        pageCalls(activity, json.toString());
        File log = new File(new File(activity.getExternalCacheDir(), "AppCiros"), "log.txt");
        String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(logged, logged.startsWith("Error 2: com.google.zxing.WriterException"));
        assertTrue(prints.isEmpty());
    }
}
