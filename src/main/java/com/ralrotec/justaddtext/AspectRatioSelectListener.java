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

		AspectScrap aspectScrap = editor.getSelectedAspect();
		if (aspectScrap != null) {
			switch (position) {

			// 0 is a free selection with no fixed aspect
			case 0: {
				aspectScrap.setFree();
				String unknown = editor.getString(R.string.unknown_aspect);
				editor.cropAspectXText.setText(unknown);
				editor.cropAspectYText.setText(unknown);
			}
				break;

			// 1 is square selection, always uses both sliders set to 0 (1x1)
			case 1: {
				aspectScrap.setAspect(1, 1);
				editor.cropAspectXSeek.setProgress(0);
				editor.cropAspectYSeek.setProgress(0);
			}
				break;

			// 2 uses a 5x4 aspect
			case 2: {
				aspectScrap.setAspect(5, 4);
				editor.cropAspectXSeek.setProgress(4);
				editor.cropAspectYSeek.setProgress(3);
			}
				break;

			// 3 uses a 4x3 aspect
			case 3: {
				aspectScrap.setAspect(4, 3);
				editor.cropAspectXSeek.setProgress(3);
				editor.cropAspectYSeek.setProgress(2);
			}
				break;

			// 4 is the original ratio of the display bounds
			case 4: {
				// Get the display bounds whose ratio should be used
				Rect innerBounds = editor.pictureView.getDisplayBounds();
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
					editor.cropAspectXSeek.setProgress(widthRatio - 1);
					editor.cropAspectYSeek.setProgress(heightRatio - 1);
				}

				// Display the custom ratio bounds
				editor.cropAspectXText.setText(Integer.toString(widthRatio));
				editor.cropAspectYText.setText(Integer.toString(heightRatio));
			}
				break;

			// 5 is custom selection, sets shape to slider aspect
			case 5: {
				int widthVal = editor.cropAspectXSeek.getProgress() + 1;
				int heightVal = editor.cropAspectYSeek.getProgress() + 1;
				aspectScrap.setAspect(widthVal, heightVal);
				editor.cropAspectXText.setText(Integer.toString(widthVal));
				editor.cropAspectYText.setText(Integer.toString(heightVal));
			}
				break;
			}

			// Fit the aspect to the display unless this is the first selection
			if (editor.cropShapeSpinnerReady) {
				aspectScrap.fitToRect(editor.pictureView.getDisplayBounds());
			} else {
				editor.cropShapeSpinnerReady = true;
			}
			editor.pictureView.requestRedraw();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Nothing to do when the selection is cleared
	}

}
