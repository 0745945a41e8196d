// Stand-in for com.savvi.rangedatepicker.SubTitle (savvisingh DateRangePicker), which can't be had
// here: a short text shown under one day of the CalendarPickerView stand-in.
package com.savvi.rangedatepicker;

import java.util.Date;

public class SubTitle {
    private final Date date;
    private final String title;

    public SubTitle(Date date, String title) {
        this.date = date;
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
