/*
 * Holds one book as read from the server, with read-only access: the class has only getters, so
 * its fields can be filled only reflectively, by matching each field name to a key. Its fields
 * match the first sixteen of CollBookBean, which adds setters and the shelf's own fields.
 */
package com.obmeria.zdmfxs.model.bean;

/**
 * A book as the server lists it; the field names are the server's JSON keys.
 */
public class BookBean {
    /**
     * Renaming any field breaks its match with the server's key, leaving it null or 0 instead.
     */
    private String id;
    private String cid;
    private String title;
    private String introduction;
    private String author;
    private String image;
    private String local_image;
    /** 0 serialising, 1 finished. */
    private int full;
    private int last_chapter_sort;
    private String last_chapter_name;
    private String flag;
    private int status;
    private int chapter_total;
    private int reading;
    private int word_len;
    private String update_time;

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAuthor() {
        return author;
    }

    public String getImage() {
        return image;
    }

    public String getLocal_image() {
        return local_image;
    }

    public int getFull() {
        return full;
    }

    public int getLast_chapter_sort() {
        return last_chapter_sort;
    }

    public String getLast_chapter_name() {
        return last_chapter_name;
    }

    public String getFlag() {
        return flag;
    }

    public int getStatus() {
        return status;
    }

    public int getChapter_total() {
        return chapter_total;
    }

    public int getReading() {
        return reading;
    }

    public int getWord_len() {
        return word_len;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
