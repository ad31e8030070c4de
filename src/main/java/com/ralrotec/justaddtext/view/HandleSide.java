/*
 * Package-private enum of five constants: NONE, TOP, UP, DOWN and BOTTOM.
 */
package com.ralrotec.justaddtext.view;

enum HandleSide {
    NONE,
    TOP,
    UP,
    DOWN,
    BOTTOM,
}
