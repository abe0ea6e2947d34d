/*
 * Holds the app-wide settings reply as Jackson reads it. Each field takes the JSON value whose key
 * matches its name, and unknown keys are dropped. Only getters exist, so nothing can change after
 * parsing. Because the class is Serializable, the whole object can be written out with Java
 * serialization and passed between screens.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 系统配置
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexImg implements Serializable {
    /**
     * The string fields hold whatever text the server sends, and a missing key leaves null.
     */
    private String wx_service;
    private String logout_img;
    private String login_img;
    private String service_img;
    private String merchant_settle_img_url;
    private String merchant_settle_img_url1;
    private String supply_img;
    /**
     * The is_ fields and dk_is_vip are plain ints rather than booleans, so the server's exact
     * number is kept; an absent key reads as 0.
     */
    private int is_share_switch;
    private int is_ad_switch;
    private int is_ad_switch_oppo;
    private int is_vip;
    private int dk_is_vip;
    /**
     * Kept as a string, so no version parsing or comparison happens here.
     */
    private String version_service_android;
    private String special_id;
    private String guarantee_icon_url;
    private String dangkou_guarantee_icon_url;
    private String guarantee_page_img_url;
    private String guarantee_content;
    private String personal_auth_title;
    private String personal_auth_content;
    private String enterprise_auth_title;
    private String enterprise_auth_content;
    private String open_member_img_url;
    private String open_member_img_url_min;
    private String guarantee_img_url;
    /**
     * Both prices are strings, not numbers, so they keep the server's formatting and any
     * arithmetic needs an explicit parse first.
     */
    private String source_member_price;
    private String member_price;
    /**
     * An absent key gives 0 for either of these ints, and a caller sees that the same as an
     * explicit 0.
     */
    private int is_remind_expire;
    private int remind_days;

    public String getWx_service() {
        return wx_service;
    }

    public String getLogout_img() {
        return logout_img;
    }

    public String getLogin_img() {
        return login_img;
    }

    public String getService_img() {
        return service_img;
    }

    public String getMerchant_settle_img_url() {
        return merchant_settle_img_url;
    }

    public String getMerchant_settle_img_url1() {
        return merchant_settle_img_url1;
    }

    public String getSupply_img() {
        return supply_img;
    }

    public int getIs_share_switch() {
        return is_share_switch;
    }

    public int getIs_ad_switch() {
        return is_ad_switch;
    }

    public int getIs_ad_switch_oppo() {
        return is_ad_switch_oppo;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getDk_is_vip() {
        return dk_is_vip;
    }

    public String getVersion_service_android() {
        return version_service_android;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public String getGuarantee_icon_url() {
        return guarantee_icon_url;
    }

    public String getDangkou_guarantee_icon_url() {
        return dangkou_guarantee_icon_url;
    }

    public String getGuarantee_page_img_url() {
        return guarantee_page_img_url;
    }

    public String getGuarantee_content() {
        return guarantee_content;
    }

    public String getPersonal_auth_title() {
        return personal_auth_title;
    }

    public String getPersonal_auth_content() {
        return personal_auth_content;
    }

    public String getEnterprise_auth_title() {
        return enterprise_auth_title;
    }

    public String getEnterprise_auth_content() {
        return enterprise_auth_content;
    }

    public String getOpen_member_img_url() {
        return open_member_img_url;
    }

    public String getOpen_member_img_url_min() {
        return open_member_img_url_min;
    }

    public String getGuarantee_img_url() {
        return guarantee_img_url;
    }

    public String getSource_member_price() {
        return source_member_price;
    }

    public String getMember_price() {
        return member_price;
    }

    public int getIs_remind_expire() {
        return is_remind_expire;
    }

    public int getRemind_days() {
        return remind_days;
    }
}
