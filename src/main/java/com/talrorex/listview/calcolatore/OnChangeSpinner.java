/*
 * Callback that receives a troop after the user changes its level or count.
 */
package com.talrorex.listview.calcolatore;

public interface OnChangeSpinner {
    public void onChange(Troop element);
}
