/*
 * Callback that hands back one integer deduction code from a filter check.
 */
package com.gartavia.toufang;

public interface FilterCallBack {
    void filterResult(int deduction_code);
}
