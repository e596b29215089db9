package com.obmeria.zdmfxs.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter of a book. The app prefixes the server's id with the book id; sort is the chapter's
 * number on the server, by which its text is fetched.
 */
public class BookChapterBean implements Parcelable {
    private String id;
    private String title;
    private int sort;

    public BookChapterBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    protected BookChapterBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        sort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookChapterBean> CREATOR = new Creator<BookChapterBean>() {
        @Override
        public BookChapterBean createFromParcel(Parcel in) {
            return new BookChapterBean(in);
        }

        @Override
        public BookChapterBean[] newArray(int size) {
            return new BookChapterBean[size];
        }
    };
}
