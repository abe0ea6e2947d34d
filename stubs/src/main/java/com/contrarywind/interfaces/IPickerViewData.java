/*
 * Stand-in for IPickerViewData of the wheel view that Android-PickerView builds on (com.contrarywind, not
 * served): an item that gives the text a picker wheel shows for it (other items show their toString()).
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
