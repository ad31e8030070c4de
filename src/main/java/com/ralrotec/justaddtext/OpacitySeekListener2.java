/*
 * Maps seek bar progress to the selected text's stroke factor and redraws. The value is progress /
 * 20, so progress 20 gives 1.0 and 10 gives 0.5.
 */
package com.ralrotec.justaddtext;

import android.widget.SeekBar;

import com.ralrotec.justaddtext.scrap.TextScrap;

class OpacitySeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Editor editor;

    OpacitySeekListener2(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so changes set from code apply too; with no text selected
        // nothing happens.
        TextScrap s = editor.getSelectedText();
        if (s != null) {
            s.setStrokeFactor(progress / 20f);
            editor.pictureView.requestRedraw();
        }
    }
}
