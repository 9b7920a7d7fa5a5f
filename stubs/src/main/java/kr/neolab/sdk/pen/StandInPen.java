/*
 * Part of the stand-in for the Neo pen SDK (kr.neolab.sdk), not in the real SDK: the pen that the
 * stand-in PenCtrl plays, set from outside with PenCtrl.getInstance().setPen(...), so that a run or
 * a test gives it its own address, password, settings and offline notes.
 */
package kr.neolab.sdk.pen;

import java.util.ArrayList;
import java.util.List;

import kr.neolab.sdk.ink.structure.Stroke;

public class StandInPen {

    /** One offline note stored in the pen. */
    public static class Note {
        public final int sectionId;
        public final int ownerId;
        public final int noteId;
        public final Stroke[] strokes;

        Note(int sectionId, int ownerId, int noteId, Stroke[] strokes) {
            this.sectionId = sectionId;
            this.ownerId = ownerId;
            this.noteId = noteId;
            this.strokes = strokes;
        }
    }

    public final String address;
    /** Null when the pen asks for no password. */
    public String password;
    /** Wrong passwords the pen accepts before it disconnects. */
    public int resetCount = 10;
    public String firmware = "1.00.0000";
    public int battery = 100;
    public int usedMemory = 0;
    public int autoPowerOffTime = 60;
    public boolean autoPowerOn = true;
    public boolean beep = true;
    public int sensitivity = 0;
    /** The encryption certificate the pen holds, null for none. */
    public byte[] certificate;
    /**
     * False: each note comes through IOfflineDataListener.onReceiveOfflineStrokes. True: each note
     * is written as a file into the offline data location and announced with messages 53 and 51.
     */
    public boolean offlineAsFiles;

    final List<Note> notes = new ArrayList<>();

    public StandInPen(String address, String password) {
        this.address = address;
        this.password = password;
    }

    /** Stores an offline note; a transferred note is removed from the pen. */
    public StandInPen addNote(int sectionId, int ownerId, int noteId, Stroke... strokes) {
        notes.add(new Note(sectionId, ownerId, noteId, strokes));
        return this;
    }

    public List<Note> getNotes() {
        return new ArrayList<>(notes);
    }
}
