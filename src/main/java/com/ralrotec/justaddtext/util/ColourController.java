/*
 * Keeps one HSV colour and a separate alpha, and keeps three picker views and a preview view in
 * step. Each picker reports through one of the listener interfaces this class implements. A hue
 * change updates the saturation/value picker and the alpha gradient, a saturation/value change
 * updates the alpha gradient, and an alpha change only touches the preview. Every path ends in
 * updateColour, which writes the combined ARGB colour to the preview. setColour goes the other
 * way: it splits a colour into HSV and alpha and pushes them into the pickers.
 */
package com.ralrotec.justaddtext.util;

import android.graphics.Color;

import com.ralrotec.justaddtext.view.AlphaPicker;
import com.ralrotec.justaddtext.view.ColourView;
import com.ralrotec.justaddtext.view.FloatListener;
import com.ralrotec.justaddtext.view.HuePicker;
import com.ralrotec.justaddtext.view.IndexListener;
import com.ralrotec.justaddtext.view.OffsetListener;
import com.ralrotec.justaddtext.view.SatValPicker;

public class ColourController implements IndexListener, FloatListener, OffsetListener {
    private HuePicker huePicker;
    private SatValPicker satValPicker;
    private AlphaPicker alphaPicker;
    private ColourView colourView;
    /**
     * Hue is in degrees, and saturation and value are in 0..1, the ranges android.graphics.Color
     * uses; it starts at hue 1 with full saturation and value.
     */
    private float[] hsv = new float[]{1, 1, 1};
    private int alpha = 255;

    public ColourController(HuePicker huePicker, SatValPicker satValPicker, AlphaPicker alphaPicker,
                            ColourView colourView) {
        this.huePicker = huePicker;
        this.satValPicker = satValPicker;
        this.alphaPicker = alphaPicker;
        this.colourView = colourView;

        huePicker.setOnHueChangedListener(this);
        satValPicker.setOnSatValChangedListener(this);
        alphaPicker.setOnAlphaChangeListener(this);

        // Shows the starting colour in the preview before any picker has reported a change.
        updateColour();
    }

    @Override
    public void onValueChanged(float value) {
        hsv[0] = value;
        satValPicker.setHue(value);
        // The alpha bar's gradient is drawn in the current colour, so it has to be rebuilt
        // whenever hue, saturation or value changes.
        alphaPicker.setColour(Color.HSVToColor(hsv));
        updateColour();
    }

    @Override
    public void onOffsetChanged(float saturation, float value) {
        hsv[1] = saturation;
        hsv[2] = value;
        alphaPicker.setColour(Color.HSVToColor(hsv));
        updateColour();
    }

    @Override
    public void onIndexChanged(int index) {
        alpha = index;
        updateColour();
    }

    private void updateColour() {
        colourView.setColour(Color.HSVToColor(alpha, hsv));
    }

    public void setColour(int colour) {
        // Overwrites hsv in place, so the callbacks triggered below read the new values.
        Color.colorToHSV(colour, hsv);
        alpha = Color.alpha(colour);
        // setHue and setAlpha call back into onValueChanged and onIndexChanged, which refresh the
        // alpha gradient and the preview, so this method needs no direct updateColour call.
        huePicker.setHue(hsv[0]);
        satValPicker.setSatVal(hsv[1], hsv[2]);
        alphaPicker.setAlpha(alpha);
    }
}
