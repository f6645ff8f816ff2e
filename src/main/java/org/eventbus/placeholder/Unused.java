package org.eventbus.placeholder;

/** Named by an import of the push dispatcher that nothing uses; it has no members. */
public final class Unused {
}
