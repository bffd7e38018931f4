/*
 * Small stand-in for DialogBackgroundHelper of the dialog-background library
 * (com.dialogbackground.library.fragment.support), which no registry serves; written from its
 * callers, the app's DialogFragments: it gives the dialog's window the chosen background colour.
 */
package com.dialogbackground.library.fragment.support;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

public class DialogBackgroundHelper {
    private final DialogFragment fragment;
    private int colorRes;

    public DialogBackgroundHelper(DialogFragment fragment) {
        this.fragment = fragment;
    }

    public void setBackgroundColor(int colorRes) {
        this.colorRes = colorRes;
    }

    public void prepare() {
        // Nothing to prepare: the window exists only from onActivityCreated on.
    }

    public void onActivityCreated() {
        fragment.getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(fragment.getContext(), colorRes)));
    }

    public void onStart() {
        // The background set in onActivityCreated stays for the dialog's life.
    }

    public void onDismiss() {
        // Nothing to undo: the colour goes with the dialog's window.
    }
}
