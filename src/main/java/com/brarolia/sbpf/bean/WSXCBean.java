/*
 * Holds one goods entry bound from JSON by Jackson: text for content, cover image, date, goods and
 * shop ids and shop name, plus a list of photo strings. checked is bound under its own name like
 * the rest, so it stays false unless the JSON or a caller sets it.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WSXCBean implements Serializable {
    private String content, cover_img, date, goods_id, shop_id, shop_name;
    /**
     * getPhoto returns the held list itself and setPhoto stores the given one, so edits through
     * either reference show here. An absent key leaves the list null, not empty.
     */
    private List<String> photo;
    private boolean checked;

    public String getContent() {
        return content;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getDate() {
        return date;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
}
