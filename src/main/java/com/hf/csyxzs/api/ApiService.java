/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds the implementation from the
 * annotations. Each method is one request, and its path, query, form or body annotations fix the
 * wire format. Three calling styles are mixed. A plain return type blocks the calling thread and
 * throws on failure. A trailing Callback returns void and delivers the result later. An Observable
 * sends the request only when subscribed. Paged lists take page and page_size plus an optional
 * QueryMap whose entries become extra query parameters. Several paths are declared more than once
 * so callers can pick the style that suits their thread.
 */
package com.hf.csyxzs.api;

import com.hf.csyxzs.api.params.LoginParam;
import com.hf.csyxzs.api.params.RegisterParam;
import com.hf.csyxzs.bean.AD;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppArticle;
import com.hf.csyxzs.bean.AppCatalog;
import com.hf.csyxzs.bean.AppGift;
import com.hf.csyxzs.bean.AppGiftRecord;
import com.hf.csyxzs.bean.AppImage;
import com.hf.csyxzs.bean.AppSearchKeyword;
import com.hf.csyxzs.bean.AppSpecial;
import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.bean.CommentReply;
import com.hf.csyxzs.bean.CrackCat;
import com.hf.csyxzs.bean.FeatureCategory;
import com.hf.csyxzs.bean.GameOpenTime;
import com.hf.csyxzs.bean.User;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;

public interface ApiService {

    /**
     * Same path as getWelcomeData below; this variant returns at once and hands the parsed
     * WelcomeResponse to the callback.
     */
    @GET("/market/config/")
    void getWelcomeDataAsync(Callback<WelcomeResponse> callback);

    @GET("/config/")
    void getAppConfig();

    /**
     * Observable form of the config request; nothing is sent until something subscribes, and each
     * subscription sends its own request.
     */
    @GET("/market/config/")
    Observable<WelcomeResponse> getWelcomeData();

    /**
     * Takes no arguments; the renewed User comes back inside DetailResponse.data rather than as
     * the top-level object.
     */
    @GET("/user/relogin/")
    void relogin(Callback<DetailResponse<User>> callback);

    /**
     * Serializes the LoginParam (phone, password and client) as the request body instead of as
     * form fields.
     */
    @POST("/user/login/")
    Observable<ApiPostResponse<User>> login(@Body LoginParam param);

    /**
     * Same path as the body-based login, but posts uid, platform, nick and avatar as form fields
     * and blocks the calling thread until the response is parsed.
     */
    @FormUrlEncoded
    @POST("/user/login/")
    ApiPostResponse<User> login(@Field("uid") String uid, @Field("platform") int platform,
            @Field("nick") String nick, @Field("avatar") String avatar);

    /**
     * Registration sends a RegisterParam body; the created User comes back inside the post
     * response.
     */
    @POST("/account/register/")
    Observable<ApiPostResponse<User>> register(@Body RegisterParam param);

    /**
     * Changes one user attribute per call: field names the attribute and value carries its new
     * text, so updating two attributes takes two requests.
     */
    @FormUrlEncoded
    @POST("/user/info/change/")
    Observable<ApiPostResponse<Void>> changeUserInfo(@Field("field") String field,
            @Field("value") String value);

    /**
     * The is_game int is sent unchanged as a query parameter; this callback form and the blocking
     * form below hit the same path.
     */
    @GET("/market/catalogs/")
    void getAppCatalogs(@Query("is_game") int isGame, Callback<List<AppCatalog>> callback);

    @GET("/market/catalogs/")
    List<AppCatalog> getAppCatalogs(@Query("is_game") int isGame);

    /**
     * Feature categories come in a callback form and an Observable form, both with the same
     * is_game filter.
     */
    @GET("/market/features/")
    void getFeatures(@Query("is_game") int isGame, Callback<List<FeatureCategory>> callback);

    @GET("/market/features/")
    Observable<List<FeatureCategory>> getFeatures(@Query("is_game") int isGame);

    /**
     * Blocking page of specials; the entries of options are appended as additional query
     * parameters next to page and page_size.
     */
    @GET("/market/specials/")
    ApiPageResponse<AppSpecial> getSpecials(@Query("page") int page, @Query("page_size") int size,
            @QueryMap Map<String, String> options);

    /**
     * The app list is declared in three styles on one GET path: this blocking one, a callback one
     * and an Observable one, all taking the same page, size and options.
     */
    @GET("/market/apps/list/")
    ApiPageResponse<App> getApps(@Query("page") int page, @Query("page_size") int size,
            @QueryMap Map<String, String> options);

    @GET("/market/apps/list/")
    void getApps(@Query("page") int page, @Query("page_size") int size,
            @QueryMap Map<String, String> options, Callback<ApiPageResponse<App>> callback);

    @GET("/market/apps/list/")
    Observable<ApiPageResponse<App>> getAppsAsync(@Query("page") int page,
            @Query("page_size") int size, @QueryMap Map<String, String> options);

    /**
     * Returns a plain list rather than an ApiPageResponse, even though it is requested by page.
     */
    @GET("/market/specials/collection/")
    void getSpecialCollections(@Query("page") int page, @Query("page_size") int size,
            Callback<List<AppSpecial>> callback);

    /**
     * Blocking lookup of one special's apps by id; the v2 variant below delivers a plain App list
     * through a callback instead.
     */
    @GET("/market/special/apps/")
    SpecialAppsResponse getAppsBySpecial(@Query("id") int specialId);

    @GET("/market/special/v2/apps/")
    void getSpecialV2Apps(@Query("id") int specialId, Callback<List<App>> callback);

    /**
     * The tag filter goes in the tag query parameter alongside paging; the result is a bare list.
     */
    @GET("/market/apps/tag/")
    Observable<List<App>> getTagApps(@Query("page") int page, @Query("page_size") int size,
            @Query("tag") String tag);

    /**
     * A single app by id, available both as a blocking call and as a callback call on the same
     * path.
     */
    @GET("/market/app/")
    App getApp(@Query("id") int appId);

    @GET("/market/app/")
    void getApp(@Query("id") int appId, Callback<App> callback);

    /**
     * Parses into AppSubjectResult, a page of apps that also carries a recommends list from the
     * same response.
     */
    @GET("/market/apps/app-subject/")
    AppSubjectResult getAppAndRecommend(@Query("page") int page, @Query("page_size") int size,
            @QueryMap Map<String, String> options);

    /**
     * Both package checks post every package name in one packages form field and block until a
     * list of App is returned.
     */
    @FormUrlEncoded
    @POST("/market/apps/upgrade/")
    List<App> getUpgradeApps(@Field("packages") String packages);

    @FormUrlEncoded
    @POST("/market/apps/check/cracks/")
    List<App> checkCrackApps(@Field("packages") String packages);

    /**
     * Shares the path of the GET app list but is a form POST carrying package names in a single
     * packages string, with no paging parameters.
     */
    @FormUrlEncoded
    @POST("/market/apps/list/")
    ApiPageResponse<App> getApps(@Field("packages") String packages);

    /**
     * Per-app side data such as images and gifts is keyed by the app_id query parameter and
     * delivered through callbacks.
     */
    @GET("/app/images/")
    void getAppImages(@Query("app_id") int appId, Callback<List<AppImage>> callback);

    @GET("/app/gifts/")
    void getAppGifts(@Query("app_id") int appId, Callback<List<AppGift>> callback);

    /**
     * Both app_id and cat_id are always sent, since primitive int query parameters cannot be left
     * out.
     */
    @GET("/app/installs/")
    void getAppInstalls(@Query("app_id") int appId, @Query("cat_id") int catId,
            Callback<List<App>> callback);

    /**
     * Reports one download of the app identified by id; the response carries Void, so only success
     * or failure matters.
     */
    @FormUrlEncoded
    @POST("/market/apps/downloadcount/")
    void increaseDownloadCount(@Field("id") int appId, Callback<ApiPostResponse<Void>> callback);

    /**
     * Ads are filtered by the type query parameter.
     */
    @GET("/market/ads/")
    Observable<List<AD>> getADList(@Query("type") int type);

    /**
     * Comments can be read three ways on one path: an Observable and a callback that take a free
     * options map, and a blocking call with explicit filters.
     */
    @GET("/market/comments/")
    Observable<ApiPageResponse<Comment>> getCommentsAsync(@Query("page") int page,
            @Query("page_size") int size, @QueryMap Map<String, String> options);

    /**
     * Here the content filter is given as two typed int parameters instead of the map, so both are
     * always sent.
     */
    @GET("/market/comments/")
    ApiPageResponse<Comment> getComments(@Query("page") int page, @Query("page_size") int size,
            @Query("content_id") int contentId,
            @Query("content_type") int contentType);

    @GET("/market/comments/")
    void getComments(@Query("page") int page, @Query("page_size") int size,
            @QueryMap Map<String, String> options,
            Callback<ApiPageResponse<Comment>> callback);

    /**
     * 创建评论
     */
    @POST("/market/comment/new/")
    ApiPostResponse<Integer> createComment(@Body Comment comment);

    /**
     * 上传评论时上传图片
     */
    @Multipart
    @POST("/market/comment/new/")
    Observable<ApiPostResponse<Comment>> createComment(@PartMap Map<String, TypedString> params,
            @PartMap Map<String, TypedFile> file);

    /**
     * 查询一个评论下的所有回复列表
     */
    @GET("/market/comment/reply/list/")
    Observable<ApiPageResponse<CommentReply>> getCommentReplies(@Query("comment") int commentId,
            @Query("page") int page, @Query("page_size") int pageSize,
            @QueryMap Map<String, String> options);

    /**
     * 创建一条评论回复
     */
    @POST("/market/comment/reply/create/")
    @FormUrlEncoded
    Observable<ApiPostResponse<CommentReply>> createCommentReply(@Field("comment_id") int commentId,
            @Field("content") String content,
            @FieldMap Map<String, String> options);

    /**
     * 顶评论
     */
    @FormUrlEncoded
    @POST("/market/comment/dig/")
    Observable<ApiPostResponse<Void>> digComment(@Field("comment_id") int commentId);

    /**
     * 收藏应用
     */
    @FormUrlEncoded
    @POST("/user/app/fav/")
    Observable<ApiPostResponse<Void>> favApp(@Field("app_id") int appId);

    /**
     * 取消收藏应用
     */
    @FormUrlEncoded
    @POST("/user/app/disfav/")
    Observable<ApiPostResponse<Void>> disFavApp(@Field("app_id") int appId);

    /**
     * 检查应用是否被收藏
     */
    @FormUrlEncoded
    @POST("/user/app/isfav/")
    Observable<ApiPostResponse<Boolean>> isFavApp(@Field("app_id") int appId);

    /**
     * 获取收藏的应用
     */
    @GET("/user/app/favs/")
    Observable<List<App>> getFavApps(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 获取我的评论
     */
    @GET("/user/app/comments/")
    Observable<ApiPageResponse<Comment>> getMyComments(@Query("page") int page,
            @Query("page_size") int pageSize,
            @QueryMap Map<String, String> options);

    /**
     * 上传头像
     *
     * @param file 用户上传的头像
     */
    @Multipart
    @POST("/user/avatar/upload/")
    Observable<ApiPostResponse<User>> uploadAvatar(@Part("avatar") TypedFile file);

    /**
     * 意见反馈
     */
    @POST("/feedback/")
    @FormUrlEncoded
    Observable<ApiPostResponse<Boolean>> feedback(@Field("content") String msg,
            @Field("uid") int userId);

    /**
     * 获取礼包记录
     */
    @GET("/user/gifts/")
    void getUserGiftRecords(@Query("page") int page, @Query("page_size") int pageSize,
            Callback<List<AppGiftRecord>> callback);

    /**
     * 领取礼包
     */
    @FormUrlEncoded
    @POST("/app/gift/receive/")
    void receiveGift(@Field("gift_id") int giftId,
            Callback<ApiPostResponse<AppGiftRecord>> callback);

    /**
     * 增加app搜索统计
     */
    @FormUrlEncoded
    @POST("/app/addsearchcount/")
    Observable<ApiPostResponse<Boolean>> addSearchCount(@Field("app_id") int appId);

    /**
     * The Java parameter is called category but goes out as the type query parameter.
     */
    @GET("/apps/rank/")
    Observable<List<App>> getRank(@Query("type") String category,
            @Query("is_game") int isGame);

    // 搜索
    @GET("/apps/search/")
    Observable<List<App>> getSearch(@Query("keyword") String query);

    // 搜索建议
    @GET("/apps/search/suggest/")
    Observable<List<App>> getSearchSuggest(@Query("keyword") String query);

    // 搜索推荐
    @GET("/app/rank/hotsearch/")
    Observable<List<App>> getSearchRanks();

    @GET("/app/articles/")
    void getAppArticles(@Query("app_id") int appId, Callback<List<AppArticle>> callback);

    /**
     * The limit argument is sent as page_size; the today and future open lists share this paging
     * shape.
     */
    @GET("/market/apps/open/today/")
    void getTodayOpenApps(@Query("page") int page, @Query("page_size") int limit,
            Callback<List<GameOpenTime>> callback);

    @GET("/market/apps/open/future/")
    void getFutureOpenApps(@Query("page") int page, @Query("page_size") int limit,
            Callback<List<GameOpenTime>> callback);

    @GET("/market/apps/crack/collection/")
    void getCrackAppsCollection(Callback<List<CrackCat>> callback);

    /**
     * Search keywords as an Observable; the same AppSearchKeyword type also arrives in
     * WelcomeResponse.keywords.
     */
    @GET("/market/search/keywords/")
    Observable<List<AppSearchKeyword>> getSearchKeywords();

    /**
     * Posts a keyword id as a form field; the answer is a Boolean wrapped in ApiPostResponse.
     */
    @FormUrlEncoded
    @POST("/market/search/keyword/add/")
    Observable<ApiPostResponse<Boolean>> addSearchKeywordCount(
            @Field("id") int id);
}
