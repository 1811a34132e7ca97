/*
 * Stand-in for the Mob SMS code SDK, a sign-in service: the callback the app registers with
 * SMSSDK; afterEvent is called with the event, SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR,
 * and the event's data (a Throwable on error).
 */
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
