/*
 * Holds three text settings bound from JSON by Jackson through the accessors, with unknown keys
 * skipped and absent keys left null.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopSettingBean implements Serializable {

    private String content;
    /**
     * guarantee_status is kept as a String, not an int or boolean, so callers compare its text.
     * Trend and UserInfo also store it as a String.
     */
    private String guarantee_status;
    private String market_name;

    public String getContent() {
        return content;
    }

    public String getGuarantee_status() {
        return guarantee_status;
    }

    public String getMarket_name() {
        return market_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGuarantee_status(String guarantee_status) {
        this.guarantee_status = guarantee_status;
    }

    public void setMarket_name(String market_name) {
        this.market_name = market_name;
    }
}
