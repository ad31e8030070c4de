package com.ralrotec.justaddtext.view;

/** Different types of gesture that can be performed on a scrap. */
enum TouchMode {
    /** No touch gesture 'seized' yet - wait for more input before taking action */
    NONE,
    /** Touch gesture which moves a scrap without otherwise changing it */
    DRAG,
    /** Touch gesture which resizes a scrap */
    RESIZE,
    /** Touch gesture which rotates a scrap */
    ROTATE,    
}
