package com.ralrotec.justaddtext;

/**
 * Tools used to modify the elements and user selections within the overlay
 * display.
 */
enum EditorTool {
	NONE, TEXT_ENTRY, TEXT_EDIT, FONT, OUTLINE, SHADOW, BACKGROUND, BORDER, STYLE, CROP
}
