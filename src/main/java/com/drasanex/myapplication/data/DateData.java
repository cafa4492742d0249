/*
 * Holds one day's header row: the text shown, the day key that links it to that day's items, and
 * whether the day's extra items are hidden.
 */
package com.drasanex.myapplication.data;

public class DateData {
    private String displayDate;
    private String realDate;
    /**
     * Starts collapsed, so a new header keeps its collapse label hidden.
     */
    private boolean isCollapse = true;

    public boolean isCollapse() {
        return isCollapse;
    }

    public void setCollapse(boolean collapse) {
        isCollapse = collapse;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getRealDate() {
        return realDate;
    }

    public void setRealDate(String realDate) {
        this.realDate = realDate;
    }
}
