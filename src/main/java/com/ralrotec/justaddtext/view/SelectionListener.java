package com.ralrotec.justaddtext.view;

import com.ralrotec.justaddtext.scrap.Scrap;

/** Interface representing something which can receive notifications of a change of the selected scrap.
 */
public interface SelectionListener {
    public void onSelectionChanged(Scrap newScrap);
}
