/*
 * Receives the changed text as a plain string.
 */
package com.app.nobrokerhood.callbacks;

public interface TextChangeListener {
    void onTextChanged(String changedText);
}
