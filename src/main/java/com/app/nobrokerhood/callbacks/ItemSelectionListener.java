/*
 * Reports a selection by index and type, or by position and type with a label.
 */
package com.app.nobrokerhood.callbacks;

public interface ItemSelectionListener {
    void onItemSelected(int index, int type);

    void onItemLabelSelected(int position, int type, String label);
}
