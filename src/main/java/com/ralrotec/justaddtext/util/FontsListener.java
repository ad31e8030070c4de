/*
 * Callback that receives the whole list of fonts once loading finishes.
 */
package com.ralrotec.justaddtext.util;

import com.ralrotec.justaddtext.scrap.FontInfo;

import java.util.ArrayList;

public interface FontsListener {
    void onFontsLoaded(ArrayList<FontInfo> fonts);
}
