/*
 * Tells the game when a task named by taskId starts, fails or ends, with a reason code for the
 * last two.
 */
package com.vivo.unionsdk.open;

public interface GameTaskCallback {

    void onGameTaskStart(String taskId);

    void onGameTaskFail(String taskId, int reason);

    void onGameTaskEnd(String taskId, int reason);
}
