package com.g.is;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.u14f1.u13c5;

/**
 * Each call sends the given body as it is, so callers must build it.
 */
public interface ReportService {
    @u13c5(ᓱ = "/ali_t")
    retrofit2.Call<ResponseBody> uploadLog(@Body RequestBody body);

    @u13c5(ᓱ = "/ali_t_report")
    retrofit2.Call<ResponseBody> uploadReport(@Body RequestBody body);
}
