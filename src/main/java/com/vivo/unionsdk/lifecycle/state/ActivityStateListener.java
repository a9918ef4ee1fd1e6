/*
 * Callback interface that receives a new activity state as an int.
 */
package com.vivo.unionsdk.lifecycle.state;

public interface ActivityStateListener {

    void onStateChanged(int state);
}
