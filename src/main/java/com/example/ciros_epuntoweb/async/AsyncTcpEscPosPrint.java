/*
 * Only forwards its context to AsyncEscPosPrint, adding no behavior.
 */
package com.example.ciros_epuntoweb.async;

import android.content.Context;

public class AsyncTcpEscPosPrint extends AsyncEscPosPrint
{
    public AsyncTcpEscPosPrint(Context context) {
        super(context);
    }
}
