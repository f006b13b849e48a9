/*
 * Loads a local XML configuration, asks a remote service for the login address, and shows the
 * point-of-sale page in a WebView that talks back through a JavaScript bridge named "Android". The
 * page sends a JSON payload whose "0"."Tipo" selects the job. A tax document (DTE), a shift close,
 * a deposit report or a re-print marked cedible. The bridge formats the text into shared fields
 * (Titulo, TED, CTurno, Depositos, Papel, Tipo), then clicks a hidden button or posts a delayed
 * task that calls printBluetooth. getAsyncEscPosPrinter then reads those fields to build the
 * ESC/POS markup. When the configuration file is missing, a form collects the values, writes the
 * XML and restarts the process.
 */
package com.example.ciros_epuntoweb;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.example.ciros_epuntoweb.async.AsyncBluetoothEscPosPrint;
import com.example.ciros_epuntoweb.async.AsyncEscPosPrinter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The fields below act as a hand-off area between the bridge callback, which fills them, and
 * getAsyncEscPosPrinter, which reads them later when a print runs. Any print therefore uses
 * whatever values the most recent payload left behind.
 */
public class MainActivity extends AppCompatActivity{


    private WebView mWebView;
    /**
     * WebView that hosts the page and carries the bridge. It is also the handler used to post the
     * delayed copy prints, so those runnables run on the UI thread.
     */
    WebView VisorWeb;
    /**
     * Default login address, overwritten in the sendPost callback with the configured or
     * service-provided address before anything is loaded.
     */
    String  url="http://pos.example/login.php?Rut=11111111-1&Suc=1&Caja=1&Atendedor=Isla1";
    /**
     * Raw JSON text of the last bridge call. Each case of the dispatch parses it again from
     * scratch rather than sharing one parsed object.
     */
    String jsonRecibido;
    /**
     * File name of the configuration, stored in the "AppCiros" folder under the external cache
     * dir. isFilePresent, the parser in onCreate and CrearXML all build the same path from it.
     */
    String XMLConfig="Ciros_Epunto.xml";
    /**
     * Values read from the configuration tags Url, Rut, Suc, Caja and Usuario. They are reset to
     * empty in onCreate, so a missing tag ends up as an empty query parameter.
     */
    String XmlUrl;
    String XmlRut;
    String XmlSuc;
    String XmlCaja;
    String XmlUser;
    /**
     * Job kind taken from "0"."Tipo". It picks the bridge branch and also the layout in
     * getAsyncEscPosPrinter, where any value other than "Depositos" or "Cierre" falls to the
     * document layout.
     */
    String Tipo;
    /**
     * Resolution date and number printed in the stamp footer. Both are set only by the DTE branch,
     * after PrinterDTE has run.
     */
    String FchResol;
    String NroResol;
    /**
     * Paper width in millimetres, read from "0"."Papel". Only 57 and 80 change the layouts; any
     * other value leaves Width and Characters as the previous print set them, and PrinterDTE uses
     * its 57 mm defaults.
     */
    int  Papel= 57;
    /**
     * Printable width in millimetres handed to AsyncEscPosPrinter: 48 for 57 mm paper and 78 for
     * 80 mm paper.
     */
    float Width=48;
    /**
     * Characters per line handed to AsyncEscPosPrinter: 32 for 57 mm paper and 62 for 80 mm paper.
     */
    int Characters=32;
    /**
     * Tpdoc is the TipoDTE of the current document. PrinterDTE reads this field as well as its own
     * parameter, so the field must be set before that call.
     */
    String Tpdoc="";
    String Folio="";
    /**
     * Holds the whole formatted document body from PrinterDTE, not only a heading. A later
     * "Cedible" request prints it again.
     */
    String Titulo="";

    /**
     * Stamp text decoded from Base64, encoded later as the PDF417 image.
     */
    String TED;

    //Esto es para identificar si lo que vamos a imprimir es cedible.
    int DteCedible=0;

    //Datos de pago recibidos desde la web.
    String PagoTarjeta="";
    /**
     * Payment values from the DTE payload. CondPago and PagoTotal are reset on every DTE.
     * PagoTarjeta is overwritten only when the key is present, so otherwise it keeps the previous
     * document's value.
     */
    int CondPago=1;
    String PagoTotal="0";

    /**
     * Formatted text of the deposit report and of the shift close, read by getAsyncEscPosPrinter
     * when Tipo selects them.
     */
    String Depositos;
    String CTurno;
    /**
     * Number of copies for "Cierre" and "Depositos". It comes from "0"."Copias" and falls back to
     * 1 when the key is absent.
     */
    int Copias=1;

    /**
     * All four permission request codes share the value 1.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 1;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 1;
    public static final int PERMISSION_BLUETOOTH_SCAN = 1;

    /**
     * Printer chosen in browseBluetoothDevice. Null stands for the entry "Impresora por Defecto"
     * and is passed as-is to getAsyncEscPosPrinter.
     */
    private BluetoothConnection selectedDevice;
    /**
     * Login base address returned by the service. The sendPost worker thread writes it and the
     * UI-thread callback reads it; the empty string means no usable answer arrived.
     */
    private String serverUrl;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Two different screens are set up from the same layout. With a saved configuration, the
        // WebView and the print buttons are used; without one, only the setup form is wired.
        if(isFilePresent(XMLConfig)){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            LinearLayout PanelXml = findViewById(R.id.PanelXml);
            // The configuration form panel is hidden because the values already exist on disk.
            PanelXml.setVisibility(View.GONE);

            VisorWeb = findViewById(R.id.VisorWeb);
            WebSettings webSettings = VisorWeb.getSettings();
            webSettings.setUserAgentString("App_Ciros");
            // JavaScript must be on for the page to call the "Android" bridge registered below.
            webSettings.setJavaScriptEnabled(true);


            webSettings.setDomStorageEnabled(true);
            // Lets a secure page load resources over plain http as well.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);



            // request for bluetooth permissions on app run. Android S onwards needs BLUETOOTH_CONNECT and BLUETOOTH_SCAN.
            if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH ) != PackageManager.PERMISSION_GRANTED) {
                // The else-if chain requests at most one missing permission per call. The
                // remaining ones are asked for on later calls, because printBluetooth repeats the
                // same chain before each print.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
            }

            VisorWeb.setWebViewClient(new SSLTolerentWebViewClient());
            VisorWeb.setWebChromeClient(new WebChromeClient());

            // Recuperamos los parametros del Xml
            XmlUrl="";
            // Blanks are set first so a tag missing from the file yields empty values instead of
            // null in the login query.
            XmlRut="";
            XmlSuc="";
            XmlCaja="";
            XmlUser="";

            try {


                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

                // Same folder and file that isFilePresent checked and CrearXML writes.
                File path = new File(getExternalCacheDir(), "AppCiros");
                FileInputStream filein = new FileInputStream(path+"/"+XMLConfig);



                // With namespaces off, getName returns each tag exactly as written, which the
                // string cases in the switch depend on.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser take the encoding from the XML declaration.
                parser.setInput(filein, null);

                int eventType = parser.getEventType();

                // Walks every event until the end of the document. For a start tag with a known
                // name, nextText consumes its text; other tags such as "doc" and "Xml" are stepped
                // over. A repeated tag overwrites the earlier value.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        switch (parser.getName()) {
                            case "Url":
                                XmlUrl = parser.nextText();

                                // Shows the URL read from the file as soon as it is parsed.
                                Toast.makeText(MainActivity.this, XmlUrl, Toast.LENGTH_SHORT).show();
                                break;
                            case "Rut":
                                XmlRut = parser.nextText();
                                break;
                            case "Suc":
                                XmlSuc = parser.nextText();
                                break;
                            case "Caja":
                                XmlCaja = parser.nextText();
                                break;
                            case "Usuario":
                                XmlUser = parser.nextText();
                                break;

                        }
                    }
                    eventType = parser.next();

                }
                filein.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));

                Toast.makeText(MainActivity.this,errors.toString(), Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));

                Toast.makeText(MainActivity.this,errors.toString(), Toast.LENGTH_SHORT).show();
            }

            // Recuperamos la url de ingreso
            serverUrl="";

            Toast.makeText(this, "Obteniendo Url de Ingreso...", Toast.LENGTH_SHORT).show();
            // Cargamos la pagina de ingreso cuando el servicio responde (o falla).
            sendPost(XmlRut, new Runnable() {
                @Override
                public void run() {
                    System.out.println(serverUrl);

                    // A non-empty answer from the service replaces the configured address;
                    // "/login.php" is appended to it. Otherwise the Url from the XML file is used
                    // as stored.
                    if(!serverUrl.equals("") && serverUrl!= XmlUrl){
                        XmlUrl=serverUrl+"/login.php";
                    }


                    // Builds the query without URL encoding. Example: address U, Rut "1-9", Suc
                    // "2", Caja "3", user "Isla1" gives U?Rut=1-9&Suc=2&Caja=3&Atendedor=Isla1.
                    url=XmlUrl+"?Rut="+XmlRut+"&Suc="+XmlSuc+"&Caja="+XmlCaja+"&Atendedor="+XmlUser;

                    Toast.makeText(MainActivity.this, url, Toast.LENGTH_SHORT).show();

                    VisorWeb.loadUrl(url);
                    System.out.println(url);
                }
            });

            // WebView calls methods annotated with @JavascriptInterface on its own background
            // thread, not the UI thread. That is why button clicks are posted with runOnUiThread
            // and copies with postDelayed.
            VisorWeb.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void showToast(String toast) throws WriterException, JSONException {
                    // The raw payload is kept in a field because every branch below re-parses it.
                    jsonRecibido=toast;
                    System.out.println(jsonRecibido);

                    try {
                        // The first parse reads only the job kind and the copy count from the
                        // object under key "0".
                        JSONObject jsonObject = new JSONObject(jsonRecibido);
                        Tipo = jsonObject.getJSONObject("0").getString("Tipo");
                        if(jsonObject.getJSONObject("0").has("Copias")){
                            Copias= jsonObject.getJSONObject("0").getInt("Copias");
                        }else{
                            Copias=1;
                        }



                    }catch (JSONException err){
                        err.printStackTrace();
                        // Malformed JSON, or a missing "0" or "Tipo", leaves Tipo empty. No case
                        // matches then, so nothing is printed.
                        Tipo="";
                    }



                    switch (Tipo){
                        case "DTE":

                            //Inicializamos condicion de pago.
                            DteCedible     = 0;
                            CondPago       =  1;
                            PagoTotal        ="0";

                            try {

                                // Documentos
                                // Recuperamos el tipo de Documento
                                JSONObject json = new JSONObject(jsonRecibido);
                                JSONObject json_enc = json.getJSONObject("Encabezado");
                                JSONObject json_doc =json_enc.getJSONObject("IdDoc");;
                                Folio=json_doc.getString("Folio");

                                Tpdoc = json_doc.getString("TipoDTE");
                                // Cargamos el TED dado por el PHP

                                TED= Base64_Decode(json.getJSONObject("0").getString("TED"));

                                Titulo      ="";

                                //Cargamos el ancho del papel para impresión.
                                if(json.getJSONObject("0").has("Papel")){
                                    // The paper width must be set before PrinterDTE runs, because
                                    // PrinterDTE reads the Papel field to choose its column
                                    // widths.
                                    Papel= json.getJSONObject("0").getInt("Papel");
                                }else{
                                    Papel=57;
                                }

                                // Emisor
                                // Recuperamos los datos del Emisor
                                String RznSoc;
                                String RUTEmisor;
                                String GiroEmis;
                                String DirOrigen;
                                String CmnaOrigen;
                                String CiudadOrigen;


                                JSONObject json_emisor =json_enc.getJSONObject("Emisor");

                                // All issuer fields are mandatory. A missing one throws
                                // JSONException, which the catch below reports in a toast, and
                                // nothing is printed.
                                RznSoc      = json_emisor.getString("RznSoc");
                                RUTEmisor   = json_emisor.getString("RUTEmisor");
                                GiroEmis    = json_emisor.getString("GiroEmis");
                                DirOrigen   = json_emisor.getString("DirOrigen");
                                CmnaOrigen  = json_emisor.getString("CmnaOrigen");
                                CiudadOrigen= json_emisor.getString("CiudadOrigen");


                                // PrinterDTE reads these by position: 0 name, 1 RUT, 2 line of
                                // business, 3 address, 4 commune, 5 city.
                                String[] Emisor= {RznSoc,RUTEmisor,GiroEmis,DirOrigen,CmnaOrigen,CiudadOrigen};

                                // Receptor
                                String RznSocr;
                                String RUTRecep;
                                String GiroRecep;
                                String DirRecep;
                                String CmnaRecep;
                                String CiudadRecep;
                                // Cabecera
                                JSONObject json_receptor = json_enc.getJSONObject("Receptor");

                                // Every receiver field is optional and defaults to an empty
                                // string, so the receiver block prints blank lines rather than
                                // failing.
                                RznSocr = json_receptor.has("RznSocRecep") ? json_receptor.getString("RznSocRecep"):"";
                                RUTRecep = json_receptor.has("RUTRecep") ? json_receptor.getString("RUTRecep")     :"";
                                GiroRecep = json_receptor.has("GiroRecep") ? json_receptor.getString("GiroRecep"): "";
                                DirRecep = json_receptor.has("DirRecep") ? json_receptor.getString("DirRecep")  :"";
                                CmnaRecep = json_receptor.has("CmnaRecep") ? json_receptor.getString("CmnaRecep"):"";
                                CiudadRecep = json_receptor.has("CiudadRecep") ? json_receptor.getString("CiudadRecep"):"";



                                // Index 1, the receiver RUT, decides in PrinterDTE whether the
                                // receiver block is printed at all.
                                String [] Receptor = {RznSocr,RUTRecep,GiroRecep,DirRecep,CmnaRecep,CiudadRecep} ;


                                String FchEmis;
                                String Isla;
                                String Fpago;
                                String Formapago;
                                String Patente ;
                                String Buses   ;
                                String propietario ;
                                String vehiculo  ;
                                String obs  ;
                                String neto  ;

                               //Recuperamos la fecha de emisión
                                FchEmis= json.getJSONObject("0").has("HoraEmi")? json.getJSONObject("0").getString("HoraEmi"):"";

                                //Recuperamos el numero de Isla.
                                Isla=json.getJSONObject("0").has("Isla")? json.getJSONObject("0").getString("Isla"):"";

                                // tipo de pago
                                Fpago=json.getJSONObject("0").has("Fpago")? json.getJSONObject("0").getString("Fpago"):"";
                                Formapago=json.getJSONObject("0").has("Formapago")? json.getJSONObject("0").getString("Formapago"):"";

                                // recuperamos la patente
                                Patente=json.getJSONObject("0").has("Patente")? json.getJSONObject("0").getString("Patente"):"";

                                //Recuperamos la info de buses. (Nro Bus, propietario, nro vehiculo,obs)
                                Buses=json.getJSONObject("0").has("BUSES")? json.getJSONObject("0").getString("BUSES"):"0";
                                propietario=json.getJSONObject("0").has("Propietario")? json.getJSONObject("0").getString("Propietario"):"";
                                vehiculo=json.getJSONObject("0").has("NroVehiculo")? json.getJSONObject("0").getString("NroVehiculo"):"";
                                obs=json.getJSONObject("0").has("Obs")? json.getJSONObject("0").getString("Obs"):"";

                                //Recuperamos el neto del comprobante.
                                neto=json.getJSONObject("0").has("NetoBoleta")? json.getJSONObject("0").getString("NetoBoleta"):"0";

                                //Recuperamos loas datos de la variable Pago Tarjeta
                                if(json.getJSONObject("0").has("PagoTarjeta")){
                                    PagoTarjeta=json.getJSONObject("0").getString("PagoTarjeta");
                                }
                                if(json.getJSONObject("0").has("Total")){
                                    PagoTotal=json.getJSONObject("0").getString("Total");
                                }

                                // The order must match the index legend in PrinterDTE: 0 date, 1
                                // till, 2 payment condition, 3 payment form, 4 plate, 5 buses, 6
                                // owner, 7 vehicle, 8 remarks, 9 net flag.
                                String [] E_Ref = {FchEmis,Isla,Fpago,Formapago,Patente,Buses,propietario,vehiculo,obs,neto};






                                // An empty array when the key is absent makes PrinterDTE skip the
                                // references section through its length check.
                                JSONArray jsonObject_ref= new JSONArray();

                                if(json.has("Referencia")){
                                    jsonObject_ref = json.getJSONArray("Referencia");
                                }



                                // Detalle is mandatory; its absence aborts the print through the
                                // JSONException catch.
                                JSONArray jsonObject_det = json.getJSONArray("Detalle");

                                //Si el mandante existe en el json se envia.
                                String mandante="";
                                if(json.getJSONObject("0").has("NombreMandante")){
                                   System.out.println("Mandante."+ json.getJSONObject("0").getString("NombreMandante"));
                                   mandante=json.getJSONObject("0").getString("NombreMandante");

                                }


                                // Empty by default; each element needs an "Odometro" key when
                                // present.
                                JSONArray odometro=new JSONArray();

                                if(json.has("DatosOdometro")){
                                    odometro = json.getJSONArray("DatosOdometro");
                                }



                                // PrinterDTE returns the full body, from the title down to the
                                // totals. The stamp image and footer are added later in
                                // getAsyncEscPosPrinter.
                                Titulo =  PrinterDTE(Folio,Tpdoc, Emisor,Receptor,E_Ref,jsonObject_ref,jsonObject_det,json_enc.getJSONObject("Totales"),mandante,odometro);

                                //Recuperamos la info de la resolución SII y la fecha para el footer de la impresion.
                               if(json.getJSONObject("0").has("FchResol")){
                                    FchResol=json.getJSONObject("0").getString("FchResol");
                                }else{
                                    FchResol="";
                                }
                                if(json.getJSONObject("0").has("NroResol")){
                                    NroResol=json.getJSONObject("0").getString("NroResol");
                                }else{
                                    NroResol="";
                                }

                                //Por ultimo llamamos a la impresora para imprimir.
                                Button BtnPrinter = findViewById(R.id.BtnPrinter);

                                // The click must run on the UI thread. The button is hidden, but
                                // performClick still invokes its listener, which calls
                                // printBluetooth.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BtnPrinter.performClick();
                                    }
                                });



                            } catch (JSONException | NumberFormatException err){
                                err.printStackTrace();
                                Toast.makeText(MainActivity.this, "No se pudo imprimir el documento: "+err.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "Cierre":

                            int f=0;
                            try {
                                // Each pass rebuilds the same close text into CTurno and schedules
                                // one print. With Copias 3, the prints are posted at 0, 5000 and
                                // 10000 ms.
                                while (f<Copias){
                                    Toast.makeText(MainActivity.this, "Imprimiendo Cierre - Copia: "+(f+1), Toast.LENGTH_SHORT).show();
                                    // Documentos
                                    // Recuperamos el tipo de Documento
                                    JSONObject json = new JSONObject(jsonRecibido);

                                    System.out.println("Es cierre true");
                                    System.out.println(json);

                                    //Cargamos el ancho del papel para impresión.
                                    if(json.getJSONObject("0").has("Papel")){
                                        // The width is read each pass, before CierreTurno, which
                                        // chooses its column formats from Papel.
                                        Papel= json.getJSONObject("0").getInt("Papel");
                                    }else{
                                        Papel=57;
                                    }

                                    // CierreTurno needs many keys. A missing one throws, ending
                                    // the loop, but copies already scheduled still print the last
                                    // CTurno value.
                                    CTurno=CierreTurno(json);
                                    // Cada copia sale 5 segundos despues de la anterior.
                                    VisorWeb.postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                printBluetooth();
                                            } catch (WriterException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, f*5000L);
                                    f++;
                                }

                            } catch (JSONException err) {
                                err.printStackTrace();
                            }
                            break;
                        case "Depositos":
                            Toast.makeText(MainActivity.this, Tipo, Toast.LENGTH_SHORT).show();
                            int j=0;
                            // Works like the close loop, except that the try sits inside the loop.
                            // A failing pass is logged and the next copy is still attempted.
                            while (j<Copias){
                                Toast.makeText(MainActivity.this, "Imprimiendo Depositos - Copia: "+(j+1), Toast.LENGTH_SHORT).show();
                                try {
                                    // Documentos
                                    // Recuperamos el tipo de Documento
                                    JSONObject json = new JSONObject(jsonRecibido);
                                    //Cargamos el ancho del papel para impresión.
                                    if(json.getJSONObject("0").has("Papel")){
                                        Papel= json.getJSONObject("0").getInt("Papel");
                                    }else{
                                        Papel=57;
                                    }


                                    // Deposito throws on any missing key, so that pass schedules
                                    // no print.
                                    Depositos = Deposito(json);
                                    // Cada copia sale 5 segundos despues de la anterior.
                                    VisorWeb.postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                printBluetooth();
                                            } catch (WriterException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, j*5000L);

                                } catch (JSONException err){
                                    err.printStackTrace();
                                }
                                j++;
                            }
                            break;
                        case "Cedible":
                            // Sets the flag and re-prints the previously built Titulo, TED and
                            // footer with the signature block added. The flag stays 1 until the
                            // next DTE payload resets it.
                            DteCedible=1;
                            Button BtnCedible = findViewById(R.id.BtnCedible);

                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BtnCedible.performClick();
                                }
                            });
                            break;
                    }



                }
            }, "Android"); //Interfaz expuesta a la pagina web con el nombre "Android".

            // The buttons act as print triggers for the bridge and stay hidden. Each listener
            // calls printBluetooth, or the cedible variant, then hides its control.
            LinearLayout PanelButton=findViewById(R.id.PanelButton);
            Button BtnPrinter = findViewById(R.id.BtnPrinter);
            BtnPrinter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Aqui llamamos a la var de impresion pasandole el parametro:

                    try {
                        printBluetooth();
                         PanelButton.setVisibility(View.GONE);

                    } catch (WriterException e) {
                        // A barcode encoding failure is written to log.txt in the app folder,
                        // replacing any earlier log.
                        writeFileOnExternalCache("log.txt","Error 2: "+e.getClass().getName()+" - "+e.getMessage()+ " - " + e.getCause());
                        e.printStackTrace();
                    }




                }
            });

            PanelButton.setVisibility(View.GONE);


            // Boton del Cedible
            Button BtnCedible = findViewById(R.id.BtnCedible);
            BtnCedible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Aqui llamamos a la var de impresion pasandole el parametro:

                    try {

                        Toast.makeText(MainActivity.this, "LLamamos al cedible", Toast.LENGTH_SHORT).show();
                        printBluetoothCedible();
                        BtnCedible.setVisibility(View.GONE);

                    } catch (WriterException e) {
                        e.printStackTrace();
                    }



                }
            });

            // Hidden at start; only the bridge's performClick reaches it.
            BtnCedible.setVisibility(View.GONE);



            Button BtnCierre = findViewById(R.id.BtnCierre);
            BtnCierre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Aqui llamamos a la var de impresion pasandole el parametro:

                    try {
                        printBluetooth();
                        BtnCierre.setVisibility(View.GONE);

                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The close button starts hidden; its listener prints whatever CTurno and the other
            // shared fields currently hold.
            BtnCierre.setVisibility(View.GONE);

            // Boton del Deposito
            Button BtnDeposito = findViewById(R.id.BtnDeposito);
            BtnDeposito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Aqui llamamos a la var de impresion pasandole el parametro:

                    try {

                        printBluetooth();
                        BtnDeposito.setVisibility(View.GONE);

                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The deposit button starts hidden, like the others.
            BtnDeposito.setVisibility(View.GONE);
        }else{
            // Without a configuration, the WebView is made invisible and only the setup form is
            // usable. No bridge or print buttons are wired in this branch.
            Toast.makeText(MainActivity.this, "No Existe Archivo", Toast.LENGTH_SHORT).show();

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            VisorWeb = findViewById(R.id.VisorWeb);
            VisorWeb.setVisibility(View.INVISIBLE);
            LinearLayout PanelButton=findViewById(R.id.PanelButton);
            PanelButton.setVisibility(View.GONE);

            Button BtnGuardar=findViewById(R.id.Btn_Guardar);
            BtnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Capturamos los datos.
                    EditText TxtUrl  = findViewById(R.id.TxtUrl);
                    // The typed values are written as entered, with no validation.
                    String Url       = TxtUrl.getText().toString();
                    EditText TxtRut  = findViewById(R.id.TxtRut);
                    String Rut       = TxtRut.getText().toString();
                    EditText TxtSuc  = findViewById(R.id.TxtSuc);
                    String Suc       = TxtSuc.getText().toString();
                    EditText TxtCaja = findViewById(R.id.TxtCaja);
                    String Caja      = TxtCaja.getText().toString();
                    EditText TxtUser = findViewById(R.id.TxtUser);
                    String User      = TxtUser.getText().toString();

                    // CrearXML writes the file and then ends the process after scheduling a
                    // restart, so the toast after it may not be seen.
                    CrearXML(Url,Rut,Suc,Caja,User,XMLConfig);
                    Toast.makeText(MainActivity.this, "Guardado", Toast.LENGTH_SHORT).show();

                }
            });

        }





    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history. Only when there is no page to go back to does it close
        // the activity; either way the key is consumed.
        WebView webview = findViewById(R.id.VisorWeb);
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)){

            if (webview.canGoBack()){
                webview.goBack();
            }
            else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Menu para elegir la impresora Bluetooth.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The only handled menu entry opens the printer chooser; other items go to the default
        // handling.
        if (item.getItemId() == R.id.MenuImpresora) {
            browseBluetoothDevice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    public void browseBluetoothDevice() {
        // The library lists Bluetooth printer connections. A null list shows no dialog at all, and
        // the current selection is kept.
        final BluetoothConnection[] bluetoothDevicesList = (new BluetoothPrintersConnections()).getList();

        if (bluetoothDevicesList != null) {
            // Slot 0 is reserved for the default entry, so device names are shifted one place.
            // With devices A and B, items become the default entry, A and B.
            final String[] items = new String[bluetoothDevicesList.length + 1];
            items[0] = "Impresora por Defecto";
            int i = 0;
            for (BluetoothConnection device : bluetoothDevicesList) {
                items[++i] = device.getDevice().getName();
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setTitle("Selección de Impresora Bluetooth");
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Converts the tapped position back to a device index. Position 0 gives -1,
                    // meaning default (null); position 2 gives bluetoothDevicesList[1].
                    int index = i - 1;
                    if (index == -1) {
                        selectedDevice = null;
                    } else {
                        selectedDevice = bluetoothDevicesList[index];
                    }
                }
            });

            AlertDialog alert = alertDialog.create();
            // Touching outside does not close the dialog. Back can still cancel it, leaving
            // selectedDevice unchanged.
            alert.setCanceledOnTouchOutside(false);
            alert.show();


        }
    }



    public void printBluetooth() throws  WriterException{
        // If any required permission is missing, it is requested and the method returns without
        // printing. A print happens only on a call where every check in the chain passes.
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
        } else {
            // Builds the job from the shared fields and hands it, together with the chosen
            // connection, to the background print task.
            new AsyncBluetoothEscPosPrint(this).execute(this.getAsyncEscPosPrinter(selectedDevice));
        }
    }

    /**
     * Identical to printBluetooth. The cedible output comes from the DteCedible field read in
     * getAsyncEscPosPrinter, not from this method.
     */
    public void printBluetoothCedible() throws  WriterException{
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
        } else {
            new AsyncBluetoothEscPosPrint(this).execute(this.getAsyncEscPosPrinter(selectedDevice));
        }
    }

    /*
    * Asynchronous printing
    */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection) throws WriterException {



        // Collects the markup for the library's text parser, where [C] and [L] select alignment
        // and <img> embeds a picture.
        String Texto    ="";
        String Linea = "================================";
        String FormatLinea="%-32s";
        // Only 57 and 80 change the settings. The 80 mm case also switches the separator and
        // padding to 48 columns.
        switch (Papel){
            case 57:
                Width   =48;
                Characters=32;
                break;
            case 80:
                Width=78;
                Characters=62;
                Linea = "================================================";
                FormatLinea="%-48s";
                break;
        }

        // 203 is the printer resolution in dpi, given with the printable width in millimetres and
        // the characters per line.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, Width, Characters);

        // The default branch serves DTE, Cedible and any other kind. It relies on Titulo and TED
        // from the last DTE payload.
        switch (Tipo){
            default:
                // DTE y Cedible
                Bitmap timbre= generatePDF417(TED);
                Texto=Titulo;
                // Adds receiver signature lines, a CEDIBLE heading and acknowledgement text. Each
                // label/blank pair fills exactly one row: 20 + 28 = 48 columns on 80 mm paper and
                // 10 + 22 = 32 on 57 mm paper.
                if(DteCedible==1){
                    if(Papel==80){
                        Texto+=  (String.format("%-20s","NOMBRE :")+String.format("%-28s","__________________________")+String.format("%-20s","RUT :")+String.format("%-28s","__________________________")+String.format("%-20s","FECHA :")+String.format("%-28s","__________________________")+String.format("%-20s","FIRMA :")+String.format("%-28s","__________________________")+Linea+String.format(FormatLinea,"    CEDIBLE")+"'El acuse de recibo que se declara en este acto, de acuerdo a lo dispuesto en la letra b) del Art. 4, y la letra c) del Art. 5 de la Ley 19.983, acredita que la entrega de mercaderias o servicio(s) prestado(s) ha(n) sido recibido(s)'\n"+Linea+"\n");
                    }else{
                        Texto+=  (String.format("%-10s","NOMBRE :")+String.format("%-22s","____________________")+String.format("%-10s","RUT :")+String.format("%-22s","____________________")+String.format("%-10s","FECHA :")+String.format("%-22s","____________________")+String.format("%-10s","FIRMA :")+String.format("%-22s","____________________")+Linea+String.format(FormatLinea,"    CEDIBLE")+"'El acuse de recibo que se declara en este acto, de acuerdo a lo dispuesto en la letra b) del Art. 4, y la letra c) del Art. 5 de la Ley 19.983, acredita que la entrega de mercaderias o servicio(s) prestado(s) ha(n) sido recibido(s)'\n"+Linea+"\n");
                    }
                    Texto+=  (String.format(FormatLinea,Linea));
                }
                Texto+= "\n";

                // Centers the stamp image, converted to hex for the parser, and follows it with
                // the resolution footer. The 57 mm variant ends every padded line with a newline;
                // the 80 mm one adds newlines only after the blank lines.
                if(Papel==80){
                    Texto+= "[C]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, timbre)+"</img>\n"+
                            String.format(FormatLinea,"              Timbre Electronico SII") +
                            String.format(FormatLinea,"             Resolucion "+NroResol+" de "+FchResol) +
                            String.format(FormatLinea,"           Verifique documento: www.sii.cl")+
                            String.format(FormatLinea,"   ") +"\n" +
                            String.format(FormatLinea,"   ") +"\n"+
                            "[L]\n";
                }else{
                    Texto+= "[C]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, timbre)+"</img>\n"+
                            String.format(FormatLinea,"    Timbre Electronico SII") +"\n"+
                            String.format(FormatLinea,"   Resolucion "+NroResol+" de "+FchResol) +"\n"+
                            String.format(FormatLinea," Verifique documento: www.sii.cl") +"\n"+
                            String.format(FormatLinea,"   ") +"\n"+
                            String.format(FormatLinea,"   ") +"\n"+
                            "[L]\n";
                }
                break;
            case "Depositos":
                // The deposit and close texts are centered as one block and alignment is reset to
                // left afterwards.
                Texto="[C]"+   Depositos+"[L]\n";
                break;
            case "Cierre":
                Texto="[C]"+   CTurno+"[L]\n";
                break;
        }

        // The full markup is logged, including the image hex for documents.
        Log.i(MainActivity.class.getSimpleName(), "getAsyncEscPosPrinter() " + Texto);
        // setTextToPrint stores the text on the same printer object and returns it for the print
        // task.
        return printer.setTextToPrint(Texto);
    }

    /*
      Generador del codigo PDF417 del timbre
    */
    public Bitmap generatePDF417(String str) throws WriterException {
        Writer writer = new PDF417Writer();
        Map<EncodeHintType, Object> hintsMap = new HashMap<>();
        // Bounds passed to ZXing as min columns 1, max columns 10, min rows 1, max rows 150. The
        // encoder picks a symbol shape within these limits.
        Dimensions dimensions = new Dimensions(1,10,1,150);

        hintsMap.put(EncodeHintType.PDF417_DIMENSIONS,dimensions);
        // Text is encoded as UTF-8 bytes in byte compaction with error correction level 5, so the
        // Cp437-decoded stamp characters are re-encoded as UTF-8.
        hintsMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hintsMap.put(EncodeHintType.ERROR_CORRECTION, "5");
        hintsMap.put(EncodeHintType.PDF417_COMPACTION, Compaction.BYTE);

        // The requested 1600x1200 size is only a hint. The code therefore takes the real
        // dimensions from the returned matrix.
        BitMatrix matrix = writer.encode(str, BarcodeFormat.PDF_417, 1600, 1200, hintsMap);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Fills a row-major pixel array. With width 400, the module at x 3, y 2 lands at index
        // 2*400+3 = 803.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int y=0;y<bitmap.getHeight();y++){
            int offset = y * bitmap.getWidth();
            for (int x=0;x<bitmap.getWidth();x++){
                pixels[offset+x] = matrix.get(x,y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap.setPixels(pixels,0 ,width , 0, 0 ,width,height);

        Matrix matrix1 = new Matrix();

        // Non-empty data is rotated 90 degrees and then scaled. A 400x100 bitmap becomes 100x400
        // after rotating and about 130x256 after the 1.30 by 0.64 scale.
        if(!str.equals("")){
            matrix1.postRotate(90);
        }
        matrix1.postScale(1.30f, 0.64f);
        // The bitmap is redrawn through the matrix with filtering enabled, which smooths the
        // scaled edges.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);
    }

    //Mi formateador.
    public String PrinterDTE(String Folio,String Tipodoc, String[] Emisor,String[] Receptor,String[] E_Ref, JSONArray Referencia,JSONArray Detalle,JSONObject Totales,String Mandante, JSONArray Odometro) throws JSONException {
        //Folio  Documento
        //Tipodoc    Tipo de Documento
        //Emisor     Datos del Emisor
        //Receptor   Datos del Receptor
        //Extra      0 =Fecha
        //           1 =Isla
        //           2 =Fpago
        //           3 =Formapago
        //           4 =Patente
        //           5 =Buses
        //           6 =Propietario
        //           7 =Vehiculo
        //           8 =Obs
        //           9 =Neto Boleta
        //Referencia Datos del Array Referencia
        //Detalle    Datos del Array Detalles
        //Totales    Datos de los Tontales
        String Linea= "================================";
        // Starts with the 57 mm layout, which is also used for any Papel value other than 57 or
        // 80.
        String FormatLinea="%-32s";
        String TipoImp;
        String MontImp;
        String Titulo="";

        // Width for right-aligning the title text. Example: "FACTURA ELECTRONICA" (19 chars) in
        // %24s gets 5 leading spaces and is then padded to the 32-column line.
        int  PosLinea=24;

        switch (Papel){
            case 57:
                FormatLinea="%-32s";
                Linea= "================================";
                break;
            case 80:
                FormatLinea="%-48s";
                Linea= "================================================";
                break;
        }

        // Only types 33, 34, 39, 41 and 52 get a title. Any other type leaves it empty, and the
        // body starts at the separator.
        switch (Tipodoc){
            case "33":
                if(Papel==80){
                    PosLinea=32;
                }
                // Facturas and guías show separator, bold title and folio. Example: folio "125"
                // gives "NRO 125", right-aligned in %24s to 24 chars. The %22s leaves that
                // unchanged, since it never shortens, and the line is then padded to 32.
                Titulo      =(String.format(FormatLinea,Linea)+

                        "[C]<font size='normal'><b>"+

                        String.format(FormatLinea,String.format("%"+PosLinea+"s","FACTURA ELECTRONICA"))+

                        "</b></font>"+String.format(FormatLinea,String.format("%22s",String.format("%"+PosLinea+"s","NRO "+Folio)))+"\n"); //Ok
                break;
            case "34":
                if(Papel==80){
                    PosLinea=32;
                }
                Titulo      =(String.format(FormatLinea,Linea)+

                        "[C]<font size='normal'><b>"+

                        String.format(FormatLinea,String.format("%"+PosLinea+"s","FACTURA ELECTRONICA EXENTA"))+

                        "</b></font>\n"+String.format(FormatLinea,String.format("%22s",String.format("%"+PosLinea+"s","NRO "+Folio)))+"\n"); //Ok
                break;
            case "39":
                if(Papel==80){
                    PosLinea=27;
                }
                // Boletas carry no folio in the title. Their number is added further down by the
                // checks on Tpdoc 39 and 41.
                Titulo      ="[C]<font size='normal'><b>"+

                        String.format(FormatLinea,String.format("%"+(PosLinea)+"s","BOLETA ELECTRONICA"))+

                        "</b></font>\n"; //Ok
                break;
            case "41":
                if(Papel==80){
                    PosLinea=27;
                }
                Titulo      ="[C]<font size='normal'><b>"+

                        String.format(FormatLinea,String.format("%"+PosLinea+"s","BOLETA ELECTRONICA EXENTA"))+

                        "</b></font>\n"; //Ok
                break;
            case "52":
                if(Papel==80){
                    PosLinea=32;
                }
                Titulo      =(String.format(FormatLinea,Linea)+

                        "[C]<font size='normal'><b>"+

                        String.format(FormatLinea,String.format("%"+PosLinea+"s","GUIA DE DESPACHO"))+

                        "</b></font>\n"+String.format(FormatLinea,String.format("%22s",String.format("%"+PosLinea+"s","NRO "+Folio)))+"\n"); //Ok
                break;

        }


        String Cabecera = Titulo + String.format(FormatLinea,Linea) ;    //  Titulo



        //Cuerpo del documento
        // Cabecera del Emisor.
        String Emis  =  Cabecera + String.format(FormatLinea,Emisor[0]) +"\n"+
                String.format(FormatLinea,Emisor[1])      +
                String.format(FormatLinea,Emisor[2])      +
                String.format(FormatLinea,Emisor[3]+", "+Emisor[4]+","+Emisor[5])    +"\n"+
                String.format(FormatLinea,Linea);

        // Cabecera del Receptor.
        String Receptor_Str   = Emis ;

        // The receiver block is omitted only when the RUT equals the string in this condition. A
        // missing RUT is empty, not that string, so the block then prints with blank lines.
        if(!Receptor[1].equals("66666666-6")){
            Receptor_Str += String.format(FormatLinea,Receptor[0]) +"\n"+
                    String.format(FormatLinea,Receptor[1])      +
                    String.format(FormatLinea,Receptor[2])      +
                    String.format(FormatLinea,Receptor[3]+", "+Receptor[4]+","+Receptor[5])    +"\n"+
                    String.format(FormatLinea,Linea);
        }



        // Datos Extras
        //Cabecera del Documento
        //Extra 0 =Fecha
        //      1 =Isla
        //      2 =Fpago
        //      3 =Formapago
        //      4 =Patente
        //      5 =Buses
        //      6 =Propietario
        //      7 =Vehiculo
        //      8 =Obs
        //      9 =Neto Boleta

        if(TextUtils.isEmpty(E_Ref[0]) || E_Ref[0]==null){
            E_Ref[0]="";
        }

        if(TextUtils.isEmpty(E_Ref[1]) || E_Ref[1]==null){
            E_Ref[1]="";
        }
        if(TextUtils.isEmpty(E_Ref[2]) || E_Ref[2]==null){
            E_Ref[2]="";
        }
        if(TextUtils.isEmpty(E_Ref[3]) || E_Ref[3]==null){
            E_Ref[3]="";
        }

        // Uses the Tpdoc field rather than the Tipodoc parameter; the bridge sets both from the
        // same TipoDTE.
        if((Tpdoc.equals("39"))){
            Receptor_Str+=   String.format(FormatLinea,"BOLETA ELECTRONICA NRO "+Folio);
        }

        if((Tpdoc.equals("41"))){
            Receptor_Str+=   String.format(FormatLinea,"BOLETA ELEC. EXENTA NRO "+Folio);
        }


        Receptor_Str +=  String.format(FormatLinea,"FECHA: "+E_Ref[0]);

        // The till line is padded to 45 columns on 80 mm paper. On 57 mm paper it is padded to 29
        // when the Android release string is exactly "13" and to 33 otherwise.
        if(Papel==80){
            Receptor_Str+=  String.format("%-45s","CAJA:"+E_Ref[1]);
        }else{
            if(Build.VERSION.RELEASE.equals("13")){
                Receptor_Str+= String.format("%-29s","CAJA:"+E_Ref[1]);
            }else{
                Receptor_Str+= String.format("%-33s","CAJA:"+E_Ref[1]);
            }

        }


        Receptor_Str+= String.format(FormatLinea,"C. PAGO: "+E_Ref[2]) ;

        Receptor_Str+=  String.format(FormatLinea,"F. PAGO: "+E_Ref[3]) ;

        // Owner and vehicle lines print only when the buses flag is "1".
        if(E_Ref[5].equals("1")){
            Receptor_Str+=  String.format(FormatLinea,"PROPIETARIO: "+E_Ref[6]) ;
            Receptor_Str+=  String.format(FormatLinea,"NRO VEHICULO:: "+E_Ref[7]) ;
        }

        // Plate and remarks lines appear only when non-empty.
        if(!E_Ref[4].equals("")) {
            Receptor_Str+=String.format(FormatLinea,"PATENTE: "+E_Ref[4]) ;
        }

        if(!E_Ref[8].equals("")) {
            Receptor_Str+=   String.format(FormatLinea,"OBS: "+E_Ref[8]);
        }

        // One line per odometer entry. An element without "Odometro" throws and aborts the whole
        // document.
        if(Odometro.length()>0){
            for(int i=0; i<Odometro.length(); i++){
                Receptor_Str+=   String.format(FormatLinea,"ODOMETRO: "+Odometro.getJSONObject(i).get("Odometro").toString());
            }
        }

        Receptor_Str+=  String.format(FormatLinea,Linea) ;

        // The principal's name is printed under its heading when the payload supplied one.
        if(!Mandante.isEmpty()) {
            Receptor_Str +=  String.format(FormatLinea,"POR CUENTA DEL MANDANTE: ") +
                    String.format(FormatLinea,Mandante)       +"\n"+
                    String.format(FormatLinea,Linea);
        }

        // Each reference is the SetReferencia label, a space and the folio right-aligned in 10
        // (15) columns, padded to 20 (30), then the date. Example, 57 mm: type "33", folio "98"
        // gives "FAC" plus "        98", 14 chars padded to 20.
        if(Referencia.length()> 0){
            Receptor_Str += "Referencias: \n";

            for(int i=0; i<Referencia.length(); i++){
                JSONObject jReferencia = Referencia.getJSONObject(i);
                if(Papel==80){
                    Receptor_Str += String.format("%-30s",SetReferencia(jReferencia.get("TpoDocRef").toString())+" "+String.format("%15s",""+jReferencia.get("FolioRef").toString()))+
                            jReferencia.get("FchRef").toString()    +"\n" ;
                }else{
                    Receptor_Str += String.format("%-20s",SetReferencia(jReferencia.get("TpoDocRef").toString())+" "+String.format("%10s",""+jReferencia.get("FolioRef").toString()))+
                            jReferencia.get("FchRef").toString()    +"\n" ;
                }
            }// fin for
            Receptor_Str+=String.format(FormatLinea,Linea);
        }// Fin Referencia.

        // Datos del detalle

        String Datos_det;
        // The header columns match the item lines: 20 + 1 + 11 = 32 on 57 mm paper and 30 + 1 + 17
        // = 48 on 80 mm paper.
        if(Papel==80){
            Datos_det = Receptor_Str + String.format("%-30s","DETALLE")+" "+String.format("%17s","TOTAL")+"\n";
        }else{
            Datos_det = Receptor_Str + String.format("%-20s","DETALLE")+" "+String.format("%11s","TOTAL")+"\n";
        }
        Datos_det = Datos_det+String.format(FormatLinea,Linea);

        // Este me sirve para partirme el mumero en miles y separarlo por ka simbología del lenjuaje.
        DecimalFormat decimalFormat1 = new DecimalFormat("#,###.#####", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        DecimalFormat decimalFormat2 = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.GERMANY));

        // Recorremos el detalle.
        for(int i=0; i<Detalle.length(); i++){
            JSONObject jdetalle = Detalle.getJSONObject(i);
            // Documents other than boletas take the unit price from PrecioPublico, boletas from
            // PrcItem. MontoItem must be an integer string. Example, 57 mm: DIESEL, 15000, 12.5,
            // 1200 gives "DIESEL" padded to 20, " ", "$ 15.000" right-aligned in 11, then "
            // (12,5*1.200) ".
            if(!(Tpdoc.equals("39")) && !(Tpdoc.equals("41"))){
                if(Papel==80){
                    Datos_det+=  String.format("%-30s",jdetalle.get("NmbItem")) + " " + String.format("%17s","$ "+decimalFormat2.format(Integer.parseInt(jdetalle.get("MontoItem").toString()))) + " (" + decimalFormat1.format(Double.parseDouble(jdetalle.get("QtyItem").toString())) + "*" +decimalFormat1.format(Double.parseDouble(jdetalle.get("PrecioPublico").toString())) +") "  +"\n" ;
                }else{
                    Datos_det+=  String.format("%-20s",jdetalle.get("NmbItem")) + " " + String.format("%11s","$ "+decimalFormat2.format(Integer.parseInt(jdetalle.get("MontoItem").toString()))) + " (" + decimalFormat1.format(Double.parseDouble(jdetalle.get("QtyItem").toString())) + "*" +decimalFormat1.format(Double.parseDouble(jdetalle.get("PrecioPublico").toString())) +") "  +"\n" ;
                }
            }else{
                if(Papel==80){
                    Datos_det+=  String.format("%-30s",jdetalle.get("NmbItem")) + " " + String.format("%17s","$ "+decimalFormat2.format(Integer.parseInt(jdetalle.get("MontoItem").toString()))) + " (" + decimalFormat1.format(Double.parseDouble(jdetalle.get("QtyItem").toString())) + "*" +decimalFormat1.format(Double.parseDouble(jdetalle.get("PrcItem").toString())) +") "  +"\n" ;
                }else{
                    Datos_det+=  String.format("%-20s",jdetalle.get("NmbItem")) + " " + String.format("%11s","$ "+decimalFormat2.format(Integer.parseInt(jdetalle.get("MontoItem").toString()))) + " (" + decimalFormat1.format(Double.parseDouble(jdetalle.get("QtyItem").toString())) + "*" +decimalFormat1.format(Double.parseDouble(jdetalle.get("PrcItem").toString())) +") "  +"\n" ;
                }

            }
        }

        Datos_det = Datos_det + String.format(FormatLinea,Linea);

        String Iva;


        // Exempt types 41 and 34 use an IVA of "0" and need no IVA key. Every other type must
        // carry Totales.IVA.
        if  ((Tpdoc.equals("41") || Tpdoc.equals("34"))) {
            Iva = "0";
        }else {
            Iva = Totales.getString("IVA");
        }

        // MntTotal is required and must parse as an integer when the total line is formatted.
        String TotalF = Totales.getString("MntTotal");
        // Este me sirve para partirme el mumero en miles y separarlo por ka simbología del lenjuaje.
        DecimalFormat decimalFormat = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        // Anything that is not a boleta (39 or 41) takes the default branch.
        switch(Tipodoc){
            default:
                // Cuando es factura u otro documento que no es boleta.
                if(Totales != null && Totales.has("ImptoReten")){
                    JSONArray Imp = Totales.getJSONArray("ImptoReten");
                    for(int i=0; i<Imp.length(); i++){
                        JSONObject Datos_Imt = Imp.getJSONObject(i);
                        MontImp =Datos_Imt.get("MontoImp").toString();
                        TipoImp = Datos_Imt.get("TipoImp").toString();
                    }
                }
                // Neto
                int AddNeto = Totales.getInt("MntNeto");
                // si el docuemnto no es Factura exenta le sumo el neto.
                if(!(Tpdoc.equals("34"))){
                    if(Papel==80){
                        Datos_det+= String.format("%-30s","NETO")+" "+String.format("%17s","$ "+decimalFormat.format(AddNeto));
                        Datos_det+= String.format("%-30s","IVA")+" "+String.format("%17s","$ "+decimalFormat.format(Integer.parseInt(Iva)));
                    }else{
                        Datos_det+= String.format("%-20s","NETO")+" "+String.format("%11s","$ "+decimalFormat.format(AddNeto));
                        Datos_det+= String.format("%-20s","IVA")+" "+String.format("%11s","$ "+decimalFormat.format(Integer.parseInt(Iva)));
                    }
                }
                // Prints one line per retained tax, labelled with its TipoImp code and showing
                // MontoImp with thousands separators.
                if(Totales != null && Totales.has("ImptoReten")){
                    JSONArray Imp = Totales.getJSONArray("ImptoReten");
                    for(int i=0; i<Imp.length(); i++) {
                        JSONObject Datos_Imt = Imp.getJSONObject(i);
                        if(Papel==80){
                            Datos_det+= String.format("%-30s","IMP ("+Datos_Imt.get("TipoImp")+")")+" "+String.format("%17s","$ "+decimalFormat.format(Integer.parseInt(Datos_Imt.get("MontoImp").toString())));
                        }else{
                            Datos_det+= String.format("%-20s","IMP ("+Datos_Imt.get("TipoImp")+")")+" "+String.format("%11s","$ "+decimalFormat.format(Integer.parseInt(Datos_Imt.get("MontoImp").toString())));
                        }
                    }

                }
                // The total line ends the breakdown. Example: MntTotal "119000" prints "$
                // 119.000".
                if(Papel==80){
                    Datos_det+= String.format("%-30s","TOTAL")+" "+String.format("%17s","$ "+decimalFormat.format(Integer.parseInt(TotalF)))+"\n";
                }else{
                    Datos_det+= String.format("%-20s","TOTAL")+" "+String.format("%11s","$ "+decimalFormat.format(Integer.parseInt(TotalF)))+"\n";
                }

                break;
            // Boletas print the full net, IVA and tax breakdown only when the net flag (E_Ref[9])
            // is "1"; otherwise only the total.
            case "39": //Boleta
            case "41":
                // Exenta.
                if(E_Ref[9].equals("1")){
                    if(Totales != null && Totales.has("ImptoReten")){
                        JSONArray Imp = Totales.getJSONArray("ImptoReten");
                        for(int i=0; i<Imp.length(); i++){
                            JSONObject Datos_Imt = Imp.getJSONObject(i);
                            MontImp =Datos_Imt.get("MontoImp").toString();
                            TipoImp = Datos_Imt.get("TipoImp").toString();
                        }
                    }
                    // Neto
                    AddNeto = Totales.getInt("MntNeto");
                    // si el docuemnto no es Factura exenta le sumo el neto.
                    if(!(Tpdoc.equals("34"))){
                        if(Papel==80){
                            Datos_det+= String.format("%-30s","NETO")+" "+String.format("%17s","$ "+decimalFormat.format(AddNeto));
                            Datos_det+= String.format("%-30s","IVA")+" "+String.format("%17s","$ "+decimalFormat.format(Integer.parseInt(Iva)));
                        }else{
                            Datos_det+= String.format("%-20s","NETO")+" "+String.format("%11s","$ "+decimalFormat.format(AddNeto));
                            Datos_det+= String.format("%-20s","IVA")+" "+String.format("%11s","$ "+decimalFormat.format(Integer.parseInt(Iva)));
                        }
                    }
                    if(Totales != null && Totales.has("ImptoReten")){
                        JSONArray Imp = Totales.getJSONArray("ImptoReten");
                        for(int i=0; i<Imp.length(); i++) {
                            JSONObject Datos_Imt = Imp.getJSONObject(i);
                            if(Papel==80){
                                Datos_det+= String.format("%-30s","IMP ("+Datos_Imt.get("TipoImp")+")")+" "+String.format("%17s","$ "+decimalFormat.format(Integer.parseInt(Datos_Imt.get("MontoImp").toString())));
                            }else{
                                Datos_det+= String.format("%-20s","IMP ("+Datos_Imt.get("TipoImp")+")")+" "+String.format("%11s","$ "+decimalFormat.format(Integer.parseInt(Datos_Imt.get("MontoImp").toString())));
                            }
                        }

                    }
                    if(Papel==80){
                        Datos_det+= String.format("%-30s","TOTAL")+" "+String.format("%17s","$ "+decimalFormat.format(Integer.parseInt(TotalF)))+"\n";
                    }else{
                        Datos_det+= String.format("%-20s","TOTAL")+" "+String.format("%11s","$ "+decimalFormat.format(Integer.parseInt(TotalF)))+"\n";
                    }
                }else{
                    // Sin neto.
                    if(Papel==80){
                        Datos_det+= String.format("%-30s","TOTAL")+" "+String.format("%17s","$ "+decimalFormat.format(Integer.parseInt(TotalF)));
                    }else{
                        Datos_det+= String.format("%-20s","TOTAL")+" "+String.format("%11s","$ "+decimalFormat.format(Integer.parseInt(TotalF)));
                    }

                }
                break;
        }

        // Without the breakdown, a type 39 boleta gets a note with its IVA. Example: IVA "3193"
        // prints "El iva es $ 3.193". Type 41 gets no note.
        if(!E_Ref[9].equals("1")){
            switch(Tpdoc){
                case "39":
                    if(Papel==80){
                        Datos_det+="              El iva es $ "+decimalFormat.format(Integer.parseInt(Iva))+"\n";
                    }else{
                        Datos_det+="        El iva es $ "+decimalFormat.format(Integer.parseInt(Iva))+"\n";
                    }

            }
        }

        // A final separator closes the body; the stamp and footer follow in getAsyncEscPosPrinter.
        return Datos_det + String.format(FormatLinea,Linea);
    }

    /**
     * Turns a reference document type code into a short label, and several pairs of codes share
     * one label. Example: "61" or "60" gives "N.CRED".
     */
    public String SetReferencia(String TDTes){
        // This starting value is returned only for the code "HES". Every unlisted code returns an
        // empty string through the default case.
        String SReferencia="HES";

        switch (TDTes){
            case "33":
            case "30":
                SReferencia ="FAC";
                break;
            case "34":
            case "32":
                SReferencia ="FAC EXE";
                break;
            case "52":
            case "50":
                SReferencia ="GUIA";
                break;
            case "56":
            case "55":
                SReferencia ="N.DEB";
                break;
            case "61":
            case "60":
                SReferencia ="N.CRED";
                break;
            case "39":
            case "35":
                SReferencia ="BOLETA";
                break;
            case "41":
            case "38":
                SReferencia ="BOL EXE";
                break;
            case "43":
            case "40":
                SReferencia ="LIQ FAC";
                break;
            case "46":
            case "45":
                SReferencia ="FAC COMPRA";
                break;
            case "103":
                SReferencia ="LIQ";
                break;
            case "110":
                SReferencia ="FAC EXP";
                break;
            case "111":
                SReferencia ="ND EXP";
                break;
            case "112":
                SReferencia ="NC EXP";
                break;
            case "801":
                SReferencia ="OC";
                break;
            case "802":
                SReferencia ="N.PEDIDO";
                break;
            case "803":
                SReferencia ="CONTRATO";
                break;
            case "804":
                SReferencia ="RESOLUCION";
                break;
            case "805":
                SReferencia ="P.CHILECOMPRA";
                break;
            case "806":
                SReferencia ="F.CHILECOMPRA";
                break;
            case "807":
                SReferencia ="DUS";
                break;
            case "808":
                SReferencia ="B/L";
                break;
            case "809":
                SReferencia ="AWB";
                break;
            case "810":
                SReferencia ="MIC/DTA";
                break;
            case "811":
                SReferencia ="C.PORTE";
                break;
            case "812":
                SReferencia ="RES SNA";
                break;
            case "813":
                SReferencia ="PASAPORTE";
                break;
            case "814":
                SReferencia ="CERT.DEP.BOLSA";
                break;
            case "815":
                SReferencia ="VALE.PRENDA.BOLSA";
                break;
            case "820":
                SReferencia ="COD.INS.REG.ACUERDOS";
                break;
            case "HES":
                break;
            default:
                SReferencia ="";
                break;

        }
        return SReferencia;
    }
    public String Base64_Decode(String Base64Str) throws UnsupportedEncodingException{

        // DEFAULT flags accept standard Base64 with line breaks. The bytes are then read one
        // character per byte with the Cp437 charset.
        byte[] Base64_bytes = Base64.decode(Base64Str,Base64.DEFAULT);
        return new String(Base64_bytes ,"Cp437");
    }


    // Cierre de turno
    public String CierreTurno(JSONObject Cierre) throws JSONException {
        //Cierre: Contiene todos los datos de este turno.


        String Linea= "================================";
        // Every label/value pair fills one line: 11 + 21 = 32 columns on 57 mm paper and 15 + 33 =
        // 48 on 80 mm paper.
        String FormatLinea="%-32s";
        String FormatEncabezado="%-11s";
        String FormatDatos="%-21s";

        switch (Papel){
            case 57:
                FormatEncabezado="%-11s";
                FormatDatos="%-21s";
                FormatLinea="%-32s";
                Linea= "================================";
                break;
            case 80:
                FormatEncabezado="%-15s";
                FormatDatos="%-33s";
                FormatLinea="%-48s";
                Linea= "================================================";
                break;
        }

        String TItulo= String.format(FormatLinea,Linea) +

                "<font size='normal'><b>"+

                String.format("%-32s","          CIERRE DE TURNO")+

                "</b></font>\n";
                // Header rows need every key (Turno, FechaTurno, FechaImpresion, Caja, Sucursal
                // and the five Rango values). A missing one throws and ends the close job.
                String Cuerpo = TItulo+String.format(FormatLinea,Linea) +"\n" +

                        String.format(FormatEncabezado,"TURNO")       +  String.format(FormatDatos,": " +Cierre.getString("Turno") )+
                        String.format(FormatEncabezado,"FECHA TURNO") +  String.format(FormatDatos,": " +Cierre.getString("FechaTurno") )+
                        String.format(FormatEncabezado,"F.IMPRESION") +  String.format(FormatDatos,": " +Cierre.getString("FechaImpresion") )+ "\n"+
                        String.format(FormatEncabezado,"CAJA")        +  String.format(FormatDatos,": " +Cierre.getString("Caja") )+
                        String.format(FormatEncabezado,"SUCURSAL")    +  String.format(FormatDatos,": " +Cierre.getString("Sucursal") )+

                        String.format(FormatEncabezado,"BOLETAS")     +  String.format(FormatDatos,": " +Cierre.getString("RangoBoletas") )+

                        String.format(FormatEncabezado,"BOL. EXENTA") +  String.format(FormatDatos,": " +Cierre.getString("RangoBoletasE") )+
                        String.format(FormatEncabezado,"FACTURAS")    +  String.format(FormatDatos,": " +Cierre.getString("RangoFacturas") )+

                        String.format(FormatEncabezado,"FAC. EXENTA") +  String.format(FormatDatos,": " +Cierre.getString("RangoFacturasE") )+
                        String.format(FormatEncabezado,"GUIAS")       +  String.format(FormatDatos,": " +Cierre.getString("RangoGuias") )+
                        String.format(FormatLinea,Linea)+ "\n";

        String Cuentas ;
        if(Papel==80){
            // Column header widths add up to the line: 9 + 3 + 10 + 10 = 32 on 57 mm paper and 12
            // + 5 + 15 + 16 = 48 on 80 mm paper.
            Cuentas= Cuerpo+String.format("%-12s","DOC.") + String.format("%-5s","EM.") + String.format("%15s","CANT(LTS)") + String.format("%16s","TOTAL");
        }else{
            Cuentas= Cuerpo+String.format("%-9s","DOC.") + String.format("%-3s","EM.") + String.format("%10s","CANT(LTS)") + String.format("%10s","TOTAL");
        }
        // The cash section has five rows for document types 39, 41, 33, 34 and 52. Keys combine
        // Emitidas, Cantidad or Total with a CO suffix; the credit section below uses CR.
        Cuentas+=String.format(FormatLinea,"CONDICION DE PAGO CONTADO.");

        if(Papel==80){
            Cuentas+=String.format("%-12s","BOLETAS") + String.format("%-5s",""+Cierre.getString("EmitidasBCO39")) +String.format("%15s",""+Cierre.getString("CantidadBCO39")) + String.format("%16s",""+Cierre.getString("TotalBCO39"));
            Cuentas+=String.format("%-12s","B.EXENTA") + String.format("%-5s",""+Cierre.getString("EmitidasBCO41")) +String.format("%15s",""+Cierre.getString("CantidadBCO41")) + String.format("%16s",""+Cierre.getString("TotalBCO41"));
            Cuentas+=String.format("%-12s","FACTURAS") + String.format("%-5s",""+Cierre.getString("EmitidasFCO33")) +String.format("%15s",""+Cierre.getString("CantidadFCO33")) + String.format("%16s",""+Cierre.getString("TotalFCO33"));
            Cuentas+=String.format("%-12s","F.EXENTA") + String.format("%-5s",""+Cierre.getString("EmitidasFCO34")) +String.format("%15s",""+Cierre.getString("CantidadFCO34")) + String.format("%16s",""+Cierre.getString("TotalFCO34"));
            Cuentas+=String.format("%-12s","GUIA") + String.format("%-5s",""+Cierre.getString("EmitidasGCO52")) +String.format("%15s",""+Cierre.getString("CantidadGCO52")) + String.format("%16s",""+Cierre.getString("TotalGCO52")) ;
        }else{
            Cuentas+=String.format("%-9s","BOLETAS") + String.format("%-3s",""+Cierre.getString("EmitidasBCO39")) +String.format("%10s",""+Cierre.getString("CantidadBCO39")) + String.format("%10s",""+Cierre.getString("TotalBCO39"));
            Cuentas+=String.format("%-9s","B.EXENTA") + String.format("%-3s",""+Cierre.getString("EmitidasBCO41")) +String.format("%10s",""+Cierre.getString("CantidadBCO41")) + String.format("%10s",""+Cierre.getString("TotalBCO41"));
            Cuentas+=String.format("%-9s","FACTURAS") + String.format("%-3s",""+Cierre.getString("EmitidasFCO33")) +String.format("%10s",""+Cierre.getString("CantidadFCO33")) + String.format("%10s",""+Cierre.getString("TotalFCO33"));
            Cuentas+=String.format("%-9s","F.EXENTA") + String.format("%-3s",""+Cierre.getString("EmitidasFCO34")) +String.format("%10s",""+Cierre.getString("CantidadFCO34")) + String.format("%10s",""+Cierre.getString("TotalFCO34"));
            Cuentas+=String.format("%-9s","GUIA") + String.format("%-3s",""+Cierre.getString("EmitidasGCO52")) +String.format("%10s",""+Cierre.getString("CantidadGCO52")) + String.format("%10s",""+Cierre.getString("TotalGCO52")) ;
        }
        Cuentas+=String.format(FormatLinea,Linea) +"\n";

        if(Papel==80){
            // Subtotal row under a blank label, aligned with the columns above.
            Cuentas+=String.format("%-12s"," ") + String.format("%-5s",""+Cierre.getString("TotalEmi")) +String.format("%15s",""+Cierre.getString("TotalCant")) + String.format("%16s",""+Cierre.getString("TotalVentas"));
        }else{
            Cuentas+=String.format("%-9s"," ") + String.format("%-3s",""+Cierre.getString("TotalEmi")) +String.format("%10s",""+Cierre.getString("TotalCant")) + String.format("%10s",""+Cierre.getString("TotalVentas"));

        }
        Cuentas+=String.format(FormatLinea,Linea) +"\n";

        Cuentas+=String.format(FormatLinea,"CONDICION DE PAGO CREDITO.");
        if(Papel==80){
            Cuentas+=String.format("%-12s","BOLETAS") + String.format("%-5s",""+Cierre.getString("EmitidasBCR39")) +String.format("%15s",""+Cierre.getString("CantidadBCR39")) + String.format("%16s",""+Cierre.getString("TotalBCR39"));
            Cuentas+=String.format("%-12s","B.EXENTA") + String.format("%-5s",""+Cierre.getString("EmitidasBCR41")) +String.format("%15s",""+Cierre.getString("CantidadBCR41")) + String.format("%16s",""+Cierre.getString("TotalBCR41"));
            Cuentas+=String.format("%-12s","FACTURAS") + String.format("%-5s",""+Cierre.getString("EmitidasFCR33")) +String.format("%15s",""+Cierre.getString("CantidadFCR33")) + String.format("%16s",""+Cierre.getString("TotalFCR33"));
            Cuentas+=String.format("%-12s","F.EXENTA") + String.format("%-5s",""+Cierre.getString("EmitidasFCR34")) +String.format("%15s",""+Cierre.getString("CantidadFCR34")) + String.format("%16s",""+Cierre.getString("TotalFCR34"));
            Cuentas+=String.format("%-12s","GUIA") + String.format("%-5s",""+Cierre.getString("EmitidasGCR52")) +String.format("%15s",""+Cierre.getString("CantidadGCR52")) + String.format("%16s",""+Cierre.getString("TotalGCR52")) ;
        }else{
            Cuentas+=String.format("%-9s","BOLETAS") + String.format("%-3s",""+Cierre.getString("EmitidasBCR39")) +String.format("%10s",""+Cierre.getString("CantidadBCR39")) + String.format("%10s",""+Cierre.getString("TotalBCR39"));
            Cuentas+=String.format("%-9s","B.EXENTA") + String.format("%-3s",""+Cierre.getString("EmitidasBCR41")) +String.format("%10s",""+Cierre.getString("CantidadBCR41")) + String.format("%10s",""+Cierre.getString("TotalBCR41"));
            Cuentas+=String.format("%-9s","FACTURAS") + String.format("%-3s",""+Cierre.getString("EmitidasFCR33")) +String.format("%10s",""+Cierre.getString("CantidadFCR33")) + String.format("%10s",""+Cierre.getString("TotalFCR33"));
            Cuentas+=String.format("%-9s","F.EXENTA") + String.format("%-3s",""+Cierre.getString("EmitidasFCR34")) +String.format("%10s",""+Cierre.getString("CantidadFCR34")) + String.format("%10s",""+Cierre.getString("TotalFCR34"));
            Cuentas+=String.format("%-9s","GUIA") + String.format("%-3s",""+Cierre.getString("EmitidasGCR52")) +String.format("%10s",""+Cierre.getString("CantidadGCR52")) + String.format("%10s",""+Cierre.getString("TotalGCR52")) ;
        }
        Cuentas+=String.format(FormatLinea,Linea) +"\n";

        if(Papel==80){
            Cuentas+=String.format("%-12s"," ") + String.format("%-5s",""+Cierre.getString("TotalEmiC")) +String.format("%15s",""+Cierre.getString("TotalCantC")) + String.format("%16s",""+Cierre.getString("TotalVentasC"));
        }else{
            Cuentas+=String.format("%-9s"," ") + String.format("%-3s",""+Cierre.getString("TotalEmiC")) +String.format("%10s",""+Cierre.getString("TotalCantC")) + String.format("%10s",""+Cierre.getString("TotalVentasC"));
        }
        Cuentas+=String.format(FormatLinea,Linea) +"\n";
        // The storage section lists only guías, with its own S52 keys and totals.
        Cuentas+=String.format(FormatLinea,"CONDICION DE PAGO STORAGE.");
        if(Papel==80){
            Cuentas+=String.format("%-12s","GUIA") + String.format("%-5s",Cierre.getString("TotalEmiS52")) +String.format("%15s",Cierre.getString("TotalCantS52")) + String.format("%16s",Cierre.getString("TotalVentasS52"));
        }else{
            Cuentas+=String.format("%-9s","GUIA") + String.format("%-3s",Cierre.getString("TotalEmiS52")) +String.format("%10s",Cierre.getString("TotalCantS52")) + String.format("%10s",Cierre.getString("TotalVentasS52"));
        }

        Cuentas+=String.format(FormatLinea,Linea) +"\n";
        if(Papel==80){
            Cuentas+=String.format("%-12s"," ") + String.format("%-5s",""+Cierre.getString("TotalEmiS")) +String.format("%15s",""+Cierre.getString("TotalCantS")) + String.format("%16s",""+Cierre.getString("TotalVentasS"));
        }else{
            Cuentas+=String.format("%-9s"," ") + String.format("%-3s",""+Cierre.getString("TotalEmiS")) +String.format("%10s",""+Cierre.getString("TotalCantS")) + String.format("%10s",""+Cierre.getString("TotalVentasS"));
        }

        Cuentas+=String.format(FormatLinea,Linea) +"\n"+ String.format(FormatLinea," ") +"\n"+String.format(FormatLinea,Linea) +"\n";
        // Totals for the whole shift across all payment conditions.
        if(Papel==80){
            Cuentas+=String.format("%-12s"," ") + String.format("%-5s",""+Cierre.getString("TotalEmitidasTurno")) +String.format("%15s",""+Cierre.getString("TotalCantidadTurno")) + String.format("%16s",""+Cierre.getString("TotalVentasTurno"));
        }else{
            Cuentas+=String.format("%-9s"," ") + String.format("%-3s",""+Cierre.getString("TotalEmitidasTurno")) +String.format("%10s",""+Cierre.getString("TotalCantidadTurno")) + String.format("%10s",""+Cierre.getString("TotalVentasTurno"));
        }

        Cuentas+=String.format(FormatLinea,Linea) +"\n"+String.format(FormatLinea," ") +"\n";
        Cuentas+=String.format(FormatLinea,Linea) +"\n"+String.format(FormatLinea,"       DETALLE PRODUCTOS") +"\n"+String.format(FormatLinea,Linea) +"\n";


        // Optional per-product summary. On 57 mm paper, rows are 11 + 1 + 10 + 10 = 32 columns
        // plus a newline; on 80 mm paper, 22 + 1 + 12 + 13 = 48 columns with no newline.
        if(Cierre.has("PorProd")) {
            JSONArray Imp = Cierre.getJSONArray("PorProd");
            for (int i = 0; i < Imp.length(); i++) {
                JSONObject ResumenProducto = Imp.getJSONObject(i);
                if (Papel == 80) {
                    Cuentas += String.format("%-22s", ResumenProducto.get("Descripcion"))+String.format("%-1s"," ") + String.format("%12s",  ResumenProducto.get("Cantidad")) + String.format("%13s",ResumenProducto.get("Total"));
                } else {
                    Cuentas += String.format("%-11s", ResumenProducto.get("Descripcion"))+String.format("%-1s"," ") + String.format("%10s",  ResumenProducto.get("Cantidad")) + String.format("%10s",ResumenProducto.get("Total"))+"\n";

                }
            }
        }
        Cuentas+=String.format(FormatLinea,Linea) +"\n"; // fin linea
        if(Papel==80){
            // Product totals Cant1 and Tot1 are required even when PorProd is absent.
            Cuentas+=String.format("%-23s"," ") + String.format("%12s",""+Cierre.getString("Cant1")) + String.format("%13s",""+Cierre.getString("Tot1")) +"\n";
        }else{
            Cuentas+=String.format("%-12s"," ") + String.format("%10s",""+Cierre.getString("Cant1")) + String.format("%10s",""+Cierre.getString("Tot1")) +"\n";

        }
        Cuentas+=String.format(FormatLinea,Linea) +"\n"+String.format(FormatLinea," ") +"\n"+String.format(FormatLinea,Linea) +"\n"+String.format(FormatLinea,"     DETALLE FORMA DE PAGO") +"\n"+String.format(FormatLinea,Linea) +"\n";
        // Optional per-payment-form summary with the same column layout as the products.
        if(Cierre.has("PorFpago")) {
            JSONArray Imp = Cierre.getJSONArray("PorFpago");
            for (int i = 0; i < Imp.length(); i++) {
                JSONObject ResumenProducto = Imp.getJSONObject(i);
                if (Papel == 80) {
                    Cuentas += String.format("%-22s", ResumenProducto.get("Descripcion"))+String.format("%-1s"," ") + String.format("%12s",  ResumenProducto.get("Cantidad")) + String.format("%13s",ResumenProducto.get("Total"));
                } else {
                    Cuentas += String.format("%-11s", ResumenProducto.get("Descripcion"))+String.format("%-1s"," ") + String.format("%10s",  ResumenProducto.get("Cantidad")) + String.format("%10s",ResumenProducto.get("Total"))+"\n";

                }
            }
        }
        Cuentas+=String.format(FormatLinea,Linea) +"\n";

        // Cant2 and Tot2 are optional. If one is missing, the exception is caught before the
        // append takes effect, so the row is skipped and the report continues.
        try {
            if(Papel==80){
                Cuentas+=String.format("%-22s"," ") + String.format("%13s",""+Cierre.getString("Cant2")) +
                        String.format("%13s",""+Cierre.getString("Tot2"));
            }else{
                Cuentas+=String.format("%-12s"," ") + String.format("%10s",""+Cierre.getString("Cant2")) +
                        String.format("%10s",""+Cierre.getString("Tot2")) +"\n";

            }
        }catch (Exception err){
          err.printStackTrace();
        }


        Cuentas+=String.format(FormatLinea,Linea) +"\n";
        // EmiteDepositos is required. Only "1" adds the deposit summary; its values are read with
        // get, so numbers and strings are both accepted.
        if(Cierre.getString("EmiteDepositos").equals("1")){
            Cuentas+=String.format(FormatLinea,"              ") +"\n"+String.format(FormatLinea,Linea) +"\n"+String.format(FormatLinea,Cierre.getString("Depositos_Titulo")) +"\n"+String.format(FormatLinea,Linea) +"\n";
            if(Papel==80){
                Cuentas+=String.format("%-22s",""+Cierre.get("Depositos_TEfectivo"))+String.format("%-1s"," ")+String.format("%25s",""+Cierre.get("Depositos_MEfectivo")) ;
                Cuentas+=String.format("%-22s",""+Cierre.get("Depositos_TCheque"))+String.format("%-1s"," ")+String.format("%25s",""+Cierre.get("Depositos_MCheque")) ;
                Cuentas+=String.format("%-22s",""+Cierre.get("Depositos_TTranferencia"))+String.format("%-1s"," ")+String.format("%25s",""+Cierre.get("Depositos_MTranferencia")) ;
                Cuentas+=String.format("%-22s",""+Cierre.get("Depositos_TCredito"))+String.format("%-1s"," ")+String.format("%25s",""+Cierre.get("Depositos_MCredito")) ;
                Cuentas+=String.format("%-22s",""+Cierre.get("Depositos_TDebito"))+String.format("%-1s"," ")+String.format("%25s",""+Cierre.get("Depositos_MDebito")) ;
            }else{
                Cuentas+=String.format("%-11s",""+Cierre.get("Depositos_TEfectivo"))+String.format("%-1s"," ")+String.format("%20s",""+Cierre.get("Depositos_MEfectivo"))+'\n' ;
                Cuentas+=String.format("%-11s",""+Cierre.get("Depositos_TCheque"))+String.format("%-1s"," ")+String.format("%20s",""+Cierre.get("Depositos_MCheque"))+'\n' ;
                Cuentas+=String.format("%-13s",""+Cierre.get("Depositos_TTranferencia"))+String.format("%-1s"," ")+String.format("%18s",""+Cierre.get("Depositos_MTranferencia")) ;
                Cuentas+=String.format("%-11s",""+Cierre.get("Depositos_TCredito"))+String.format("%-1s"," ")+String.format("%20s",""+Cierre.get("Depositos_MCredito"))+'\n' ;
                Cuentas+=String.format("%-11s",""+Cierre.get("Depositos_TDebito"))+String.format("%-1s"," ")+String.format("%20s",""+Cierre.get("Depositos_MDebito"))+'\n' ;
            }
            Cuentas+=String.format(FormatLinea,Linea) +"\n";
            if(Papel==80){
                Cuentas+=String.format("%-18s","")+ String.format("%30s",""+Cierre.getString("Depositos_MTotalDepositos"));
            }else{
                Cuentas+=String.format("%-12s","")+ String.format("%20s",""+Cierre.getString("Depositos_MTotalDepositos"))+'\n';
            }
            Cuentas+=String.format(FormatLinea,Linea) ;
            if(Papel==80){
                // Each line is label, space and right-aligned value. The widths fill a row: 9 + 1
                // + 38 = 48 and 10 + 1 + 37 = 48 on 80 mm paper, 9 + 1 + 22 = 32 and 10 + 1 + 21 =
                // 32 on 57 mm paper.
                Cuentas+=String.format("%-22s","TOTAL DOC"+String.format("%-1s", " ") + String.format("%38s",   ""+Cierre.get("Depositos_TotalDoc"))) ;
                Cuentas+=String.format("%-22s","TOTAL DEP"+String.format("%-1s", " ") + String.format("%38s",   ""+Cierre.get("Depositos_TotalMontos"))) ;
                Cuentas+=String.format("%-22s","DIFERENCIA"+String.format("%-1s", " ") + String.format("%37s",   ""+Cierre.get("Depositos_Diferencia"))) +'\n';
            }else{
                Cuentas+=String.format("%-11s","TOTAL DOC"+String.format("%-1s", " ") + String.format("%22s",   ""+Cierre.get("Depositos_TotalDoc"))) +'\n';
                Cuentas+=String.format("%-11s","TOTAL DEP"+String.format("%-1s", " ") + String.format("%22s",   ""+Cierre.get("Depositos_TotalMontos"))) +'\n';
                Cuentas+=String.format("%-13s","DIFERENCIA"+String.format("%-1s", " ") + String.format("%21s",   ""+Cierre.get("Depositos_Diferencia"))) +'\n';
            }

            Cuentas+=String.format(FormatLinea,Linea) +'\n';


       }



        // The finished report is written to standard output before being returned.
        System.out.println(Cuentas);


        return Cuentas;

    }

    //Imprimir deposito
    public String Deposito(JSONObject Deposito) throws JSONException {
        //Deposito: Contiene los datos del deposito de este turno.

        String Linea= "================================";
        // Header pairs give 11 + 21 = 32 and 15 + 33 = 48 columns. Amount rows give 12 + 10 + 10 =
        // 32 on 57 mm paper (the transfer count uses 9) and 15 + 13 + 20 = 48 on 80 mm paper.
        String FormatLinea="%-32s";
        String TipoPago="%-12s";
        String Cantidad="%10s";
        String CantidadTransferencia="%10s";
        String Total="%10s";
        String Montos="%-21s";
        String FormatEncabezado="%-11s";

        switch (Papel){
            case 57:
                FormatEncabezado="%-11s";
                FormatLinea="%-32s";
                CantidadTransferencia="%9s";
                Total="%10s";
                Linea= "================================";
                break;
            case 80:
                FormatEncabezado="%-15s";
                TipoPago="%-15s";
                Montos="%-33s";
                FormatLinea="%-48s";
                Linea= "================================================";
                Cantidad="%13s";
                CantidadTransferencia="%13s";
                Total="%20s";
                break;
        }

        // All keys are read with getString, so any missing key throws and no report is produced.
        // Rows run through denominations 20000 down to 10, then cheque, transfer, debit and
        // credit, each with T (label), C (count) and M (amount) keys.
        return
                String.format(FormatLinea,Linea) +

                        "<font size='normal'><b>"+

                        String.format("%-32s","       "+Deposito.getString("Titulo"))+

                        "</b></font>\n"+


                        String.format(FormatLinea,Linea)+


                        String.format(FormatEncabezado,"TURNO")+String.format(Montos,": "+Deposito.getString("Turno"))+
                        String.format(FormatEncabezado,"FECHA TURNO")+String.format(Montos,": "+Deposito.getString("FechaTurno"))+
                        String.format(FormatEncabezado,"F.IMPRESION")+String.format(Montos,": "+Deposito.getString("FechaImpresion"))+"\n"+
                        String.format(FormatEncabezado,"CAJA")+String.format(Montos,": "+Deposito.getString("Caja"))+
                        String.format(FormatEncabezado,"CAJERO")+String.format(Montos,": "+Deposito.getString("Cajero"))+
                        String.format(FormatEncabezado,"SUCURSAL")+String.format(Montos,": "+Deposito.getString("Sucursal"))+
                        String.format(FormatLinea,Linea) +"\n"+

                        String.format(TipoPago,"MONTO")+String.format(Cantidad,"CANT.") + String.format(Total,"TOTAL")+
                        String.format(FormatLinea,Linea)+"\n"+

                        String.format(TipoPago,Deposito.getString("T20000"))+String.format(Cantidad,Deposito.getString("C20000"))+String.format(Total,Deposito.getString("M20000"))+
                        String.format(TipoPago,Deposito.getString("T10000"))+String.format(Cantidad,Deposito.getString("C10000"))+String.format(Total,Deposito.getString("M10000"))+
                        String.format(TipoPago,Deposito.getString("T5000"))+String.format(Cantidad,Deposito.getString("C5000"))+String.format(Total,Deposito.getString("M5000"))+
                        String.format(TipoPago,Deposito.getString("T2000"))+String.format(Cantidad,Deposito.getString("C2000"))+String.format(Total,Deposito.getString("M2000"))+
                        String.format(TipoPago,Deposito.getString("T1000"))+String.format(Cantidad,Deposito.getString("C1000"))+String.format(Total,Deposito.getString("M1000"))+
                        String.format(TipoPago,Deposito.getString("T500"))+String.format(Cantidad,Deposito.getString("C500"))+String.format(Total,Deposito.getString("M500"))+
                        String.format(TipoPago,Deposito.getString("T100"))+String.format(Cantidad,Deposito.getString("C100"))+String.format(Total,Deposito.getString("M100"))+
                        String.format(TipoPago,Deposito.getString("T50"))+String.format(Cantidad,Deposito.getString("C50"))+String.format(Total,Deposito.getString("M50"))+
                        String.format(TipoPago,Deposito.getString("T10"))+String.format(Cantidad,Deposito.getString("C10"))+String.format(Total,Deposito.getString("M10"))+

                        String.format(TipoPago,Deposito.getString("TCHEQUE"))+String.format(Cantidad,Deposito.getString("CCHEQUE"))+String.format(Total,Deposito.getString("MCHEQUE"))+
                        String.format(TipoPago,Deposito.getString("TTRANSFERENCIA"))+String.format(CantidadTransferencia,Deposito.getString("CTRANSFERENCIA"))+String.format(Total,Deposito.getString("MTRANSFERENCIA"))+
                        String.format(TipoPago,Deposito.getString("TDEBITO"))+String.format(Cantidad,Deposito.getString("CDEBITO"))+String.format(Total,Deposito.getString("MDEBITO"))+
                        String.format(TipoPago,Deposito.getString("TCREDITO"))+String.format(Cantidad,Deposito.getString("CCREDITO"))+String.format(Total,Deposito.getString("MCREDITO"))+

                        String.format(FormatLinea,Linea)+"\n"+
                        String.format(TipoPago,"")+String.format(Cantidad, Deposito.getString("TotalCant"))+String.format(Total, Deposito.getString("TotalVentas"))+
                        String.format(FormatLinea,Linea) +"\n"+String.format(FormatLinea," ") +"\n";
    }
    //Revisar si existe el archivo.
    public boolean isFilePresent(String fileName) {
        // Builds the same path that onCreate reads and CrearXML writes.
        File path = new File(getExternalCacheDir(), "AppCiros");
        File file = new File(path+"/"+fileName);

        if(file.exists()){
            Log.d("File", "exists");
        }
        return file.exists();
    }

    //Creamos el Xml para configuarcion.
    public void CrearXML(String Url, String Rut, String Suc, String Caja, String User,String filename){
        try {
            // Only the "AppCiros" folder itself is created, since mkdir makes one level. The file
            // is written when the folder exists or was just created.
            File path = new File(getExternalCacheDir(), "AppCiros");
            if (!path.exists() && !path.mkdir()) {
                Toast.makeText(MainActivity.this, "No Se Crea carpeta"+Environment.getExternalStorageDirectory()+"/AppCiros/", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(MainActivity.this, "Se Crea carpeta "+path, Toast.LENGTH_SHORT).show();
                FileOutputStream fos = new FileOutputStream(path+"/"+filename);



                // Creamos un serializador de XML
                XmlSerializer xmlSerializer = Xml.newSerializer();
                // The XML is built in memory first and then written to the file in one call.
                StringWriter writer = new StringWriter();

                //Definimos el formato del estilo de escritura.
                xmlSerializer.setOutput(writer);
                // Writes a UTF-8 declaration marked standalone.
                xmlSerializer.startDocument("UTF-8", true);
                // The root "doc" is never closed explicitly; endDocument closes any open tags. The
                // resulting tag names are exactly the ones the parser in onCreate looks for.
                xmlSerializer.startTag(null, "doc");


                //Inicio principal
                xmlSerializer.startTag("", "Xml");

                // Ingresamos los datos de configuracion.
                xmlSerializer.startTag("", "Url");
                xmlSerializer.text(Url);
                xmlSerializer.endTag("", "Url");

                xmlSerializer.startTag("", "Rut");
                xmlSerializer.text(Rut);
                xmlSerializer.endTag("", "Rut");

                xmlSerializer.startTag("", "Suc");
                xmlSerializer.text(Suc);
                xmlSerializer.endTag("", "Suc");

                xmlSerializer.startTag("", "Caja");
                xmlSerializer.text(Caja);
                xmlSerializer.endTag("", "Caja");

                xmlSerializer.startTag("", "Usuario");
                xmlSerializer.text(User);
                xmlSerializer.endTag("", "Usuario");


                // Fin Principal
                xmlSerializer.endTag("", "Xml");

                xmlSerializer.endDocument();
                xmlSerializer.flush();



                // String.getBytes uses the platform default charset, which on Android is UTF-8 and
                // matches the declaration.
                fos.write(writer.toString().getBytes());
                fos.close();

                // Reiniciamos la aplicacion para cargar la nueva configuracion.
                int mPendingIntentId = 123456;
                Intent mStartActivity = new Intent(MainActivity.this, MainActivity.class);
                PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager)MainActivity.this.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



    }



    //Funcion de archivo logs
    public void writeFileOnExternalCache(String sFileName, String sBody){

        File path = new File(getExternalCacheDir(), "AppCiros");

        if(!path.exists()){
            path.mkdir();
        }


        try{
            // The file is opened without append mode, so each call replaces the previous log. Any
            // failure is ignored and never interrupts the caller.
            File file = new File(path, sFileName);


            FileWriter writer = new FileWriter(file);

            writer.append(sBody);

            writer.flush();
            writer.close();
        }
        catch(Exception e){
        }
    }
    /**
     * Returns an empty string at once. The real result arrives through the serverUrl field before
     * alResponder runs on the UI thread.
     */
    public  String sendPost(String Rut, Runnable alResponder) {

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {

                    // A system property can override the service address; otherwise the built-in
                    // one is used.
                    String url = System.getProperty("ciros.urlservice", "http://203.0.113.10/posapi/urlpos.php");
                    URL object=new URL(url);
                    HttpURLConnection con = (HttpURLConnection) object.openConnection();
                    // Each phase, connect and read, gives up after 10 seconds. The exception then
                    // skips to the callback with serverUrl still empty.
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    con.setRequestProperty("Accept","application/json");
                    con.setDoOutput(true);
                    con.setDoInput(true);

                    // The request body is a JSON object holding only the configured Rut.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Rut",Rut);
                    Log.i("JSON", jsonParam.toString());

                    DataOutputStream os = new DataOutputStream(con.getOutputStream());

                    os.writeBytes(jsonParam.toString());

                    os.flush();
                    os.close();

                    InputStream inStream = con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    // Lines are joined without separators, which is enough to parse a JSON
                    // response.
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }
                    br.close();
                    JSONObject jsonResponse = new JSONObject(buffer.toString());

                    System.out.println(jsonResponse.getString("url"));

                    con.disconnect();

                    // Set only after a complete, parsable response containing "url". Any failure
                    // leaves the empty string set in onCreate.
                    serverUrl = jsonResponse.getString("url");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and failure, so the page is loaded even when the service
                // cannot be reached.
                runOnUiThread(alResponder);

            }

        });
        thread.start();

        return "";
    }

}
