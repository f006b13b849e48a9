/*
 * Only forwards its context to AsyncEscPosPrint, adding no behavior of its own.
 */
package com.example.ciros_epuntoweb.async;

import android.content.Context;

/**
 * Asynchronous printing.
 */
public class AsyncUsbEscPosPrint extends AsyncEscPosPrint
{
    public AsyncUsbEscPosPrint(Context context) {
        super(context);
    }
}
