/*
 * Stores the loaded font list on the editor and installs a new spinner adapter over it, then drops
 * the editor's fontsLoader reference.
 */
package com.ralrotec.justaddtext;

import java.util.ArrayList;

import com.ralrotec.justaddtext.scrap.FontInfo;
import com.ralrotec.justaddtext.util.FontsListener;
import com.ralrotec.justaddtext.view.FontSpinnerAdapter;

class FontsLoadedCallback implements FontsListener {
    final Editor editor;

    FontsLoadedCallback(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onFontsLoaded(ArrayList<FontInfo> fonts) {
        editor.fontInfos = fonts;
        FontSpinnerAdapter adapter = new FontSpinnerAdapter(editor.getApplicationContext(), editor.fontInfos);
        // Cleared before setAdapter so FontSelectedListener ignores the next selection callback
        // instead of applying a font.
        editor.fontSpinnerReady = false;
        editor.fontSpinner.setAdapter(adapter);
        editor.fontsLoader = null;
    }
}
