/*
 * Carries one book between the shelf database and the screens, which pass it in intents as a
 * Parcelable. The fields shared with BookBean keep the server's names. isUpdate and lastRead
 * belong to the shelf and BookDbManager stores them, while isLocal travels only in the parcel, and
 * BookDbManager saves bookChapters only when it is non-null. writeToParcel and the Parcel
 * constructor must list the fields in the same order.
 */
package com.obmeria.zdmfxs.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A book on the shelf (or about to be): the server's fields plus the shelf's own, with its chapter
 * list. It travels in intents.
 */
public class CollBookBean implements Parcelable {
    private String id;
    private String cid;
    private String title;
    private String introduction;
    private String author;
    private String image;
    private String local_image;
    private int full;
    private int last_chapter_sort;
    private String last_chapter_name;
    private String flag;
    private int status;
    private int chapter_total;
    private int reading;
    private int word_len;
    private String update_time;
    /**
     * No setter: isLocal is false unless a parcel carried true, and BookDbManager neither stores
     * nor restores it.
     */
    private boolean isLocal;
    private boolean isUpdate;
    private String lastRead;
    /**
     * Null means the chapters are not loaded, and BookDbManager.saveCollBook then keeps the stored
     * ones; an empty list would delete them.
     */
    private List<BookChapterBean> bookChapters;

    public CollBookBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocal_image() {
        return local_image;
    }

    public void setLocal_image(String local_image) {
        this.local_image = local_image;
    }

    public int getFull() {
        return full;
    }

    public void setFull(int full) {
        this.full = full;
    }

    public int getLast_chapter_sort() {
        return last_chapter_sort;
    }

    public void setLast_chapter_sort(int last_chapter_sort) {
        this.last_chapter_sort = last_chapter_sort;
    }

    public String getLast_chapter_name() {
        return last_chapter_name;
    }

    public void setLast_chapter_name(String last_chapter_name) {
        this.last_chapter_name = last_chapter_name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChapter_total() {
        return chapter_total;
    }

    public void setChapter_total(int chapter_total) {
        this.chapter_total = chapter_total;
    }

    public int getReading() {
        return reading;
    }

    public void setReading(int reading) {
        this.reading = reading;
    }

    public int getWord_len() {
        return word_len;
    }

    public void setWord_len(int word_len) {
        this.word_len = word_len;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it show here and
     * in what saveCollBook writes.
     */
    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one side
     * and not at the same place in the other shifts every later read onto the wrong value.
     */
    protected CollBookBean(Parcel in) {
        id = in.readString();
        cid = in.readString();
        title = in.readString();
        introduction = in.readString();
        author = in.readString();
        image = in.readString();
        local_image = in.readString();
        full = in.readInt();
        last_chapter_sort = in.readInt();
        last_chapter_name = in.readString();
        flag = in.readString();
        status = in.readInt();
        chapter_total = in.readInt();
        reading = in.readInt();
        word_len = in.readInt();
        update_time = in.readString();
        // Each boolean travels as one byte, 1 or 0, and any non-zero byte reads as true.
        isLocal = in.readByte() != 0;
        isUpdate = in.readByte() != 0;
        lastRead = in.readString();
        // writeTypedList writes -1 for a null list and createTypedArrayList turns that back into
        // null, so a null chapter list arrives as null rather than empty.
        bookChapters = in.createTypedArrayList(BookChapterBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(introduction);
        dest.writeString(author);
        dest.writeString(image);
        dest.writeString(local_image);
        dest.writeInt(full);
        dest.writeInt(last_chapter_sort);
        dest.writeString(last_chapter_name);
        dest.writeString(flag);
        dest.writeInt(status);
        dest.writeInt(chapter_total);
        dest.writeInt(reading);
        dest.writeInt(word_len);
        dest.writeString(update_time);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeString(lastRead);
        dest.writeTypedList(bookChapters);
    }

    /**
     * 0, because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when it rebuilds the bean from a parcel, so it must stay
     * public static final and be named CREATOR.
     */
    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            return new CollBookBean[size];
        }
    };
}
