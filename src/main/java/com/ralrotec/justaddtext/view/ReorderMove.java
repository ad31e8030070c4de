package com.ralrotec.justaddtext.view;

enum ReorderMove {
    NONE,
    TOP,
    UP,
    DOWN,
    BOTTOM,
}
