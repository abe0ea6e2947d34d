/*
 * Wraps one name so the picker library can show it as an option label through getPickerViewText.
 */
package com.brarolia.sbpf.bean;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 省份 (地址选择器的一级选项)
 */
public class ProvinceBean implements IPickerViewData {
    private String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
