/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves: receives live dots.
 */
package kr.neolab.sdk.pen.penmsg;

import kr.neolab.sdk.ink.structure.Dot;

public interface IPenDotListener {
    void onReceiveDot(String macAddress, Dot dot);
}
