package com.dradenia.callback.apicallbacks;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit routes of the file library: a project's file list (endpoint .../api/v2/data), a signed
 * link to one file version, and a signed link to a searched file (files endpoint).
 */
public interface EndPointInterFace {

    @GET("/files/{database}")
    void getFileByGroup(@Path("database") String database, @Header("Authorization") String authorization, Callback<Object> callback);

    @GET("/api/v2/signedlink")
    Object getSingeddLink(@Query("fsdb") String fsdb, @Query("fsg") String fsg, @Query("versionId") String versionId,
                          @Query("name") String name, @Header("Authorization") String authorization);

    @GET("/download/{userId}")
    void downloadSingleFile(@Path("userId") String userId, @Query("key") String key, @Query("version") String version,
                            @Query("filename") String filename, @Header("Authorization") String authorization, Callback<Object> callback);
}
