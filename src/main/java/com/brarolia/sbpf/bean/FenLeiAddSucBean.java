/*
 * Holds just an id, filled from JSON or set by hand through setId; any other keys in the reply are
 * ignored.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 分类添加成功返回 / 分类排序条目
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FenLeiAddSucBean implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
