/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves: the message types
 * the app's handlers read (NeoPenController and its helpers use the numbers).
 */
package kr.neolab.sdk.pen.penmsg;

public class PenMsgType {
    public static final int PEN_CONNECTION_SUCCESS = 2;
    public static final int PEN_CONNECTION_FAILURE = 3;
    /** Content {}. */
    public static final int PEN_DISCONNECTED = 4;
    public static final int PEN_AUTHORIZED = 5;
    public static final int PEN_CONNECTION_FAILURE_BTDUPLICATE = 6;
    /** Content {pen_fw_version}. */
    public static final int PEN_FW_VERSION = 16;
    /** Content {battery, used_memory, auto_power_off_time, auto_power_onoff, beep, timetick}. */
    public static final int PEN_STATUS = 17;
    /** Content {auto_power_off_time}. */
    public static final int PEN_SETUP_AUTO_SHUTDOWN_RESULT = 20;
    /** Content {sensitivity}. */
    public static final int PEN_SETUP_SENSITIVITY_RESULT = 21;
    /** Content {result}. */
    public static final int PEN_SETUP_AUTO_POWER_ON_RESULT = 22;
    /** Content {result}. */
    public static final int PEN_SETUP_BEEP_RESULT = 23;
    /** Content [{owner_id, section_id, note_id}]. */
    public static final int OFFLINE_DATA_NOTE_LIST = 48;
    public static final int OFFLINE_DATA_SEND_SUCCESS = 51;
    public static final int OFFLINE_DATA_SEND_FAILURE = 52;
    /** Content {section_id, owner_id, note_id, file_path}. */
    public static final int OFFLINE_DATA_FILE_CREATED = 53;
    public static final int OFFLINE_DATA_SEND_CONTINUE = 55;
    /** Content {retry_count, reset_count}. */
    public static final int PASSWORD_REQUEST = 81;
    public static final int PASSWORD_SETUP_SUCCESS = 82;
    public static final int PASSWORD_SETUP_FAILURE = 83;
    public static final int EVENT_POWER_OFF = 100;
    public static final int ENCRYPTION_REQUIRED = 240;
}
