package com.obmeria.zdmfxs.widgets.page;

/**
 * How PageView turns a page: a diagonal fold, the new page covering the old, both pages sliding,
 * a vertical scroll, or no transition at all.
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, SCROLL, NONE
}
