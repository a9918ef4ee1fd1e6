/*
 * Hands back the raw response text of a POST made through JuHeWebAction.
 */
package com.gartavia.callback;

public interface JuHeWebResult {
    void result(String res);
}
