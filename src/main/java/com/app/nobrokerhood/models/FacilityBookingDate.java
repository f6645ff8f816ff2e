/*
 * Plain holder for one selectable date entry: the date string used as input, its display text,
 * separate weekday, month and day labels, a selected flag, and which of two view types shows it.
 * No parsing or checking happens here; every string is stored exactly as given, and all fields can
 * be changed through setters.
 */
package com.app.nobrokerhood.models;

public class FacilityBookingDate {
    private boolean selected;
    private String displayDate;
    private String inputDate;
    private String weekDay;
    private String month;
    private String day;
    /**
     * The NORMAL initializer is always overwritten by the constructor, so passing null there
     * leaves viewType null.
     */
    private TimeSlotViewType viewType = TimeSlotViewType.NORMAL;

    public FacilityBookingDate(String inputDate, String displayDate, boolean selected, String weekDay, String month, String day, TimeSlotViewType timeSlotViewType) {
        this.inputDate = inputDate;
        this.displayDate = displayDate;
        this.selected = selected;
        this.weekDay = weekDay;
        this.month = month;
        this.day = day;
        this.viewType = timeSlotViewType;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getInputDate() {
        return inputDate;
    }

    public void setInputDate(String inputDate) {
        this.inputDate = inputDate;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TimeSlotViewType getViewType() {
        return viewType;
    }

    public void setViewType(TimeSlotViewType viewType) {
        this.viewType = viewType;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    /**
     * Each constant carries a fixed int, NORMAL 0 and CUSTOM 1, returned by getType; unlike
     * ordinal(), that value stays the same if the constants are reordered.
     */
    public enum TimeSlotViewType {
        NORMAL(0),
        CUSTOM(1);
        private final int type;

        TimeSlotViewType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
