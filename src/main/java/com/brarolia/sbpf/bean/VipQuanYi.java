/*
 * Four text fields of one entry, filled by Jackson from matching JSON keys with unknown keys
 * ignored; there are no setters, so values come only from parsing.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 担保权益
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VipQuanYi implements Serializable {
    private String name;
    private String info;
    private String img_url;
    private String details;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getDetails() {
        return details;
    }
}
