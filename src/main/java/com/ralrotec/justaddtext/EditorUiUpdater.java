package com.ralrotec.justaddtext;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;

import com.ralrotec.justaddtext.scrap.Scrap;
import com.ralrotec.justaddtext.scrap.TextScrap;

/**
 * Class to run and update what parts of the UI should be clickable and visible
 * based on the current app state. Should be run when a major tool switch is
 * needed or an icon on screen is otherwise added, removed, or altered.
 * 
 */
class EditorUiUpdater implements Runnable {

	final Editor editor;

	EditorUiUpdater(Editor editor) {
		this.editor = editor;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {

		editor.hideAllTools();
		editor.editTextTools.setVisibility(View.GONE);
		editor.croppingTools.setVisibility(View.GONE);
		editor.toolsOverlay.setVisibility(View.GONE);
		editor.genericScrapTools.setVisibility(View.GONE);
		View btnAddText = editor.findViewById(R.id.btnAddText);
		ImageButton btnOverlayNavigation = (ImageButton) editor
				.findViewById(R.id.btnOverlayNavigation);
		btnAddText.setVisibility(View.GONE);

		// For each situation, block tools/menu and make the display hidden or
		// visible as desired
		if (editor.sourceUri == null) {

			// Picture unloaded; disable menu and hide view
			if (editor.optionsMenu != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					editor.optionsMenu.findItem(R.id.menu_save).setVisible(false);
					editor.optionsMenu.findItem(R.id.menu_crop).setVisible(false);
				} else {
					editor.optionsMenu.findItem(R.id.menu_save).setEnabled(false);
					editor.optionsMenu.findItem(R.id.menu_crop).setEnabled(false);
				}
			}
			editor.choosePictureText.setVisibility(View.VISIBLE);
		} else {

			// Picture loaded, enable menu and view
			if (editor.optionsMenu != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					editor.optionsMenu.findItem(R.id.menu_save).setVisible(true);
					editor.optionsMenu.findItem(R.id.menu_crop).setVisible(true);
				} else {
					editor.optionsMenu.findItem(R.id.menu_save).setEnabled(true);
					editor.optionsMenu.findItem(R.id.menu_crop).setEnabled(true);
				}
			}
			editor.choosePictureText.setVisibility(View.GONE);

			// Enable the tools appropriate to the situation
			if (editor.pictureView.isCropping()) {
				editor.croppingTools.setVisibility(View.VISIBLE);
			} else {
				editor.toolsOverlay.setVisibility(View.VISIBLE);

				// Set the overlay visibility button image to match the overlay
				// state
				if (editor.overlayExpanded) {
					btnOverlayNavigation
							.setImageResource(R.drawable.ic_overlay_show);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						btnOverlayNavigation.setImageAlpha(100);
					} else {
						btnOverlayNavigation.setAlpha(100);
					}

				} else {
					btnOverlayNavigation
							.setImageResource(R.drawable.ic_overlay_hide);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						btnOverlayNavigation.setImageAlpha(255);
					} else {
						btnOverlayNavigation.setAlpha(255);
					}

					// Display the add text button if the overlay is shown
					btnAddText.setVisibility(View.VISIBLE);
				}

				// Enable the contextual tools for the currently selected object
				Scrap currentScrap = editor.getSelectedScrap();
				if (currentScrap != null) {

					if (!editor.overlayExpanded) {
						editor.genericScrapTools.setVisibility(View.VISIBLE);
					}

					// Enable text element stylization tools
					if (currentScrap instanceof TextScrap) {
						editor.editTextTools.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
