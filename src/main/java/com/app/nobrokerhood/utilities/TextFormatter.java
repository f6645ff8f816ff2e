/*
 * Turns simple markdown-style markup into Android text spans and wraps edited text in markup
 * delimiters. applyMarkup applies the patterns added with addPattern in order, styling each match
 * as bold, italic, monospace or strikethrough according to the MarkdownPatterns constant it
 * equals, and stripping its two delimiter characters. formatText and applyToView are thin entry
 * points to it. toggleSpan works separately, driven by one-shot delimiter flags set through the
 * setters.
 */
package com.app.nobrokerhood.utilities;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatter {
    /**
     * Pending delimiter flags; the next toggleSpan consumes each one and resets it to false.
     */
    private boolean underscore;
    private boolean asterisk;
    private boolean backtick;
    private boolean tilde;

    /**
     * Rules run in insertion order, each over the text left by the one before.
     */
    ArrayList<PatternRule> rules = new ArrayList<>();


    public TextFormatter addPattern(Pattern pattern) {
        rules.add(new PatternRule(pattern));
        return this;
    }


    public SpannableStringBuilder applyMarkup(CharSequence originalText) {
        SpannableStringBuilder finalText = new SpannableStringBuilder(originalText);

        for (PatternRule rule : rules) {
            Matcher matcher = rule.pattern.matcher(finalText);
            int occurrenceCounter = 0;

            while (matcher.find()) {
                String currentSequence = matcher.group();

                // Each handled match removes two delimiter characters, so positions are shifted
                // left by two per earlier match of this rule. In "*a* *b*" the second match at
                // 4..7 becomes 2..5.
                int formatStartIndex = matcher.start() - (occurrenceCounter * 2);
                int formatEndIndex = matcher.end() - (occurrenceCounter * 2);

                Spannable nlpSpan = new SpannableString(currentSequence);
                // The style is chosen by comparing pattern strings with the MarkdownPatterns
                // constants, so a pattern equal to none of them is matched but changes nothing.
                if (rule.pattern.pattern().equals(MarkdownPatterns.BOLD_PATTERN.pattern())) {
                    nlpSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // For "*hi*" at 0..4, the match is swapped for a bold copy. Deleting index 0
                    // leaves "hi*", and the closing mark, now at end-2 = 2, is deleted, leaving
                    // bold "hi".
                    finalText.replace(formatStartIndex, formatEndIndex, nlpSpan);
                    finalText.delete(formatStartIndex, formatStartIndex + 1);
                    finalText.delete(formatEndIndex - 2, formatEndIndex - 1);
                }
                if (rule.pattern.pattern().equals(MarkdownPatterns.UNDERSCORE_PATTERN.pattern())) {
                    nlpSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, currentSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    finalText.replace(formatStartIndex, formatEndIndex, nlpSpan);
                    finalText.delete(formatStartIndex, formatStartIndex + 1);
                    finalText.delete(formatEndIndex - 2, formatEndIndex - 1);
                }

                if (rule.pattern.pattern().equals(MarkdownPatterns.BACKTICK_PATTERN.pattern())) {
                    // The TypefaceSpan(Typeface) constructor exists only from API 28; on older
                    // devices backtick matches keep their delimiters and get no style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        nlpSpan.setSpan(new TypefaceSpan(Typeface.MONOSPACE), 0, currentSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        finalText.replace(formatStartIndex, formatEndIndex, nlpSpan);
                        finalText.delete(formatStartIndex, formatStartIndex + 1);
                        finalText.delete(formatEndIndex - 2, formatEndIndex - 1);
                    }
                }
                if (rule.pattern.pattern().equals(MarkdownPatterns.TILDE_PATTERN.pattern())) {
                    nlpSpan.setSpan(new StrikethroughSpan(), 0, currentSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    finalText.replace(formatStartIndex, formatEndIndex, nlpSpan);
                    finalText.delete(formatStartIndex, formatStartIndex + 1);
                    finalText.delete(formatEndIndex - 2, formatEndIndex - 1);
                }

                occurrenceCounter++;
            }
        }
        return finalText;
    }

    /**
     * Rebuilds the EditText as before + toModify + after, wrapping toModify in the delimiter of
     * each pending flag. Underscore goes innermost and asterisk outermost, so "x" with both
     * becomes "*_x_*". It then toggles the span what over the whole wrapped section, adding it
     * when absent and removing it when present.
     */
    public void toggleSpan(EditText messageEdittext, Object what, SpannableStringBuilder toModify, SpannableStringBuilder before, SpannableStringBuilder after) {
        messageEdittext.setText("");

        messageEdittext.append(before);

        if (underscore) {

            if (toModify.toString().contains("_")) {
                toModify.toString().replaceAll("_", "");
            }
            // String concatenation drops toModify's spans, so after any wrap what is never found
            // and is always set.
            toModify = new SpannableStringBuilder("_" + toModify + "_");
            underscore = false;

        }
        if (tilde) {

            if (toModify.toString().contains("_")) {
                toModify.toString().replaceAll("~", "");
            }
            toModify = new SpannableStringBuilder("~" + toModify + "~");
            tilde = false;

        }
        if (backtick) {

            if (toModify.toString().contains("`")) {
                toModify.toString().replaceAll("`", "");
            }
            toModify = new SpannableStringBuilder("`" + toModify + "`");
            backtick = false;

        }


        if (asterisk) {

            if (toModify.toString().contains("*")) {
                toModify.toString().replaceAll("\\*", "");
            }
            toModify = new SpannableStringBuilder("*" + toModify + "*");
            asterisk = false;

        }
        // Both positions are -1 when what is not attached to toModify.
        int S = toModify.getSpanStart(what), E = toModify.getSpanEnd(what);
        if (S == -1 && E == -1) {
            toModify.setSpan(what, 0,
                                 toModify.length(),
                                 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            toModify.removeSpan(what);
        }
        messageEdittext.append(toModify);

            messageEdittext.append(after);

    }

    public SpannableStringBuilder formatText(String stringText) {
        SpannableStringBuilder formattedText = applyMarkup(stringText);
        return formattedText;
    }

    /**
     * The builder copies spans already on the TextView's text, so existing styling is kept
     * alongside the new spans.
     */
    public void applyToView(TextView messageEdittext) {
        messageEdittext.setText(applyMarkup(messageEdittext.getText()));
    }

    /**
     * Each setter returns this so calls can be chained before toggleSpan.
     */
    public TextFormatter setAsterisk(boolean asterisk) {
        this.asterisk = asterisk;
        return this;
    }

    public TextFormatter setUnderscore(boolean underscore) {
        this.underscore = underscore;
        return this;
    }

    public TextFormatter setBacktick(boolean backtick) {
        this.backtick = backtick;
        return this;
    }

    public TextFormatter setTilde(boolean tilde) {
        this.tilde = tilde;
        return this;
    }



    /**
     * Wraps a single Pattern; the class is non-static, so each instance holds a reference to its
     * TextFormatter.
     */
    public class PatternRule {
        public Pattern pattern;

        public PatternRule(Pattern pattern) {
            this.pattern = pattern;
        }
    }

}
