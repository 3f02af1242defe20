/*
 * Turns a Retrofit callback for raw response bodies into two abstract hooks. onResponse reads the
 * whole body as a string and reports failure with code -1. Transport failures reach onFailed with
 * code -2 and the throwable's message.
 */
package com.g.is;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Log.e("HttpCallback","HttpCallback"+" =====response===>"+response.code());
        try {
            ResponseBody body = response.body();
            // A missing body, an unreadable body, or an empty body on a non-2xx status goes to
            // onFailed.
            if(null == body){
                onFailed(-1,"请求失败，请稍后再试code=-1");
            }else{
                String result = body.string();
                // A non-empty error body still reaches onSucceed, and so does an empty body on a
                // successful status.
                if(TextUtils.isEmpty(result) && !response.isSuccessful()){
                    onFailed(-1,"请求失败，请稍后再试code=-2");
                }else{
                    onSucceed(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailed(-1,"请求失败，请稍后再试code=-1");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable e) {
        e.printStackTrace();
        onFailed(-2,e.getMessage());
    }


    public abstract void onSucceed(String result);

    public abstract void onFailed(int code, String msg);
    
}
