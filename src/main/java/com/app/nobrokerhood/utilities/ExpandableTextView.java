package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.nobrokerhood.R;

/**
 * Expandable text view implementation, with a "More" / "Less" suffix.
 *
 */
public class ExpandableTextView extends AppCompatTextView {
	// indicates the state in which the text is currently displayed
	private boolean expanded = true;

	// the original text (to be expanded or trimmed)
	private CharSequence originalText;

	// the trimmed text
	private CharSequence trimmedText;

	// TextView.BufferType
	private BufferType bufferType;

	// length at which the text is trimmed
	private int trimLength;

	ActionListener actionListener;

	public interface ActionListener {
		void onToggle(boolean expanded, View view);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// obtain the trimmed length from the XML
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandableTextView);

		// Index 0 is the first attribute of the ExpandableTextView styleable, and the default is
		// 70 characters.
		trimLength = a.getInt(0,
				70);

		a.recycle();

		// text from the XML was set before trimLength was read, so build the trimmed text again
		if (originalText != null) {
			trimmedText = buildTrimmedText(originalText);
			applyText();
		}

		// OnClickListener to switch between trimmed and entire text
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true value shows the trimmed text, so the naming is the reverse of what the
				// field suggests.
				expanded = !expanded;
				applyText();

				if(actionListener != null)
				actionListener.onToggle(expanded, v);
			}
		});

	}

	private CharSequence getDisplayableText() {
		// The fixed 70 here does not follow trimLength, so "Less" is only added when the text is
		// longer than 70 characters.
		if (originalText != null && originalText.length() > 70) {
			return expanded ? trimmedText : new SpannableStringBuilder(
					originalText).append(Html.fromHtml(". <font color=\"#0cb88f\">Less</font>"));
		}
		return expanded ? trimmedText : originalText;
	}

	private CharSequence buildTrimmedText(CharSequence originalText) {
		// trim the length of the text
		return this.originalText != null && this.originalText.length() > trimLength ? new SpannableStringBuilder(
						this.originalText, 0, trimLength+1)
						.append(Html.fromHtml(". <font color=\"#0cb88f\">More</font>")) : this.originalText;
	}

	private void applyText() {
		super.setText(getDisplayableText(), bufferType);
	}

	public CharSequence getOriginalText() {
		return originalText;
	}

	public int getTrimLength() {
		return trimLength;
	}

	public void setOnActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Set the text to be dsplayed with the specified trim length.
	 *
	 * @param text
	 *          - text to be set
	 * @param type
	 *          - buffer type of the text
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		originalText = text;
		// The field has to be assigned first, because buildTrimmedText reads it.
		trimmedText = buildTrimmedText(originalText);
		bufferType = type;
		applyText();
	}

	/**
	 * Trimmed text is rebuilt at once.
	 */
	public void setTrimLength(int trimLength) {
		this.trimLength = trimLength;
		trimmedText = buildTrimmedText(originalText);
		applyText();
	}

}
