package com.vivo.unionsdk.open;

public interface DynamicShortcutsCallback {

    // 1: the sdk's shortcut is shown, 0: not shown, -1: could not be changed
    void onDynamicShortcutsStatus(int status);
}
