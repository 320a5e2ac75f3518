// Stand-in for SMSSDK's EventHandler: receives every SMSSDK result through afterEvent, on the SDK's worker thread.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
