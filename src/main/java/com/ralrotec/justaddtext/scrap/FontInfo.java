package com.ralrotec.justaddtext.scrap;

import org.json.JSONObject;

/**
 * Display name and asset file of a font.
 */
public class FontInfo {
    /**
     * fontFile is the asset path passed to Typeface.createFromAsset.
     */
    public String fontName;
    public String fontFile;

    /**
     * Both fields start null, so the instance stays invalid until the name and file are assigned.
     */
    public FontInfo() {
        fontName = null;
        fontFile = null;
    }

    /**
     * Missing keys leave the matching field null, which makes isValid() return false.
     */
    public FontInfo(JSONObject jobj) {
        fontName = jobj.optString("name", null);
        fontFile = jobj.optString("font", null);
    }

    /**
     * @return true if both the name and the file are set, false otherwise.
     */
    public boolean isValid() {
        return (fontName != null && fontFile != null);
    }
}
