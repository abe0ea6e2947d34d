/*
 * Category item read from JSON by Jackson, with unknown keys ignored; after parsing, only the id
 * can be changed, through setId.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 动态分类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FenLei implements Serializable {
    private String id;
    private String class_name;
    private String cover_img;
    /**
     * Stays 0 when the reply has no count key.
     */
    private int dynamic_count;

    public String getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getCover_img() {
        return cover_img;
    }

    public int getDynamic_count() {
        return dynamic_count;
    }

    public void setId(String id) {
        this.id = id;
    }
}
