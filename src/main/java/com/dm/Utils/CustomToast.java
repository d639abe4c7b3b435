/*
 * Builds a long-duration platform toast once from the message; show() displays it.
 */
package com.dm.Utils;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    private final Toast toast;

    public CustomToast(Context context, String message) {
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    }

    public void show() {
        toast.show();
    }
}
