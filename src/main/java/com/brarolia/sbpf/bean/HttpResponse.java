/*
 * Generic reply envelope: Jackson fills code, message and data, and data is bound to whatever type
 * T the call declares.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 接口返回的统一格式: code ("0" 为成功), message, data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpResponse<T> {
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
