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
        String ss = value.string();
        if (TextUtils.isEmpty(ss)) {
            value.close();
            throw new ApiException("-100", "");
        }
        JsonNode j = reader.readTree(ss);

        String Ncode = j.path("code").asText();
        String msg = "";
        if (!TextUtils.equals("-2", Ncode)) {
            msg = j.path("message").asText();
        }

        if (!"0".equals(Ncode)) {
            value.close();
            throw new ApiException(Ncode, msg);
        }
        try {
            T result = reader.readValue(ss);
            return result;
        } finally {
            value.close();
        }

    }
}
