/*
 * Retrofit converter factory that turns response bodies into typed objects through one shared
 * Jackson ObjectMapper. It overrides only the response side, so request bodies are left to other
 * factories. For each call's declared return type, it builds an ObjectReader and hands it to
 * JacksonResponseBodyConverter.
 */
package com.brarolia.sbpf.http;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义Converter.Factory
 */

public class JacksonConverterFactory extends Converter.Factory {


    private final ObjectMapper mapper;

    private JacksonConverterFactory(ObjectMapper mapper) {
        this.mapper = mapper;
    }


    public static JacksonConverterFactory create() {
        return createWithMapper(new ObjectMapper());
    }

    public static JacksonConverterFactory createWithMapper(ObjectMapper mapper) {
        // Rejects null eagerly, so a missing mapper fails at setup rather than on the first
        // response.
        if (mapper == null) throw new NullPointerException("mapper == null");
        return new JacksonConverterFactory(mapper);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // constructType keeps generic parameters, so a type like HttpResponse<List<X>> is read
        // with its element type intact.
        JavaType javaType = mapper.getTypeFactory().constructType(type);

        ObjectReader reader = mapper.readerFor(javaType);

        return new JacksonResponseBodyConverter<>(reader, type);
    }
}
