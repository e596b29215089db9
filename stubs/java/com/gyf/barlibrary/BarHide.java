// Stand-in for the immersion-bar library (no registry serves it), written for this app.
package com.gyf.barlibrary;

public enum BarHide {
    /** Hide the status bar and the navigation bar. */
    FLAG_HIDE_BAR
}
