package com.ralrotec.justaddtext.view;

/** Interface representing something which can receive notifications of integer-valued 
 * quantities.
 */
public interface IndexListener {
    /**
     * Called each time the integer value changes, with its new value.
     */
    public void onIndexChanged(int newIndex);
}
