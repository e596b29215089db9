package com.obmeria.zdmfxs.widgets.page;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of one laid-out page of a chapter.
 */
public class PageData {
    private List<String> lines = new ArrayList<>();

    public PageData() {
    }

    public List<String> getLines() {
        return lines;
    }
}
