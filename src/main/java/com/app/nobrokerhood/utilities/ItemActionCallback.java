/*
 * Generic callback that reports an action on a list item, with its data, the view touched and its
 * position.
 */
package com.app.nobrokerhood.utilities;

import android.view.View;

public interface ItemActionCallback<T> {
    public void onItemAction(T data, View view, int position);
}
