/*
 * Holds typed references to the views of the activity_main layout, so callers do not look them up
 * again. inflate builds the view tree and passes its root to bind. bind looks up each required
 * child by id in a fixed order and returns a binding holding all of them. If a lookup fails, it
 * throws an exception naming the first missing id. The root must be a CoordinatorLayout; that one
 * object is stored both as rootView and as coordinatorLayout.
 */
package com.example.ciros_epuntoweb.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.ciros_epuntoweb.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the same instance as coordinatorLayout.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final Button BtnCedible;

    @NonNull
    public final Button BtnCierre;

    @NonNull
    public final Button BtnDeposito;

    @NonNull
    public final Button BtnGuardar;

    @NonNull
    public final Button BtnPrinter;

    @NonNull
    public final LinearLayout PanelButton;

    @NonNull
    public final LinearLayout PanelXml;

    @NonNull
    public final TextView Titulo1;

    @NonNull
    public final TextView Titulo2;

    @NonNull
    public final TextView Titulo3;

    @NonNull
    public final TextView Titulo4;

    @NonNull
    public final TextView Titulo5;

    @NonNull
    public final TextView Titulo6;

    @NonNull
    public final EditText TxtCaja;

    @NonNull
    public final EditText TxtRut;

    @NonNull
    public final EditText TxtSuc;

    @NonNull
    public final EditText TxtUrl;

    @NonNull
    public final EditText TxtUser;

    @NonNull
    public final WebView VisorWeb;

    /**
     * Not a separate child view: bind passes the root itself here.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    /**
     * Private, so bind is the only way to build a binding, and it runs only after every lookup has
     * succeeded. No field can therefore hold null.
     */
    private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull Button BtnCedible,
            @NonNull Button BtnCierre, @NonNull Button BtnDeposito, @NonNull Button BtnGuardar,
            @NonNull Button BtnPrinter, @NonNull LinearLayout PanelButton,
            @NonNull LinearLayout PanelXml, @NonNull TextView Titulo1, @NonNull TextView Titulo2,
            @NonNull TextView Titulo3, @NonNull TextView Titulo4, @NonNull TextView Titulo5,
            @NonNull TextView Titulo6, @NonNull EditText TxtCaja, @NonNull EditText TxtRut,
            @NonNull EditText TxtSuc, @NonNull EditText TxtUrl, @NonNull EditText TxtUser,
            @NonNull WebView VisorWeb, @NonNull CoordinatorLayout coordinatorLayout) {
        this.rootView = rootView;
        this.BtnCedible = BtnCedible;
        this.BtnCierre = BtnCierre;
        this.BtnDeposito = BtnDeposito;
        this.BtnGuardar = BtnGuardar;
        this.BtnPrinter = BtnPrinter;
        this.PanelButton = PanelButton;
        this.PanelXml = PanelXml;
        this.Titulo1 = Titulo1;
        this.Titulo2 = Titulo2;
        this.Titulo3 = Titulo3;
        this.Titulo4 = Titulo4;
        this.Titulo5 = Titulo5;
        this.Titulo6 = Titulo6;
        this.TxtCaja = TxtCaja;
        this.TxtRut = TxtRut;
        this.TxtSuc = TxtSuc;
        this.TxtUrl = TxtUrl;
        this.TxtUser = TxtUser;
        this.VisorWeb = VisorWeb;
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attach set to false, because with true the call would return the
        // parent, not the layout root. Attaching is done by hand below, so bind still receives the
        // root.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this line throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id whose
        // lookup failed.
        int id;
        // Each failed lookup breaks out of this block to the throw below. The block itself always
        // ends in a return, so the throw runs only after a break.
        missingId: {
            // Lookups run in field order. For example, if TxtRut and TxtUrl are both absent, only
            // TxtRut is reported, because the method stops at the first miss.
            id = R.id.BtnCedible;
            // The result is cast to the declared type. If a view with this id has another type,
            // this line throws a ClassCastException instead of reaching the missing-id error.
            Button BtnCedible = ViewBindings.findChildViewById(rootView, id);
            if (BtnCedible == null) {
                break missingId;
            }

            id = R.id.BtnCierre;
            Button BtnCierre = ViewBindings.findChildViewById(rootView, id);
            if (BtnCierre == null) {
                break missingId;
            }

            id = R.id.BtnDeposito;
            Button BtnDeposito = ViewBindings.findChildViewById(rootView, id);
            if (BtnDeposito == null) {
                break missingId;
            }

            // The layout id is Btn_Guardar while the field is BtnGuardar. Renaming either one in
            // the layout must keep this lookup in step.
            id = R.id.Btn_Guardar;
            Button BtnGuardar = ViewBindings.findChildViewById(rootView, id);
            if (BtnGuardar == null) {
                break missingId;
            }

            id = R.id.BtnPrinter;
            Button BtnPrinter = ViewBindings.findChildViewById(rootView, id);
            if (BtnPrinter == null) {
                break missingId;
            }

            id = R.id.PanelButton;
            LinearLayout PanelButton = ViewBindings.findChildViewById(rootView, id);
            if (PanelButton == null) {
                break missingId;
            }

            id = R.id.PanelXml;
            LinearLayout PanelXml = ViewBindings.findChildViewById(rootView, id);
            if (PanelXml == null) {
                break missingId;
            }

            id = R.id.Titulo1;
            TextView Titulo1 = ViewBindings.findChildViewById(rootView, id);
            if (Titulo1 == null) {
                break missingId;
            }

            id = R.id.Titulo2;
            TextView Titulo2 = ViewBindings.findChildViewById(rootView, id);
            if (Titulo2 == null) {
                break missingId;
            }

            id = R.id.Titulo3;
            TextView Titulo3 = ViewBindings.findChildViewById(rootView, id);
            if (Titulo3 == null) {
                break missingId;
            }

            id = R.id.Titulo4;
            TextView Titulo4 = ViewBindings.findChildViewById(rootView, id);
            if (Titulo4 == null) {
                break missingId;
            }

            id = R.id.Titulo5;
            TextView Titulo5 = ViewBindings.findChildViewById(rootView, id);
            if (Titulo5 == null) {
                break missingId;
            }

            id = R.id.Titulo6;
            TextView Titulo6 = ViewBindings.findChildViewById(rootView, id);
            if (Titulo6 == null) {
                break missingId;
            }

            id = R.id.TxtCaja;
            EditText TxtCaja = ViewBindings.findChildViewById(rootView, id);
            if (TxtCaja == null) {
                break missingId;
            }

            id = R.id.TxtRut;
            EditText TxtRut = ViewBindings.findChildViewById(rootView, id);
            if (TxtRut == null) {
                break missingId;
            }

            id = R.id.TxtSuc;
            EditText TxtSuc = ViewBindings.findChildViewById(rootView, id);
            if (TxtSuc == null) {
                break missingId;
            }

            id = R.id.TxtUrl;
            EditText TxtUrl = ViewBindings.findChildViewById(rootView, id);
            if (TxtUrl == null) {
                break missingId;
            }

            id = R.id.TxtUser;
            EditText TxtUser = ViewBindings.findChildViewById(rootView, id);
            if (TxtUser == null) {
                break missingId;
            }

            id = R.id.VisorWeb;
            WebView VisorWeb = ViewBindings.findChildViewById(rootView, id);
            if (VisorWeb == null) {
                break missingId;
            }

            // Throws a ClassCastException if the layout root is not a CoordinatorLayout, before
            // any binding is built.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            return new ActivityMainBinding((CoordinatorLayout) rootView, BtnCedible, BtnCierre,
                    BtnDeposito, BtnGuardar, BtnPrinter, PanelButton, PanelXml, Titulo1, Titulo2,
                    Titulo3, Titulo4, Titulo5, Titulo6, TxtCaja, TxtRut, TxtSuc, TxtUrl, TxtUser,
                    VisorWeb, coordinatorLayout);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view fails here at bind time, so callers never get a partially filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
