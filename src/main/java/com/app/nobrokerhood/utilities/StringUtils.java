package com.app.nobrokerhood.utilities;

import android.text.TextUtils;

import java.util.List;

/** Small text helpers for names and lists shown on the booking screens. */
public class StringUtils {

    /** Each word starts upper case, the rest lower case: "YOGA hall" gives "Yoga Hall". */
    public static String capitalizeWords(String text) {
        // Null and "" come back as given.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        boolean start = true;
        // Everything is lower-cased first, so "McDONALD" gives "Mcdonald". Any whitespace
        // character, tab or newline included, starts a new word.
        for (char c : text.toLowerCase().toCharArray()) {
            out.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /** Only the first letter upper case; the rest stays as given. */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static String formatName(String name) {
        // Null becomes "", and surrounding whitespace is trimmed before capitalizing: "  yoga HALL
        // " gives "Yoga Hall".
        return capitalizeWords(name == null ? "" : name.trim());
    }

    public static String formatText(String text) {
        return formatName(text);
    }

    /** "A", "A & B", "A, B & C". */
    public static String joinNames(List<String> names) {
        if (names == null || names.isEmpty()) {
            return "";
        }
        if (names.size() == 1) {
            return names.get(0);
        }
        // ["A", "B", "C"] gives "A, B" from the head, then " & C" from the last name.
        return TextUtils.join(", ", names.subList(0, names.size() - 1)) + " & " + names.get(names.size() - 1);
    }

    public static String joinList(List<String> items) {
        // No "&" here: ["A", "B", "C"] gives "A, B, C".
        return items == null ? "" : TextUtils.join(", ", items);
    }

    public static String formatInstructors(List<String> instructors) {
        return joinNames(instructors);
    }
}
