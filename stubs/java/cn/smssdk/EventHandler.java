// Stand-in for MobTech SMSSDK's cn.smssdk.EventHandler: the callback that receives the outcome of
// a phone verification (event, result, data).
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
