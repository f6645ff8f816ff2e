/*
 * Adds nothing to TextChangeListener and only gives it a separate type name.
 */
package com.app.nobrokerhood.callbacks;

public interface TextInputListener extends TextChangeListener {

}
