package com.ralrotec.justaddtext;

import com.ralrotec.justaddtext.scrap.TextScrap;
import com.ralrotec.justaddtext.view.ShadowListener;

/**
 * Class to pass shadow changes on to the selected text element.
 * 
 */
class EditorTransformListener implements ShadowListener {

	final Editor editor;

	EditorTransformListener(Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onShadowChanged(float blurRadius, float dx, float dy, int color) {
		TextScrap textScrap = editor.getSelectedText();
		if (textScrap != null) {
			textScrap.setShadow(blurRadius, dx, dy, color);
			editor.pictureView.requestRedraw();
		}
	}
}
