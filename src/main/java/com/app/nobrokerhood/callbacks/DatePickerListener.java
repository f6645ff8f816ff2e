/*
 * Receives a chosen date as separate year, month and day integers.
 */
package com.app.nobrokerhood.callbacks;

public interface DatePickerListener {
    void onDateSet(int year, int month, int day);
}
