package com.ralrotec.justaddtext;

import android.widget.SeekBar;

import com.ralrotec.justaddtext.scrap.TextScrap;

class ColorSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Editor editor;

	ColorSeekListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Apply the line spacing for this position to the text element
		TextScrap textScrap = editor.getSelectedText();
		if (textScrap != null) {
			textScrap.setLineSpacing(editor.lineSpacings[progress]);
			editor.pictureView.requestRedraw();
		}
	}
}
