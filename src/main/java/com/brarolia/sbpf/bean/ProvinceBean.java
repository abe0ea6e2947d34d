package com.brarolia.sbpf.bean;

/**
 * 省份 (地址选择器的一级选项)
 */
public class ProvinceBean {
    private String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getPickerViewText() {
        return name;
    }
}
