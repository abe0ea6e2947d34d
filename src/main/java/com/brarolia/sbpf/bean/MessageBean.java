/*
 * Six int values from a reminder reply, filled by Jackson and exposed only through getters.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 店铺提醒消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBean implements Serializable {
    private int subject_auth;
    private int type;
    /**
     * The remind_ fields are ints rather than booleans, so the server's exact number is kept, and
     * a missing key yields 0 for each of them.
     */
    private int remind_data_edit;
    private int remind_guarantee;
    private int remind_service;
    private int remind_subject_auth;

    public int getSubject_auth() {
        return subject_auth;
    }

    public int getType() {
        return type;
    }

    public int getRemind_data_edit() {
        return remind_data_edit;
    }

    public int getRemind_guarantee() {
        return remind_guarantee;
    }

    public int getRemind_service() {
        return remind_service;
    }

    public int getRemind_subject_auth() {
        return remind_subject_auth;
    }
}
