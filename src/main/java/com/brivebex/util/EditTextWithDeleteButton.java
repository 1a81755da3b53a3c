/*
 * The constructor builds a horizontal row in code: a single-line field, then a hidden clear
 * button. A text watcher on the field keeps the button's visibility in step with the text length,
 * and the button's click empties the field, which in turn makes the watcher hide it.
 */
package com.brivebex.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brivebex.R;

/**
 * A text field with a button that clears it. The button shows only while the field holds text.
 * Hints, listeners and text are set on getEditText().
 */
public class EditTextWithDeleteButton extends LinearLayout {

	private EditText editText;
	private ImageButton deleteButton;

	public EditTextWithDeleteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		editText = new EditText(context);
		editText.setSingleLine(true);
		// Width 0 with weight 1 lets the field fill whatever width the button leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		deleteButton = new ImageButton(context);
		deleteButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		deleteButton.setBackgroundColor(0);
		deleteButton.setContentDescription(context.getString(R.string.edit_text_clear));
		// Starts hidden because the field starts empty and the watcher only runs on a change.
		deleteButton.setVisibility(GONE);
		addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this button again.
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also runs for text set in code through getEditText().setText, so the button
				// follows that text too.
				deleteButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}
}
