package com.ralrotec.justaddtext;

import android.widget.SeekBar;

import com.ralrotec.justaddtext.scrap.TextScrap;

class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {

	final Editor editor;

	OpacitySeekListener(Editor editor) {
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

		// Calculate the new border width and update the text element
		TextScrap textScrap = editor.getSelectedText();
		if (textScrap != null) {
			textScrap.setBorderWidth(progress / 20.0f);
			editor.pictureView.requestRedraw();
		}
	}
}
