/*
 * Login kind enum whose only constant is CONSULTDETAIL.
 */
package com.drabetro.cloud.listener;

public enum LoginType {
    CONSULTDETAIL
}
