/*
 * Wraps the design library's Snackbar, so the bar shows at the bottom, unlike TSnackbar, which
 * shows it at the top.
 */
package com.androidadvance.topsnackbar;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Stand-in for TSnackbar, which no registry here serves: it hands on to the design library's
 * Snackbar.
 */
public class TSnackbar {
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private final Snackbar mSnackbar;

    private TSnackbar(Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    public static TSnackbar make(View view, int resId, int duration) {
        return new TSnackbar(Snackbar.make(view, resId, duration));
    }

    public TSnackbar setAction(int resId, View.OnClickListener listener) {
        mSnackbar.setAction(resId, listener);
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        mSnackbar.setActionTextColor(color);
        return this;
    }

    public void show() {
        mSnackbar.show();
    }
}
