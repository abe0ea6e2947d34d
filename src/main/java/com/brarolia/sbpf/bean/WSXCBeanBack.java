/*
 * Holds one goods record read from JSON: a goods_number, a list of image strings and a title, each
 * with a plain getter and setter. JSON properties without a matching field are ignored rather than
 * failing.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 商品返回实体
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class WSXCBeanBack implements Serializable {
    private String goods_number;

    /**
     * Null until set; getImgs hands back this same list object.
     */
    private List<String> imgs;

    private String title;

    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getTitle() {
        return title;
    }
}
