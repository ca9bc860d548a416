/*
 * Event carrying a public, mutable int position, set by its single constructor.
 */
package com.drabetro.cloud.listener;

public class NewsReadedEvent {
    public int position;

    public NewsReadedEvent(int position) {
        this.position = position;
    }
}
