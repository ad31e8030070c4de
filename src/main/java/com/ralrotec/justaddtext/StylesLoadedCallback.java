/*
 * Stores the loaded styles on the editor and rebuilds the styles container. It inflates one
 * preview item per style and hands each its TextStyle.
 */
package com.ralrotec.justaddtext;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrotec.justaddtext.scrap.TextStyle;
import com.ralrotec.justaddtext.util.StylesListener;
import com.ralrotec.justaddtext.view.StylePreviewView;

import java.util.ArrayList;

class StylesLoadedCallback implements StylesListener {
    final Editor editor;

    StylesLoadedCallback(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onStylesLoaded(ArrayList<TextStyle> styles) {
        editor.builtInStyles = styles;
        ViewGroup container = (ViewGroup) editor.findViewById(R.id.stylesContainer);
        // Previews from any earlier load are dropped first, so a repeated load does not leave
        // duplicates.
        container.removeAllViews();
        LayoutInflater in = editor.getLayoutInflater();
        for (TextStyle style : styles) {
            // attachToRoot is false so the item gets the container's layout parameters but is
            // added explicitly below.
            View item = in.inflate(R.layout.style_view, container, false);
            ((StylePreviewView) item.findViewById(R.id.styleView)).setStyle(style);
            container.addView(item);
            editor.stylesLoader = null;
        }
    }
}
