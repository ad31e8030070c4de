/*
 * Callback that receives the whole list of text styles once loading finishes.
 */
package com.ralrotec.justaddtext.util;

import com.ralrotec.justaddtext.scrap.TextStyle;

import java.util.ArrayList;

public interface StylesListener {
    void onStylesLoaded(ArrayList<TextStyle> styles);
}
