/*
 * Declares one callback that hides the soft keyboard for a given view.
 */
package com.ixvoro.ixvoro.utils;

import android.view.View;

public interface KeyboardListener{
    public void hideKeyboard(View view);
}
