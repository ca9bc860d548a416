/*
 * Holds two ints with getters only; both read 0 unless assigned elsewhere.
 */
package com.drabetro.cloud.entities;

public class Rate {
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
