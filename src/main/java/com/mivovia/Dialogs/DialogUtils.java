/*
 * Builds a full-width, untitled, non-cancellable spinner dialog with a custom drawable and
 * message. It is returned unshown, so the caller must call show() and later dismiss().
 */
package com.mivovia.Dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.mivovia.R;

public class DialogUtils {
    public static ProgressDialog progressDialog(Context context, String msg){
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);

        progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.custome_progress_dialog));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Removing the title has to happen before the dialog is shown, which holds here because it
        // is only built.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back presses and outside taps will not close it, so the caller has to dismiss it.
        progressDialog.setCancelable(false);

        return progressDialog;
    }
}
