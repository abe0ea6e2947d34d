/*
 * Reads a whole response body as a string and checks its JSON "code" before binding. Any code
 * other than "0" throws ApiException. Only a successful response is deserialized into the target
 * type, and the body is closed on every path.
 */
package com.brarolia.sbpf.http;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;
import com.brarolia.sbpf.bean.HttpResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class JacksonResponseBodyConverter<T extends HttpResponse> implements Converter<ResponseBody, T> {
    ObjectReader reader;
    private final Type type;

    public JacksonResponseBodyConverter(ObjectReader reader, Type type) {
        this.type = type;
        this.reader = reader;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String body = value.string();
        if (TextUtils.isEmpty(body)) {
            value.close();
            // An empty body becomes ApiException "-100", the same code HttpObserver uses for
            // generic failures.
            throw new ApiException("-100", "");
        }
        JsonNode root = reader.readTree(body);

        // path() never returns null, so a missing "code" reads as "" and falls into the error
        // branch below.
        String code = root.path("code").asText();
        String msg = "";
        // For code "-2" the server message is ignored and msg stays empty.
        if (!TextUtils.equals("-2", code)) {
            msg = root.path("message").asText();
        }

        if (!"0".equals(code)) {
            value.close();
            throw new ApiException(code, msg);
        }
        try {
            // The body string is parsed a second time, now into the declared type, because the
            // tree read above served only the code check.
            return reader.readValue(body);
        } finally {
            value.close();
        }

    }
}
