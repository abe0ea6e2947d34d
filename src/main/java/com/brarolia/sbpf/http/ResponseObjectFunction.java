/*
 * Untyped variant of ResponseDataFunction for envelopes of any data type. It returns the data as
 * Object when the code is "0", and otherwise throws ApiException carrying the envelope's code and
 * message.
 */
package com.brarolia.sbpf.http;

import android.text.TextUtils;

import com.brarolia.sbpf.bean.HttpResponse;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class ResponseObjectFunction implements Function<HttpResponse<? extends Object>, Object> {


    @Override
    public Object apply(@NonNull HttpResponse<? extends Object> response) {
        String code = response.getCode();
        if (!TextUtils.equals(code, "0")) {
            throw new ApiException(code, response.getMessage());
        }

        // Callers must cast the result themselves, since the generic type is erased to Object.
        return response.getData();
    }
}
