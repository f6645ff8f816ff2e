/*
 * Names four text styles, each with a display label; toString returns the constant name, such as
 * "BOLD", not the label.
 */
package com.app.nobrokerhood.utilities;

public enum TextStyle {
    BOLD("Bold"),
    ITALIC("Italic"),
    STRIKETHROUGH("Strikethrough"),
    MONOSPACE("Monospace");

    public String label;

    TextStyle(String label) {
        this.label = label;
    }
    @Override
    public String toString() {
        return super.toString();
    }
}
