/*
 * Callbacks that receive font credits one at a time, then completion.
 */
package com.ralrotec.justaddtext.util;

import com.ralrotec.justaddtext.scrap.LicensedFontInfo;

public interface CreditsListener {
    void onCreditFound(LicensedFontInfo credit);
    void onFinished();
}
