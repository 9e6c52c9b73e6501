/*
 * Brings up the soft keyboard for a text field.
 */
package com.sybenix.video.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtil {

    /** Focuses the field and shows the keyboard for it. */
    public static void showSoftInput(Context context, EditText edit) {
        edit.requestFocus();
        // Focus is requested first because the input method attaches the keyboard to the focused
        // view.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }
}
