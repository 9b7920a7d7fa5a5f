/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves: receives the strokes
 * of one offline note.
 */
package kr.neolab.sdk.pen.penmsg;

import kr.neolab.sdk.ink.structure.Stroke;

public interface IOfflineDataListener {
    void onReceiveOfflineStrokes(String macAddress, Stroke[] strokes, int sectionId, int ownerId, int noteId);
}
