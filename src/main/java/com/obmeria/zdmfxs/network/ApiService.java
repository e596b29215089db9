package com.obmeria.zdmfxs.network;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The book server's calls. Every answer is {"code":0,"data":...}, or a non-zero code with "msg";
 * the hot-words host answers {"success":true,"data":[{"lname":...}]}.
 */
public interface ApiService {

    @GET("hotwords")
    Call<ResponseBody> getHotWords();

    @GET("book/recommend")
    Observable<ResponseBody> getRecommendBooks(@Query("key") String key, @Query("sex") String sex, @Query("size") int size);

    @GET("book/flag")
    Call<ResponseBody> getBookFlag(@Query("key") String key, @Query("id") String bookId);

    @GET("book/chapters")
    Observable<ResponseBody> getBookChapters(@Query("key") String key, @Query("id") String bookId, @Query("flag") String flag);

    @GET("book/info")
    Observable<ResponseBody> getBookInfo(@Query("key") String key, @Query("id") String bookId);

    /** The books of one store or collection group (ids 1 to 32). */
    @GET("book/group")
    Observable<ResponseBody> getBooks(@Query("key") String key, @Query("gid") String groupId, @Query("size") int size);

    /** One page of a category's books, answered as data.list. */
    @GET("book/category")
    Observable<ResponseBody> getClassifyList(@Query("key") String key, @Query("cid") String cid, @Query("type") int type,
                                             @Query("order") int order, @Query("page") int page, @Query("size") int size);

    /** Books whose title or author holds the keyword, one page. */
    @GET("book/search")
    Observable<ResponseBody> searchBooks(@Query("key") String key, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /** The categories of channel 1 (男生) or 2 (女生). */
    @GET("category/channel")
    Observable<ResponseBody> getChannel(@Query("key") String key, @Query("channel") int channel);

    /** The text of the book's chapter numbered sort, answered as data.content. */
    @GET("chapter/content")
    Observable<ResponseBody> getChapterContent(@Query("key") String key, @Query("id") String bookId, @Query("flag") String flag, @Query("sort") int sort);
}
