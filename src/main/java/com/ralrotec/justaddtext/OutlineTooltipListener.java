package com.ralrotec.justaddtext;

import android.view.View;
import android.widget.Toast;

/**
 * Returning true marks the long press as handled, so nothing else reacts to it.
 */
class OutlineTooltipListener implements View.OnLongClickListener {
    final Editor editor;

    OutlineTooltipListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(editor, R.string.tooltip_outline, Toast.LENGTH_SHORT).show();
        return true;
    }
}
