package com.ralrotec.justaddtext;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ralrotec.justaddtext.scrap.TextScrap;

/**
 * Listener for the positive button click on the Add Text prompt to add the text
 * to the display with a new element.
 * 
 */
class TextAddClickListener implements DialogInterface.OnClickListener {

	final Editor editor;

	private final EditText textField;

	/**
	 * Constructor initializing fields mainly for the external UI handles
	 * needed.
	 */
	TextAddClickListener(Editor editor, EditText textField) {
		this.editor = editor;
		this.textField = textField;
	}

	/**
	 * Handle the button press, grab the text, and add it to the display.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		String userText = textField.getText().toString();
		if (userText.length() > 0) {

			// Initialize the new scrap with the default size
			float initialSize = 50.0f
					* editor.getResources().getDisplayMetrics().density;
			TextScrap initialScrap = new TextScrap(userText, initialSize);

			// Add the new scrap to the overlay
			editor.pictureView.addScrap(initialScrap);
		}
	}
}
