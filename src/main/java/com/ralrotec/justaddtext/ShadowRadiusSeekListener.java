package com.ralrotec.justaddtext;

import android.widget.SeekBar;

/**
 * Class to pass the shadow radius chosen on the seek bar to the shadow setter,
 * which hands the whole shadow on to the selected text element.
 * 
 */
class ShadowRadiusSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Editor editor;

	ShadowRadiusSeekListener(Editor editor) {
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
		editor.shadowSetter.setShadowRadius(editor.shadowRadii[progress]);
	}
}
