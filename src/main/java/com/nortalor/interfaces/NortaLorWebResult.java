/*
 * Callback given a request's response text, or null when it failed.
 */
package com.nortalor.interfaces;

public interface NortaLorWebResult {
    void result(String msg);
}
