/*
 * Holds, unchanged after construction, the push id, the absolute firing time and the payload's
 * JSON text.
 */
package com.brareno.push.model;

/**
 * A scheduled local push, saved so that it can be scheduled again or cancelled.
 */
public class PushSaveData {

    private final int pushId;
    private final long aliveTime;
    private final String jsonMessage;

    public PushSaveData(int pushId, long aliveTime, String jsonMessage) {
        this.pushId = pushId;
        this.aliveTime = aliveTime;
        this.jsonMessage = jsonMessage;
    }

    /**
     * The absolute time, in milliseconds, at which the push fires.
     */
    public long getAliveTime() {
        // Stored as an absolute time, so a push can be scheduled again for the same moment after a
        // reboot.
        return aliveTime;
    }

    public String getJsonMessage() {
        return jsonMessage;
    }
}
