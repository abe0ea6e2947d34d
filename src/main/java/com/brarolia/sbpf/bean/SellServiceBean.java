/*
 * Id-and-content pair read from JSON; both stay null when their key is missing, and undeclared
 * keys are ignored.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 售后服务
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SellServiceBean implements Serializable {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
