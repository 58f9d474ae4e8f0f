/*
 * Callback that both editable font widgets invoke, passing themselves, after their text changes.
 */
package com.gallafen.app.widget;

import android.widget.EditText;

public interface TextChangeListener {
    void onTextChanged (EditText editText);
}
