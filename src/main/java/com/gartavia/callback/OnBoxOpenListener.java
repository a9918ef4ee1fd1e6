/*
 * Notified when a launch intent carries the juhe_box flag.
 */
package com.gartavia.callback;

public interface OnBoxOpenListener {
    void openFromBox();
}
