/*
 * Holds one report row, a heading and its text, as shown by ReportAdapter.
 */
package com.pelvodor.scope_app.PopUpReport;

public class ReportItem {
    public String title;
    public String description;

    public ReportItem(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
