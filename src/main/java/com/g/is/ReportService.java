/*
 * Retrofit interface: both methods POST a raw body to root-relative paths and return the raw
 * response.
 */
package com.g.is;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReportService {
    @POST("/ali_t")
    Call<ResponseBody> uploadLog(@Body RequestBody body);

    @POST("/ali_t_report")
    Call<ResponseBody> uploadReport(@Body RequestBody body);
}
