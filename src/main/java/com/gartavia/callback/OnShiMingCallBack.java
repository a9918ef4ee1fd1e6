/*
 * Empty callback type passed to IContainer.doChannelShiMing along with a flag.
 */
package com.gartavia.callback;

public interface OnShiMingCallBack {
}
