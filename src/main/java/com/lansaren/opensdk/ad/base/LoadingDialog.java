/*
 * A loading dialog that uses the loadDialog style and the dialog_loading layout, and that the user
 * cannot cancel.
 */
package com.lansaren.opensdk.ad.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A spinner shown while something the user waits for is loading. It is owned by the activity it
 * was made with, so callers can check that activity before dismissing it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loadDialog);
        setContentView(R.layout.dialog_loading);
        // The back key and outside touches do not close it, so only code can dismiss it.
        setCancelable(false);
        // A non-activity context leaves the owner activity unset, so callers checking the owner
        // get null.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }
}
