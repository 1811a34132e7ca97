/*
 * Stand-in for the dou361 ijkplayer view wrapper: called when the player's back control is used.
 */
package com.dou361.ijkplayer.listener;

public interface OnPlayerBackListener {

    void onPlayerBack();
}
