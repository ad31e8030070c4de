package com.ralrotec.justaddtext;

import android.widget.SeekBar;

import com.ralrotec.justaddtext.scrap.AspectScrap;

/**
 * Class to recalculate the aspect ratio based on a second (height/denominator)
 * slider.
 * 
 */
class HeightSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Editor editor;

	HeightSeekListener(Editor editor) {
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

		// Update the height preview display with the user's selection range
		editor.cropAspectYText.setText(Integer.toString(progress + 1));

		// Apply changes to the selection only for user-initiated progress
		if (fromUser) {

			AspectScrap aspectScrap = editor.getSelectedAspect();
			if (aspectScrap != null) {

				// Automatically switch the aspect spinner to custom mode, if we
				// weren't already
				if (editor.cropShapeSpinner.getSelectedItemPosition() != 5) {
					editor.cropShapeSpinner.setSelection(5);
				}

				// Set the selection aspect to the correct width/height, fit it
				// to the screen, and display the changes
				aspectScrap.setAspect(editor.cropAspectXSeek.getProgress() + 1,
						progress + 1);
				aspectScrap.fitToRect(editor.pictureView.getDisplayBounds());
				editor.pictureView.requestRedraw();
			}
		}
	}

}
