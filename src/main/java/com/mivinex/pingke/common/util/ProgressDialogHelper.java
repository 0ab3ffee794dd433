package com.mivinex.pingke.common.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one progress dialog at a time.
 */
public class ProgressDialogHelper {

    private static final ProgressDialogHelper INSTANCE = new ProgressDialogHelper();

    private ProgressDialog dialog;

    public static ProgressDialogHelper getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String message, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Closes the dialog; may be called from any thread.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
