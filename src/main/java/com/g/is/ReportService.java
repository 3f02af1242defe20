package com.g.is;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Each call sends the given body as it is, so callers must build it.
 */
public interface ReportService {
    @POST("/ali_t")
    retrofit2.Call<ResponseBody> uploadLog(@Body RequestBody body);

    @POST("/ali_t_report")
    retrofit2.Call<ResponseBody> uploadReport(@Body RequestBody body);
}
