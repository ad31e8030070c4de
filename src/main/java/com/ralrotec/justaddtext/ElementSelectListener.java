package com.ralrotec.justaddtext;

import com.ralrotec.justaddtext.scrap.Scrap;
import com.ralrotec.justaddtext.view.StyleListener;

/**
 * Callback run when an element is selected or modified to update the UI for
 * compatibility with the selected element.
 * 
 */
class ElementSelectListener implements StyleListener {

	final Editor editor;

	ElementSelectListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onStyleChanged(Scrap selectedScrap) {

		// Refresh the UI elements compatible with the selection
		editor.setSelectedScrap(selectedScrap);
		editor.refreshUi();
	}
}
