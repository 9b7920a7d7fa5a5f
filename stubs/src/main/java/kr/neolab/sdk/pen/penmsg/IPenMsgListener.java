/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves: receives the pen's
 * messages (types in PenMsgType).
 */
package kr.neolab.sdk.pen.penmsg;

public interface IPenMsgListener {
    void onReceiveMessage(String macAddress, PenMsg penMsg);
}
