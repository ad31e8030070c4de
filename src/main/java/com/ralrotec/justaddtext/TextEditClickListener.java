package com.ralrotec.justaddtext;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ralrotec.justaddtext.scrap.TextScrap;

/**
 * Listener for the positive button click on the Edit Text prompt to replace the
 * text of an existing text element.
 * 
 */
class TextEditClickListener implements DialogInterface.OnClickListener {

	final Editor editor;

	private final EditText textField;
	private final TextScrap element;

	/**
	 * Constructor initializing fields mainly for the external UI handles needed
	 * and the text element whose text will be replaced.
	 */
	TextEditClickListener(Editor editor, EditText textField, TextScrap element) {
		this.editor = editor;
		this.textField = textField;
		this.element = element;
	}

	/**
	 * Handle the button press, grab the text, and apply it to the element.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		String userText = textField.getText().toString();
		if (userText.length() > 0) {
			element.setText(userText);
			editor.pictureView.requestRedraw();
		}
	}
}
