/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves: one message from the
 * pen, a type (PenMsgType) and JSON content.
 */
package kr.neolab.sdk.pen.penmsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PenMsg {

    private final int penMsgType;
    private final String content;

    public PenMsg(int penMsgType, String content) {
        this.penMsgType = penMsgType;
        this.content = content;
    }

    public int getPenMsgType() {
        return penMsgType;
    }

    public String getContent() {
        return content;
    }

    /** The content as a JSON object, null when it is none. */
    public JSONObject getContentByJSONObject() {
        try {
            return content == null ? null : new JSONObject(content);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The content as a JSON array, null when it is none. */
    public JSONArray getContentByJSONArray() {
        try {
            return content == null ? null : new JSONArray(content);
        } catch (JSONException e) {
            return null;
        }
    }
}
