package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 担保金支付下单返回
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayInfo implements Serializable {
}
