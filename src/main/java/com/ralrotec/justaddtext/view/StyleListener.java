package com.ralrotec.justaddtext.view;

import com.ralrotec.justaddtext.scrap.Scrap;

/** Interface representing something which can receive notifications of a style update.
 */
public interface StyleListener {
    /**
     * Called with the scrap that carries the updated style.
     */
    public void onStyleChanged(Scrap newScrap);
}
