package com.obmeria.zdmfxs.model.bean;

/**
 * One category of a channel.
 */
public class CategoryBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
