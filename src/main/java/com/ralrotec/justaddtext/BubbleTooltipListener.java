/*
 * Shows the bubble tooltip as a short toast, using the editor as context, when the bound view is
 * long-pressed, and consumes the press.
 */
package com.ralrotec.justaddtext;

import android.view.View;
import android.widget.Toast;

class BubbleTooltipListener implements View.OnLongClickListener {
    final Editor editor;

    BubbleTooltipListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(editor, R.string.tooltip_bubble, Toast.LENGTH_SHORT).show();
        return true;
    }
}
