/*
 * Serializable holder of a report id, which has a setter but no getter.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class BrokeItem implements Serializable {
    private String reportid;

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }
}
