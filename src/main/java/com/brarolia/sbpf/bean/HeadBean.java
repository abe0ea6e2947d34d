/*
 * Reads only the head key from an upload reply and skips every other key.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 上传头像/封面返回
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeadBean implements Serializable {
    private String head;

    public String getHead() {
        return head;
    }
}
