package com.ralrotec.justaddtext.view;

/** Interface representing something which can receive notifications of floating
 *  point quantities.
 */
public interface FloatListener {
    /**
     * Called each time the quantity changes, with its new value.
     */
    public void onValueChanged(float newValue);
}
