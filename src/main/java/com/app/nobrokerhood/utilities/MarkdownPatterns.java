/*
 * Regexes for inline markup pairs. Each matches a delimiter, captures a run containing no such
 * delimiter, and then matches the closing delimiter. For example, "*hi*" captures "hi", and "**"
 * matches with an empty group.
 */
package com.app.nobrokerhood.utilities;

import java.util.regex.Pattern;

public class MarkdownPatterns {
    public static final Pattern BOLD_PATTERN = Pattern.compile("\\*([^\\*]*)\\*");
    public static final Pattern UNDERSCORE_PATTERN = Pattern.compile("\\_([^\\_]*)\\_");
    public static final Pattern TILDE_PATTERN = Pattern.compile("\\~([^\\~]*)\\~");
    public static final Pattern BACKTICK_PATTERN = Pattern.compile("\\`([^\\`]*)\\`");
}
