/*
 * A plain value holder for one voice-reading state, stored as an integer.
 */
package com.drabetro.common;

public class EBVoiceReadStateEntity {
    public int state;

    public EBVoiceReadStateEntity(int state) {
        this.state = state;
    }
}
