package com.ralrotec.justaddtext;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.ralrotec.justaddtext.scrap.AspectScrap;

/**
 * Class to handle changes to the editor's aspect ratio drop-down list.
 * Intercepts item selection events and then decides how to handle the selection
 * based on its index in the spinner.
 * 
 */
class AspectRatioSelectListener implements AdapterView.OnItemSelectedListener {

	final Editor editor;

	AspectRatioSelectListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		AspectScrap aspectScrap = editor.getSelectedAspectScrap();
		if (aspectScrap != null) {
			switch (position) {

			// 0 is a free selection with no fixed aspect
			case 0: {
				aspectScrap.setFree();
				String unknown = editor.getString(R.string.unknown_aspect);
				editor.aspectWidthLabel.setText(unknown);
				editor.aspectHeightLabel.setText(unknown);
			}
				break;

			// 1 is square selection, always uses both sliders set to 0 (1x1)
			case 1: {
				aspectScrap.setAspect(1, 1);
				editor.aspectWidthSeek.setProgress(0);
				editor.aspectHeightSeek.setProgress(0);
			}
				break;

			// 2 uses a 5x4 aspect
			case 2: {
				aspectScrap.setAspect(5, 4);
				editor.aspectWidthSeek.setProgress(4);
				editor.aspectHeightSeek.setProgress(3);
			}
				break;

			// 3 uses a 4x3 aspect
			case 3: {
				aspectScrap.setAspect(4, 3);
				editor.aspectWidthSeek.setProgress(3);
				editor.aspectHeightSeek.setProgress(2);
			}
				break;

			// 4 is the original ratio of the display bounds
			case 4: {
				// Get the display bounds whose ratio should be used
				Rect innerBounds = editor.overlay.getDisplayBounds();
				int width = innerBounds.width();
				int height = innerBounds.height();

				// Figure out the greatest common divisor using the Euclidean
				// algorithm
				int small = width;
				int large = height;
				if (height < width) {
					small = height;
					large = width;
				}

				int leftover;
				while (small > 0) {
					leftover = large % small;
					large = small;
					small = leftover;
				}
				int widthRatio = width / large;
				int heightRatio = height / large;

				// Set aspect to create shapes based on most of the display
				aspectScrap.setAspectNamed(widthRatio, heightRatio, "original");

				// Check to make sure the sliders can represent the numbers, otherwise
				// just show the text
				if (widthRatio <= 20 && heightRatio <= 20) {
					editor.aspectWidthSeek.setProgress(widthRatio - 1);
					editor.aspectHeightSeek.setProgress(heightRatio - 1);
				}

				// Display the custom ratio bounds
				editor.aspectWidthLabel.setText(Integer.toString(widthRatio));
				editor.aspectHeightLabel.setText(Integer.toString(heightRatio));
			}
				break;

			// 5 is custom selection, sets shape to slider aspect
			case 5: {
				int widthVal = editor.aspectWidthSeek.getProgress() + 1;
				int heightVal = editor.aspectHeightSeek.getProgress() + 1;
				aspectScrap.setAspect(widthVal, heightVal);
				editor.aspectWidthLabel.setText(Integer.toString(widthVal));
				editor.aspectHeightLabel.setText(Integer.toString(heightVal));
			}
				break;
			}

			// Fit the aspect to the display unless this is the first selection
			if (editor.aspectSpinnerReady) {
				aspectScrap.fitToRect(editor.overlay.getDisplayBounds());
			} else {
				editor.aspectSpinnerReady = true;
			}
			editor.overlay.redraw();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Nothing to do when the selection is cleared
	}

}
