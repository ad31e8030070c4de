package com.ralrotec.justaddtext.scrap;

import org.json.JSONObject;

public class LicensedFontInfo extends FontInfo {
    public String copyright;
    public String reservedNames;
    public int license;

    public LicensedFontInfo() {
        copyright = null;
        reservedNames = null;
        // -1 means no license was given and makes isValid() return false.
        license = -1;
    }

    public LicensedFontInfo(JSONObject jobj) {
        super(jobj);
        copyright = jobj.optString("copyright", null);
        reservedNames = jobj.optString("reservedNames", null);
        // If the key is missing this falls back to -1, which marks the font as invalid.
        license = jobj.optInt("license", -1);
    }

    @Override
    public boolean isValid() {
        return !(copyright == null || license == -1) && super.isValid();
    }
}
