/*
 * Carries three counts (today, yesterday and total) bound from JSON by Jackson through its
 * accessors, with unknown keys skipped.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopManagerBean implements Serializable {

    private int today_count;
    /**
     * total_count is taken as sent; nothing here sums today and yesterday into it, and a missing
     * key leaves any count at 0.
     */
    private int total_count;
    private int yesterday_count;
    public int getToday_count() {
        return today_count;
    }

    public int getTotal_count() {
        return total_count;
    }

    public int getYesterday_count() {
        return yesterday_count;
    }

    public void setToday_count(int today_count) {
        this.today_count = today_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public void setYesterday_count(int yesterday_count) {
        this.yesterday_count = yesterday_count;
    }



}
