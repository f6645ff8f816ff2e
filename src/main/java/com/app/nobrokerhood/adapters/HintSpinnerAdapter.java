package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple ArrayAdapter extension to add a placeholder item to the spinners.
 *
 * @param <T> Type of item in the Adapter.
 */
public abstract class HintSpinnerAdapter<T> extends ArrayAdapter<T> {

    /**
     * A non-null hint means position 0 is the hint row and item i is at adapter position i + 1.
     */
    private String    hint      = null;
    private int       hintColor = Color.LTGRAY;
    private Integer   defaultColor = null;
    private List<T> objects;

    public HintSpinnerAdapter(Context context, int spinnerLayoutId, List<T> items) {
        super(context, spinnerLayoutId, items);
        this.objects = items;
    }

    public HintSpinnerAdapter(Context context, int spinnerLayoutId, List<T> items, String setHint) {
        // The hint string is cast to T and stored as the first element, so getItem(0) returns it
        // as if it were a T.
        super(context, spinnerLayoutId, new ArrayList<T>() {{
            add((T) setHint);
            addAll(items);
        }});
        hint = setHint;
        // objects never holds the hint, which is why the position lookups add one when a hint
        // exists.
        this.objects = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parentView) {
        if (hint != null) {
            View view = super.getDropDownView(position, convertView, parentView);
            TextView tv = (TextView) view;
            if (position == 0) {
                tv.setText(hint);
                tv.setTextColor(hintColor);
            } else {
                tv.setText(getDisplayText(getItem(position)));
                // defaultColor is only captured in getView, so this unboxing throws if the
                // dropdown is drawn before any getView call.
                tv.setTextColor(defaultColor);
            }
            return view;
        } else {
            return super.getDropDownView(position, convertView, parentView);
        }
    }

    /**
     * Returns String that will be shown in the spinner.
     *
     * @param item Item that will be shown in spinner.
     */
    public abstract String getDisplayText(T item);

    public String getHint() {
        return hint;
    }

    /**
     * Values that should uniquely identify this item in the whole set.
     */
    public String getKey(T item) {
        // A null item gives "", so a lookup with an empty key matches the first null item.
        return item != null ? item.toString() : "";
    }

    /**
     * @param displayText Text which is shown in spinner.
     * @return Position of the object with display text passed to this method in the spinner adapter.
     * Position is 0 based, and hint is included if present.
     */
    public int getPosition(String displayText) {
        // Example: with a hint, a match at objects index 2 returns 3. When nothing matches it
        // returns 0, which is the hint if there is one and otherwise the first item.
        for (int i = 0; i < objects.size(); i++) {
            if (TextUtils.equals(displayText, getDisplayText(objects.get(i)))) {
                return hint != null ? i + 1 : i;
            }
        }
        // item not found
        return 0;
    }

    /**
     * @param key Value that uniquely identify an item, typically this will be object's id.
     * @return Position of the object with key passed to this method in the spinner adapter.
     * Position is 0 based, and hint is included if present.
     */
    public int getPositionForKey(String key) {
        for (int i = 0; i < objects.size(); i++) {
            if (TextUtils.equals(key, getKey(objects.get(i)))) {
                return hint != null ? i + 1 : i;
            }
        }
        // item not found
        return 0;
    }

    /**
     * Returns selected item, it will consider if hint is selected. If hint is selected then this
     * method will return null, else it will return selected object.
     *
     * @return Null if spinner contains hint and hint is selected in spinner, else selected object.
     */
    public T getSelectedItem(Spinner spinner) {
        // Without a hint, position 0 is a real item and is returned normally.
        return hint != null && spinner.getSelectedItemPosition() == 0 ? null : getItem(spinner.getSelectedItemPosition());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.hint != null) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view;
            // The text colour of the first inflated view is saved and reused for every non-hint
            // row.
            if (defaultColor == null) {
                defaultColor = tv.getTextColors().getDefaultColor();
            }
            if (position == 0) {
                tv.setText(hint);
                tv.setTextColor(hintColor);
            } else {
                tv.setText(getDisplayText(getItem(position)));
                tv.setTextColor(defaultColor);
            }
            return view;
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        if (hint != null) {
            // Disabling position 0 keeps the hint from being chosen from the dropdown.
            return position == 0 ? false : super.isEnabled(position);
        } else {
            return super.isEnabled(position);
        }
    }

    public boolean isHintSelected(Spinner spinner) {
        // This compares the selected text with the hint, so a real String item equal to the hint
        // also counts as the hint.
        if (this.hint != null && spinner.getSelectedItem() instanceof String &&
                hint.equals((String) spinner.getSelectedItem())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Sets the color of the hint
     */
    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

}
