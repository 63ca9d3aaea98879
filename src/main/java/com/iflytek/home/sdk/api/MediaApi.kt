/*
 * Declares Retrofit endpoints for browsing media groups, albums and search results, for managing
 * collections and listening records, and for sending playback commands to a device. Each call
 * returns the response body as a String. Browsing calls pass device_id, page and limit as query
 * parameters, while most commands post a RequestBody built by the caller. Several methods share
 * one endpoint: both loadCategories overloads hit /sdk/v1/media/groups, addToLike and
 * musicCollected post to /sdk/v1/media/like, deleteCollected and unlikeSongs post to
 * /sdk/v1/media/unlike, and getCollections and getSongCollections differ only in their query
 * parameters.
 */
package com.iflytek.home.sdk.api

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MediaApi {
    /**
     *  根据歌单ID批量获取歌单下具体的内容
     */
    @GET("/sdk/v1/media/groups/{id}/items")
    fun getSongs(
        @Path("id") id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<String>

    /**
     * 获取歌单列表
     */
    @GET("/sdk/v1/media/groups")
    fun loadCategories(): Call<String>

    /**
     * 获取歌单列表
     */
    @GET("/sdk/v1/media/groups")
    fun loadCategories(
        @Query("device_id") deviceId: String
    ): Call<String>

    /**
     * 获取歌曲收藏歌曲列表
     */
    @GET("/sdk/v1/media/collections")
    fun getCollections(
        @Query("device_id") deviceId: String?,
        @Query("source_type") sourceType: String
    ): Call<String>

    /**
     *获取收藏来源列表
     */
    @GET("/sdk/v1/media/sources")
    fun getCollectionSource(): Call<String>

    /**
     *获取收藏歌曲标签列表
     */
    @GET("/sdk/v1/media/collection/tags")
    fun getCollectionTags(): Call<String>

    /**
     * 获取歌曲播放列表(播放详情)
     */
    @GET("/sdk/v1/media/playlist")
    fun getPlayList(@Query("device_id") deviceId: String): Call<String>

    /**
     * 同步酷狗收藏歌单
     */
    @GET("/sdk/v1/media/async_kugou_collections")
    fun asyncCollection(): Call<String>

    /**
     * 调整播放状态
     */
    @POST("/sdk/v1/media_control/play")
    @Headers("Content-Type: application/json")
    fun playMusic(@Body body: RequestBody): Call<String>

    /**
     * 播放上一首
     */
    @POST("/sdk/v1/media_control/prev")
    fun playPrevMusic(@Query("device_id") deviceId: String): Call<String>

    /**
     * 播放下一首
     */
    @POST("/sdk/v1/media_control/next")
    fun playNextMusic(@Query("device_id") deviceId: String): Call<String>

    /**
     * 获取播放状态
     */
    @GET("/sdk/v1/media_control/state")
    fun getPlayState(@Query("device_id") deviceId: String): Call<String>

    /**
     * 暂停播放
     */
    @POST("/sdk/v1/media_control/stop")
    fun stopMusic(@Query("device_id") deviceId: String): Call<String>

    /**
     * 播放
     */
    @POST("/sdk/v1/media_control/resume")
    fun resumeMusic(@Query("device_id") deviceId: String): Call<String>

    /**
     * 调节音量
     */
    @POST("/sdk/v1/media_control/set_volume")
    fun adjustVolume(@Body body: RequestBody): Call<String>

    /**
     * 搜索音源
     */
    @GET("/sdk/v1/media/search")
    fun search(
        @Query("device_id") deviceId: String?,
        @Query("keyword") keyword: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<String>

    /**
     * 获取单个专辑详情
     */
    @GET("/sdk/v1/media/album/{album_id}")
    fun getAlbum(
        @Path("album_id") albumId: String,
        @Query("device_id") deviceId: String,
        @Query("source_type") sourceType: String?,
        @Query("business") business: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<String>


    /**
     * 获取分组详情
     */
    @GET("/sdk/v1/media/sections/{section_id}")
    fun getGroupsSection(
        @Path("section_id") sectionId: String,
        @Query("device_id") deviceId: String
    ): Call<String>

    /**
     * 点播专辑
     */
    @POST("/sdk/v1/media_control/play_album")
    fun playAlbum(@Body body: RequestBody): Call<String>

    /**
     * 播放分组
     */
    @POST("/sdk/v1/media_control/play_group")
    fun playGroupMusic(@Body body: RequestBody): Call<String>

    /**
     * 收藏歌曲
     */
    @POST("/sdk/v1/media/like")
    fun addToLike(@Body body: RequestBody): Call<String>

    /**
     * 查看收藏的歌曲
     */
    @GET("/sdk/v1/media/collections")
    fun getSongCollections(
        @Query("device_id") deviceId: String,
        @Query("tag_id") tagId: Int
    ): Call<String>

    /**
     * 删除收藏的歌曲
     */
    @POST("/sdk/v1/media/unlike")
    fun deleteCollected(@Body body: RequestBody): Call<String>

    /**
     * 收藏歌曲接口(操作同删除接口一致)
     */
    @POST("/sdk/v1/media/like")
    fun musicCollected(@Body body: RequestBody): Call<String>

    /**
     * 取消收藏音源（播放列表、专辑、歌单）
     */
    @POST("/sdk/v1/media/unlike_source")
    fun unlikeSource(@Body body: RequestBody): Call<String>

    /**
     * 根据音乐ID批量取消收藏
     */
    @POST("/sdk/v1/media/unlike")
    fun unlikeSongs(@Body body: RequestBody): Call<String>

    /**
     * 播放收藏
     */
    @POST("/sdk/v1/media_control/play_collections")
    fun playCollections(@Body body: RequestBody): Call<String>

    /**
     * 播放试听的歌曲
     */
    @POST("/sdk/v1/media_control/play_now")
    fun playPlayList(@Body body: RequestBody): Call<String>

    /**
     * 获取当前设备的试听记录
     */
    @GET("/sdk/v1/media/records")
    fun loadPlaybackRecord(
        @Query("device_id") deviceId: String,
        @Query("tag_id") tagId: Int
    ): Call<String>

    /**
     * 删除试听记录
     */
    @POST("/sdk/v1/media/records/delete")
    fun deleteRecord(@Body body: RequestBody): Call<String>

    /**
     * 获取当前设备的试听记录标签
     */
    @GET("/sdk/v1/media/records/tags")
    fun loadRecordTag(): Call<String>

    /**
     * 播放试听记录
     */
    @POST("/sdk/v1/media/records/play")
    fun playRecord(@Body body: RequestBody): Call<String>

    /**
     * 软音变声
     */
    @POST("/sdk/v1//media_control/liusheng_transform")
    fun changeLiuShengVoice(@Body body: RequestBody): Call<String>

    /**
     * 关闭软音变声
     */
    @POST("/sdk/v1/media_control/liusheng_transform_clear")
    fun clearLiuShengVoice(@Body body: RequestBody): Call<String>
}
