/*
 * Single-method callback, invoked with no arguments once a permission is granted.
 */
package com.nordevik.android.platform;

public interface PermissionListener {
    void granted();
}
