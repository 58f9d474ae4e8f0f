package com.gallafen.app.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Clears the error of a text view on each edit. It stays on the view: removing itself while the
 * view dispatches a change would shrink the listener list under that dispatch.
 */
public class ErrorResetTextWatcher implements TextWatcher {
    private final TextView textView;

    private ErrorResetTextWatcher(TextView textView) {
        this.textView = textView;
    }

    /**
     * Adds the watcher to the view; a watcher added before is replaced, so they do not stack.
     */
    public static void append(TextView textView) {
        final ErrorResetTextWatcher watcher = new ErrorResetTextWatcher(textView);
        textView.removeTextChangedListener(watcher);
        textView.addTextChangedListener(watcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        textView.setError(null);
    }

    /**
     * All instances compare equal, so removal by equality matches any instance of this watcher.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ErrorResetTextWatcher;
    }

    @Override
    public int hashCode() {
        return ErrorResetTextWatcher.class.hashCode();
    }
}
