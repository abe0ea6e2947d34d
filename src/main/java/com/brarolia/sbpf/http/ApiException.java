/*
 * Unchecked exception carrying the server's error code next to the message passed to the
 * superclass.
 */
package com.brarolia.sbpf.http;

/**
 * 接口返回的错误: 后台的 code 与 message
 */
public class ApiException extends RuntimeException {
    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
