package com.ralrotec.justaddtext;

import java.util.ArrayList;

import com.ralrotec.justaddtext.util.FontsListener;
import com.ralrotec.justaddtext.view.FontSpinnerAdapter;

class FontsLoadedCallback implements FontsListener {
    final Editor editor;

    FontsLoadedCallback(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onFontsLoaded(ArrayList fonts) {
        editor.fonts = fonts;
        FontSpinnerAdapter adapter = new FontSpinnerAdapter(editor.getApplicationContext(), editor.fonts);
        editor.fontSpinner.setAdapter(adapter);
        editor.fontLoadTask = null;
    }
}
