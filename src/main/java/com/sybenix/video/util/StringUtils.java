package com.sybenix.video.util;

import android.widget.EditText;

public class StringUtils {

    /** The field's text without leading and trailing blanks. */
    public static String getEdtText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
