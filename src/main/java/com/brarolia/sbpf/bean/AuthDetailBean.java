/*
 * Holds one subject-authentication record as read from a server JSON reply. Jackson matches each
 * snake_case key to the field of the same name and skips keys it does not know. Callers can only
 * read the values, since the class has getters and no setters.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 主体认证详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthDetailBean implements Serializable {
    /**
     * Both int fields read 0 when their key is absent, so a 0 cannot be told apart from a missing
     * value.
     */
    private int type;
    private int pass_status;
    private String real_name;
    private String identity_id;
    private String identity_img_front;
    private String identity_img_contrary;
    /**
     * The dates and license values stay as raw strings, with no parsing or format check here, and
     * an absent key leaves null.
     */
    private String identity_expire_start_date;
    private String identity_expire_end_date;
    private String license_type;
    private String license_name;
    private String license_code;
    private String license_address;
    private String license_expire_date;
    private String license_img;

    public int getType() {
        return type;
    }

    public int getPass_status() {
        return pass_status;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getIdentity_id() {
        return identity_id;
    }

    public String getIdentity_img_front() {
        return identity_img_front;
    }

    public String getIdentity_img_contrary() {
        return identity_img_contrary;
    }

    public String getIdentity_expire_start_date() {
        return identity_expire_start_date;
    }

    public String getIdentity_expire_end_date() {
        return identity_expire_end_date;
    }

    public String getLicense_type() {
        return license_type;
    }

    public String getLicense_name() {
        return license_name;
    }

    public String getLicense_code() {
        return license_code;
    }

    public String getLicense_address() {
        return license_address;
    }

    public String getLicense_expire_date() {
        return license_expire_date;
    }

    public String getLicense_img() {
        return license_img;
    }
}
