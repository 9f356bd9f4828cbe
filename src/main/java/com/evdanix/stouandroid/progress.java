/*
 * Shows and hides a blocking, indeterminate loading dialog with a green-tinted spinner and a Thai
 * loading message. download must run before stopDown, because stopDown dismisses the dialog that
 * download created, and one instance tracks only its most recent dialog.
 */
package com.evdanix.stouandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class progress {

    ProgressDialog progress;

    public void download(Activity activity){
        progress = new ProgressDialog(activity);
        progress.setMessage("กำลังโหลดข้อมูล ...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // A temporary ProgressBar supplies the platform's default spinner drawable, which is
        // tinted green with MULTIPLY and handed to the dialog.
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        progressDrawable.setColorFilter(ContextCompat.getColor(activity,R.color.colorGreen), PorterDuff.Mode.MULTIPLY);
        progress.setIndeterminateDrawable(progressDrawable);
        // A non-cancelable dialog ignores back presses and outside taps, so only stopDown removes
        // it.
        progress.setCancelable(false);
        progress.setProgress(25);
        progress.show();
        progress.setCancelable(false);
    }

    public void stopDown(){
        // This throws a NullPointerException if download was never called on this instance.
        progress.dismiss();
    }

}
