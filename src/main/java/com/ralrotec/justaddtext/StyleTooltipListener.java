/*
 * Shows the style tooltip as a short toast, using the editor as context, when the bound view is
 * long-pressed, and consumes the press.
 */
package com.ralrotec.justaddtext;

import android.view.View;
import android.widget.Toast;

class StyleTooltipListener implements View.OnLongClickListener {
    final Editor editor;

    StyleTooltipListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(editor, R.string.tooltip_style, Toast.LENGTH_SHORT).show();
        return true;
    }
}
