/*
 * RxJava map function that unwraps an HttpResponse envelope into its data. It throws ApiException
 * with the envelope's code and message whenever the code is not "0".
 */
package com.brarolia.sbpf.http;

import android.text.TextUtils;

import com.brarolia.sbpf.bean.HttpResponse;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class ResponseDataFunction<T> implements Function<HttpResponse<T>, T> {


    @Override
    public T apply(@NonNull HttpResponse<T> response) {
        String code = response.getCode();
        if (!TextUtils.equals(code, "0")) {
            throw new ApiException(code, response.getMessage());
        }

        // Data may be null even on success, so downstream operators must allow for that.
        return response.getData();
    }
}
