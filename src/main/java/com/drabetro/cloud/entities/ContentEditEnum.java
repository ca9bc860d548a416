/*
 * Content edit kinds; BROKE_ADD is the only constant defined.
 */
package com.drabetro.cloud.entities;

public enum ContentEditEnum {
    BROKE_ADD
}
