/*
 * Holds one string from the order reply, which PayDialog hands unchanged to the matching payment
 * helper.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 担保金支付下单返回
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayInfo implements Serializable {
    private String pay_info;//调起微信/支付宝支付的参数

    public String getPay_info() {
        return pay_info;
    }
}
