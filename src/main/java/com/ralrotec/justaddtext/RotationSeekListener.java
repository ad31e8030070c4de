package com.ralrotec.justaddtext;

import android.widget.SeekBar;

import com.ralrotec.justaddtext.scrap.TextScrap;

class RotationSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Editor editor;

	RotationSeekListener(Editor editor) {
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

		// Get the current text element, exit if none
		TextScrap textScrap = editor.getSelectedText();
		if (textScrap != null) {

			// Set the tail rotation angle and redraw
			textScrap.setTailAngle(progress * 15);
			editor.pictureView.requestRedraw();
		}
	}
}
