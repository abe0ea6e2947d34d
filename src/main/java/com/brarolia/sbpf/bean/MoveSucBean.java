/*
 * Carries one count from the reply; if the key is absent, the count reads 0.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 搬家结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoveSucBean implements Serializable {
    private int success_count;

    public int getSuccess_count() {
        return success_count;
    }
}
