/*
 * Id-and-name pair read from JSON; the id is kept as a string, and extra keys in the reply are
 * dropped.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 市场导向
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
