/*
 * Read-only pair of a blacklist flag and a report id; no code here assigns them, so they read
 * false and null until filled.
 */
package com.drabetro.cloud.entities;

public class BrokePublish {
    private boolean is_in_blacklist;
    private String reportid;

    public boolean isIs_in_blacklist() {
        return is_in_blacklist;
    }

    public String getReportid() {
        return reportid;
    }
}
