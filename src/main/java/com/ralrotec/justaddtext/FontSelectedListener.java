/*
 * Applies the font picked in the font spinner to the selected text scrap and redraws the picture.
 * While the editor's fontSpinnerReady flag is false, a callback only sets it to true, so the first
 * selection after an adapter is installed changes nothing.
 */
package com.ralrotec.justaddtext;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;

import com.ralrotec.justaddtext.scrap.FontInfo;
import com.ralrotec.justaddtext.scrap.TextScrap;

class FontSelectedListener implements AdapterView.OnItemSelectedListener {
    final Editor editor;

    FontSelectedListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (editor.fontSpinnerReady) {
            TextScrap s = editor.getSelectedText();
            if (s != null) {
                // The position indexes editor.fontInfos, which is the same list the spinner
                // adapter was built from.
                FontInfo info = editor.fontInfos.get(position);
                // Each selection loads a new Typeface from the font's asset file.
                s.setTypeface(info.fontName, Typeface.createFromAsset(editor.assetManager, info.fontFile));
                editor.pictureView.requestRedraw();
            }
        } else {
            // the first selection only arms the listener
            editor.fontSpinnerReady = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
