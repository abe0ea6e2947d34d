/*
 * Holds six int counters bound from JSON by Jackson: three running totals for release, refresh and
 * draw, plus a figure for each in the current month. Keys the class does not declare are skipped.
 * A key missing from the JSON leaves its counter at 0, so a zero can mean either no activity or no
 * data sent.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 发布信息刷新信息
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublishAndRefreshBean implements Serializable {
    /**
     * Jackson finds each key through the getter and setter names, so the JSON keys equal these
     * field names, underscores included. Renaming an accessor changes the key it binds.
     */
    private int release_number;//发布信息
    private int refresh_number;//刷新信息
    private int draw_number;//被抽取信息

    private int month_release_number;//本月发布
    private int month_refresh_number;//本月刷新
    private int month_draw_number;//本月抽取

    public int getDraw_number() {
        return draw_number;
    }

    public int getMonth_draw_number() {
        return month_draw_number;
    }

    public int getMonth_refresh_number() {
        return month_refresh_number;
    }

    public int getMonth_release_number() {
        return month_release_number;
    }

    public int getRefresh_number() {
        return refresh_number;
    }

    public int getRelease_number() {
        return release_number;
    }

    public void setDraw_number(int draw_number) {
        this.draw_number = draw_number;
    }

    public void setMonth_draw_number(int month_draw_number) {
        this.month_draw_number = month_draw_number;
    }

    public void setMonth_refresh_number(int month_refresh_number) {
        this.month_refresh_number = month_refresh_number;
    }

    public void setMonth_release_number(int month_release_number) {
        this.month_release_number = month_release_number;
    }

    public void setRefresh_number(int refresh_number) {
        this.refresh_number = refresh_number;
    }

    public void setRelease_number(int release_number) {
        this.release_number = release_number;
    }
}
